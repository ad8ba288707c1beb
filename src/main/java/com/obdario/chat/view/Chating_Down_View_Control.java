/*
 * Hosts a bottom chat panel that inflates a shared grid layout into itself and drives the face
 * list control and indicator it contains. bindLinearLayout inflates only once, keeps the list and
 * the indicator, and passes on any callback already set. It then calls setData, which binds the
 * list to the chosen type, shows it and sizes the panel. Only the default face, default gift and
 * chat menu types are handled.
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

public class Chating_Down_View_Control extends LinearLayout {

    /**
     * Set by the one-time inflation; a non-null value means bindLinearLayout has already run.
     */
    private View m_ViewRoot = null;
    private FaceListControl m_ListControl = null;
    private CircleFlowsIndicator m_CircleFlowsIndicator = null;
    /**
     * Kept so that a callback set before binding reaches the list control when binding runs.
     */
    FaceListControl.IFaceCallBack m_FlowsListViewCallBack = null;
    private Context context;

    public Chating_Down_View_Control(Context context) {
        super(context);
        this.context = context;
    }

    public Chating_Down_View_Control(Context context, AttributeSet attrs) {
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
     *
     * @param viewType ：要使用的布局类型。
     * @return ：返回错误代码：成功为0，已绑定过为 1.
     */
    public int bindLinearLayout(MyViewFlowsType viewType) {
        // Repeat calls return 1 without rebinding; use setData alone to switch type afterwards.
        if (m_ViewRoot != null) {
            return 1;
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the children go inside this layout and the call returns this
        // layout itself.
        m_ViewRoot = inflater.inflate(R.layout.chat_gridview_control, this, true);
        m_ListControl = (FaceListControl) m_ViewRoot.findViewById(R.id.layout_list);
        m_ListControl.m_FlowsListViewCallBack = m_FlowsListViewCallBack;
        m_CircleFlowsIndicator = (CircleFlowsIndicator) m_ViewRoot
                .findViewById(R.id.layout_indicator);
        setData(viewType);
        return 0;
    }

    // 获取列表控件对象
    public FaceListControl getFaceListControl() {
        return m_ListControl;
    }

    // 设置整个视图的高度
    void setControlHeight(int height) {

        // Only LinearLayout or FrameLayout params are changed; with null or other params nothing
        // happens.
        if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams parpams = (LinearLayout.LayoutParams) getLayoutParams();
            parpams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // Every value, including negative layout constants, passes through
            // ViewConfig.GetScreenScaleSize; setData only passes positive unscaled sizes.
            parpams.height = ViewConfig.GetScreenScaleSize(height);
            setLayoutParams(parpams);
        } else if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams parpams = (FrameLayout.LayoutParams) getLayoutParams();
            parpams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            parpams.height = ViewConfig.GetScreenScaleSize(height);
            setLayoutParams(parpams);
        }
    }

    /**
     * Needs bindLinearLayout first, as each case uses m_ListControl. Each height depends on
     * whether the ViewConfig screen height exceeds 960. The face types get 178 above it and 172
     * otherwise, so a 960-high screen takes 172.
     */
    public void setData(MyViewFlowsType viewType) {
        switch (viewType) {
            case DefaultFace:
            case DefaultGifFace:
                m_ListControl.setCount(1);
                m_ListControl.bindLinearLayout(viewType, m_CircleFlowsIndicator);
                m_ListControl.showFlows();
                if (ViewConfig.GetScreenSize().Height > 960) {
                    setControlHeight(178);
                } else {
                    setControlHeight(172);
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
            // Other types leave the list unbound and the height unchanged.
            default:

                break;
        }
    }

}
