/*
 * Hosts the bottom panel of the chat screen. bindLinearLayout inflates a layout holding a
 * FaceListControl and a CircleFlowsIndicator, once only, and setData then fills the list for a
 * MyViewFlowsType, shows or hides the indicator, and sizes this view. The item-selected callback
 * can be set before or after inflation: it is stored here and copied onto the list once the list
 * exists. setData needs bindLinearLayout to have run first, because it uses the inflated children.
 */
package com.obdario.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obdario.control.viewflow.CircleFlowsIndicator;
import com.obdario.control.viewflow.MyViewFlowsType;
import com.obdario.view.ViewConfig;

import yueliao.weiling.R;

/**
 * 聊天框底部控件整合控制器
 */
public class Chating_Down_View_Control extends LinearLayout  {
    private View m_ViewRoot = null;
    private FaceListControl m_ListControl=null;
    private CircleFlowsIndicator m_CircleFlowsIndicator=null;
    private Context context;
    public Chating_Down_View_Control(Context context) {
        super(context);
        this.context = context;
    }

    public Chating_Down_View_Control(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Kept here so that a callback set before inflation can still be handed to the list when
     * bindLinearLayout inflates it.
     */
    FaceListControl.IFaceCallBack m_FlowsListViewCallBack=null;
    /**
     * 设置回调事件
     * @param view
     */
    public void SetViewCallBackListener(FaceListControl.IFaceCallBack view){
        m_FlowsListViewCallBack=view;
        if(m_ListControl!=null){
            m_ListControl.m_FlowsListViewCallBack=m_FlowsListViewCallBack;
        }
    }
    /**
     * 执行窗口数据绑定
     * @param viewType 绑定的数据
     * @return 0 表示本次执行了实例化，1 表示之前已实例化
     */
    public int bindLinearLayout(MyViewFlowsType viewType) {
        // Returns 0 only on the call that inflates. Every later call returns 1 and leaves the
        // current data as it is, so call setData directly to change the content.
        int ret = 1;
        if (m_ViewRoot == null) {
            LayoutInflater flater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot true, so the returned view is this control itself and the
            // children are looked up beneath it.
            m_ViewRoot = flater.inflate(R.layout.view_chat_chating_gridviewcontrol, this, true);
            m_ListControl = (FaceListControl) m_ViewRoot.findViewById(R.id.layout_list);
            m_ListControl.m_FlowsListViewCallBack=m_FlowsListViewCallBack;//回调事件
            m_CircleFlowsIndicator = (CircleFlowsIndicator) m_ViewRoot.findViewById(R.id.layout_indicator);
            setData(viewType);
            ret = 0;
        }
        return ret;
    }
    /**
     * 获取实例
     */
    public FaceListControl getFaceListControl(){
        return m_ListControl;
    }

    /**
     * 设置控件高度
     */
    void setControlHeight(int Height){
        // Only LinearLayout and FrameLayout params are changed. With any other parent's params, or
        // none yet, the size is left untouched. Width is always full, and height is Height passed
        // through ViewConfig.GetScreenScaleSize.
        if(getLayoutParams() instanceof LinearLayout.LayoutParams){
            android.widget.LinearLayout.LayoutParams lp= ((android.widget.LinearLayout.LayoutParams)getLayoutParams());
            lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height= ViewConfig.GetScreenScaleSize(Height);
            setLayoutParams(lp);
        }else   if(getLayoutParams() instanceof FrameLayout.LayoutParams){
            FrameLayout.LayoutParams lp= ((FrameLayout.LayoutParams)getLayoutParams());
            lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height= ViewConfig.GetScreenScaleSize(Height);
            setLayoutParams(lp);
        }
    }
    /**
     * 注意：此控制单元只可以在绑定窗体后使用
     * @param viewType
     */
    public void setData(MyViewFlowsType viewType) {
        // Each case resets the list to a single tab, binds the type, shows the first flow and
        // picks a design height by whether the screen height exceeds 960. Example: ChatMenu_Full
        // asks for 200 on a 1280-high screen and for 192 on a 960-high one. Values not listed
        // leave the panel unchanged.
        switch (viewType){
            case ChatMenu_Full:
            case ChatMenu_CutVideoOnly:
                m_ListControl.setCount(1);
                m_ListControl.bindLinearLayout(viewType,null);
                m_ListControl.showFlows();
                // The menu cases pass no indicator to the list and hide it.
                m_CircleFlowsIndicator.setVisibility(View.GONE);
                if(ViewConfig.GetScreenSize().Height>960) {
                    setControlHeight(200);
                }else{
                    setControlHeight(192);
                }
                break;
            case ChatMenu_Base:
            case ChatMenu_CutGift:
            case ChatMenu_CutVideo_Voice:
                m_ListControl.setCount(1);
                m_ListControl.bindLinearLayout(viewType,null);
                m_ListControl.showFlows();
                m_CircleFlowsIndicator.setVisibility(View.GONE);

                if(ViewConfig.GetScreenSize().Height>960) {
                    setControlHeight(112);
                }else{
                    setControlHeight(104);
                }
                break;
            case DefaultFace:
            case DefaultGifFace:
                m_ListControl.setCount(1);
                // The face cases pass the indicator, so the list can register it and show it
                // together with its flow.
                m_ListControl.bindLinearLayout(viewType, m_CircleFlowsIndicator);
                m_ListControl.showFlows();
                if(ViewConfig.GetScreenSize().Height>960) {
                    setControlHeight(178);
                }else{
                    setControlHeight(172);
                }
                break;

            case DefaultGift:
                m_ListControl.setCount(1);
                // The type is given as the literal DefaultGift, which is the same value the case
                // matched.
                m_ListControl.bindLinearLayout(MyViewFlowsType.DefaultGift, m_CircleFlowsIndicator);
                m_ListControl.showFlows();

                if(ViewConfig.GetScreenSize().Height>960) {
                    setControlHeight(160);
                }else{
                    setControlHeight(130);
                }
                break;
        }

    }


}
