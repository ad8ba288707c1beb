/*
 * Hosts the chat screen's bottom panel: it inflates a shared grid layout into itself and drives
 * the face list control and indicator inside it. Callers call bindLinearLayout once with a panel
 * type. Binding stores the two child views and calls setData, which binds the list to that type,
 * shows it and sizes this panel. The item callback may be set before or after binding, because
 * both paths pass it to the list control.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obdario.chat.view.viewflow.CircleFlowsIndicator;
import com.obdario.chat.view.viewflow.MyViewFlowsType;
import com.obdario.view.ViewConfig;

import yueliao.weiling.R;

public class ChatingDownViewControl extends LinearLayout {

    /**
     * Holds what inflating with attachToRoot true returns, which is this layout itself; a non-null
     * value marks that binding has already run.
     */
    private View m_ViewRoot = null;
    private FaceListControl m_ListControl = null;
    private CircleFlowsIndicator m_CircleFlowsIndicator = null;
    /**
     * Kept here so that a callback set before binding can be copied to the list control once it
     * exists.
     */
    FaceListControl.IFaceCallBack m_FlowsListViewCallBack = null;
    private Context context;

    public ChatingDownViewControl(Context context) {
        super(context);
        this.context = context;
    }

    public ChatingDownViewControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // 设置列表控件的回调，已绑定时同时传给列表控件。
    public void SetViewCallBackListener(
            FaceListControl.IFaceCallBack view) {
        m_FlowsListViewCallBack = view;
        if (m_ListControl != null) {
            m_ListControl.m_FlowsListViewCallBack = m_FlowsListViewCallBack;
        }
    }

    /**
     * 绑定菜单布局。
     * @param  viewType ：要使用的布局类型。
     * @return ：返回错误代码：成功为0，已绑定过为 1.
     */
    public int bindLinearLayout(MyViewFlowsType viewType) {
        // A repeat call leaves the existing views and type as they are and returns 1; to switch
        // type afterwards, call setData directly.
        if (m_ViewRoot != null) {
            return 1;
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the children are added to this layout, so the lookups below
        // search this view's own subtree.
        m_ViewRoot = inflater.inflate(R.layout.chat_gridview_control, this, true);
        m_ListControl = (FaceListControl) m_ViewRoot.findViewById(R.id.layout_list);
        // Passes on any callback registered before binding; later SetViewCallBackListener calls
        // update it directly.
        m_ListControl.m_FlowsListViewCallBack = m_FlowsListViewCallBack;
        m_CircleFlowsIndicator = (CircleFlowsIndicator) m_ViewRoot.findViewById(R.id.layout_indicator);
        // Runs last because it uses both of the stored child views.
        setData(viewType);
        return 0;
    }

    // 获取列表控件对象
    public FaceListControl getFaceListControl() {
        return m_ListControl;
    }

    // 设置整个视图的高度
    public void setControlHeight(int height) {

        // Only LinearLayout and FrameLayout params are changed. If there are no params yet, or
        // they are of another type, the size stays as it is.
        if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // WRAP_CONTENT passes through unchanged; every other value is converted by
            // ViewConfig.GetScreenScaleSize, so setData gives sizes in unscaled units.
            params.height = height == LayoutParams.WRAP_CONTENT ? height : ViewConfig.GetScreenScaleSize(height);
            setLayoutParams(params);
        } else if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = height == LayoutParams.WRAP_CONTENT ? height : ViewConfig.GetScreenScaleSize(height);
            setLayoutParams(params);
        }
    }

    /**
     * Requires bindLinearLayout first, because every handled case uses m_ListControl. Each case
     * sets the count to 1, binds and shows the list, then picks a height. Screens whose ViewConfig
     * height exceeds 960 get the larger value: BigFace1 uses 160 on a 1280-high screen and 130 on
     * a 960-high one.
     */
    public void setData(MyViewFlowsType viewType){
        switch (viewType) {
            case DefaultFace:
            case DefaultGifFace:
            case DefaultFace2:
            case DefaultGifFace2:
                m_ListControl.setCount(1);
                m_ListControl.bindLinearLayout(viewType, m_CircleFlowsIndicator);
                m_ListControl.showFlows();
                if (ViewConfig.GetScreenSize().Height > 960) {
                    setControlHeight(148);
                } else {
                    setControlHeight(120);
                }
                break;
            case BigFace1:
                m_ListControl.setCount(1);
                m_ListControl.bindLinearLayout(MyViewFlowsType.BigFace1, m_CircleFlowsIndicator);
                m_ListControl.showFlows();
                if (ViewConfig.GetScreenSize().Height > 960) {
                    setControlHeight(160);
                } else {
                    setControlHeight(130);
                }
                break;
            case BigFace2:
                m_ListControl.setCount(1);
                m_ListControl.bindLinearLayout(MyViewFlowsType.BigFace2, m_CircleFlowsIndicator);
                m_ListControl.showFlows();
                if (ViewConfig.GetScreenSize().Height > 960) {
                    setControlHeight(160);
                } else {
                    setControlHeight(130);
                }
                break;
            case DefaultGift:
                m_ListControl.setCount(1);
                m_ListControl.bindLinearLayout(MyViewFlowsType.DefaultGift, m_CircleFlowsIndicator);
                m_ListControl.showFlows();
                if (ViewConfig.GetScreenSize().Height > 960) {
                    setControlHeight(160);
                } else {
                    setControlHeight(130);
                }
                break;
            case ChatMenu_Full:
            case ChatMenu_CutVideoOnly:
                m_ListControl.setCount(1);
                // Menu types bind without an indicator and hide the indicator view.
                m_ListControl.bindLinearLayout(viewType, null);
                m_ListControl.showFlows();
                m_CircleFlowsIndicator.setVisibility(View.GONE);
                if (ViewConfig.GetScreenSize().Height > 960) {
                    setControlHeight(200);
                } else {
                    setControlHeight(192);
                }
                break;
            case ChatMenu_Base:
            case ChatMenu_CutGift:
            case ChatMenu_CutVideo_Voice:
                m_ListControl.setCount(1);
                m_ListControl.bindLinearLayout(viewType, null);
                m_ListControl.showFlows();
                m_CircleFlowsIndicator.setVisibility(View.GONE);
                if (ViewConfig.GetScreenSize().Height > 960) {
                    setControlHeight(112);
                } else {
                    setControlHeight(104);
                }
                break;
            case WXFace:
                m_ListControl.setCount(1);
                m_ListControl.bindLinearLayout(viewType, m_CircleFlowsIndicator);
                m_ListControl.showFlows();
                // The height follows the content, and WRAP_CONTENT skips scaling in
                // setControlHeight.
                setControlHeight(LayoutParams.WRAP_CONTENT);
                break;
            // Any other type leaves the list unbound and the height unchanged.
            default:

                break;
        }
    }

}
