/*
 * Holds a set of MyViewFlows pages, at most one per MyViewFlowsType, each optionally paired with a
 * CircleFlowsIndicator, and shows one type at a time. A caller first calls setCount to reset all
 * state. It then calls bindLinearLayout or bindLinearLayout_Album to create or reuse the flow for
 * a type, attach its indicator and load its items. Finally showFlows or setViewFlowShowIndex
 * chooses which flow and indicator are visible. Item selections from every flow pass through one
 * shared callback, which converts the int event into a type and forwards it to
 * m_FlowsListViewCallBack.
 */
package com.obdario.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obdario.control.CallBack.FastCallBack;
import com.obdario.control.util.MediaFunctionUtil;
import com.obdario.control.viewflow.CircleFlowsIndicator;
import com.obdario.control.viewflow.MyViewFlows;
import com.obdario.control.viewflow.MyViewFlowsAttedInfo;
import com.obdario.control.viewflow.MyViewFlowsType;
import com.obdario.model.entity.UserAlbumInfo;
import com.obdario.model.net.entry.FaceUtil;
import com.obdario.view.ViewConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceListControl extends LinearLayout {
    private int m_showTabCount;
    public Context context;
    /**
     * Null until setCount runs. While it is null, getViewFlowAndCreate returns null and no binding
     * happens.
     */
    public ArrayList<MyViewFlows> m_myViewFlows = null;
    /**
     * Maps a flow's hashCode, which is also its view id, to the indicator bound to that flow.
     */
    private HashMap<Integer, CircleFlowsIndicator> m_arry_Indicator = null;
    public IFaceCallBack m_FlowsListViewCallBack = null;

    public FaceListControl(Context context) {
        super(context);
        this.context = context;
    }

    public FaceListControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 获取指定类型的viewflow，不存在时创建，并添加到当前控件上
     */
    private MyViewFlows getViewFlowAndCreate(MyViewFlowsType FlowsType) {
        // The search stops at the first flow of the requested type. If that flow is already a
        // child (found by its id), it is returned as is. If it exists but is detached, it is added
        // back. If none exists, a new one is made, given its hashCode as id, wired to the shared
        // callback and stored.
        if (m_myViewFlows == null)
            return null;
        MyViewFlows tempFlows = null;
        for (int i = 0; i < m_myViewFlows.size(); i++) {
            if (m_myViewFlows.get(i).m_viewFlowsType.equals(FlowsType)) {
                tempFlows = m_myViewFlows.get(i);
                if (findViewById(tempFlows.hashCode()) != null) {//已存在于父窗体上则直接返回
                    return tempFlows;
                }
                break;
            } else {
                tempFlows = null;
                continue;
            }
        }
        if (tempFlows == null) {
            tempFlows = new MyViewFlows(context, m_showTabCount);
            tempFlows.setId(tempFlows.hashCode());
            tempFlows.m_selectItemCallBack = m_viewFlowsCallBack;
            tempFlows.setViewFlowsType(FlowsType);
            m_myViewFlows.add(tempFlows);
        }

        // Every path that reaches this line adds the flow to this layout with the shared fill
        // params.
        addView(tempFlows, ViewConfig.g_publicFillLayoutParms);
        return tempFlows;
    }

    /**
     * 此接口只用于接收Item选中后执行的回调
     */
    private FastCallBack m_viewFlowsCallBack = new FastCallBack() {
        @Override
        public void callback(int eventModel, Object ob) {
            if (m_FlowsListViewCallBack != null) {
                // eventModel is turned into a type with valueOfDefault. With no callback set, the
                // selection is dropped.
                m_FlowsListViewCallBack.EventActivated(MyViewFlowsType.valueOfDefault(eventModel), ob);
            }
        }
    };

    /**
     * 初始化
     *
     * @param tabCount
     */
    public void setCount(int tabCount) {
        // This count is also the page count for flows created afterwards; existing flows keep
        // their own.
        m_showTabCount = tabCount;
        if (m_arry_Indicator != null) {
            m_arry_Indicator.clear();
        } else {
            m_arry_Indicator = new HashMap<Integer, CircleFlowsIndicator>(tabCount);
        }

        // Old flows are dropped from the list and removeAllViews detaches them, so the next bind
        // creates fresh flows.
        if (m_myViewFlows != null) {
            m_myViewFlows.clear();
            m_myViewFlows = null;
        }
        m_myViewFlows = new ArrayList<MyViewFlows>(tabCount);

        removeAllViews();
    }

    MyViewFlows setIndicatorDataBindLinear(MyViewFlowsType FlowsType, CircleFlowsIndicator indicator) {
        MyViewFlows bindListItem = getViewFlowAndCreate(FlowsType);
        // The indicator is registered only when the flow, the map and the indicator are all
        // present. With a null indicator the flow is bound without one and later shown with no
        // indicator.
        if (bindListItem != null && m_arry_Indicator != null && indicator != null) {
            m_arry_Indicator.put(bindListItem.hashCode(), indicator);
            bindListItem.setFlowsIndicator(indicator);
        }
        return bindListItem;
    }

    /**
     * 绑定相册列表
     *
     * @param indicator
     * @param list
     * @param isBigImg
     * @param pageNums
     */
    public void bindLinearLayout_Album(CircleFlowsIndicator indicator, List<UserAlbumInfo> list, boolean isBigImg, int pageNums) {
        MyViewFlows bindListItem;
        // Album flows carry the page size and the big-image flag both on the flow and in the
        // attached info object, then bind with type NONE.
        bindListItem = setIndicatorDataBindLinear(MyViewFlowsType.AlbumInfo, indicator);
        if (bindListItem != null) {
            bindListItem.setPageNums(pageNums);
            MyViewFlowsAttedInfo attedInfo = new MyViewFlowsAttedInfo();
            attedInfo.m_showBigImage = isBigImg;
            attedInfo.m_pageNums = pageNums;
            bindListItem.setViewFlowsAttedInfo(attedInfo);
            bindListItem.setItems_Album(list);
            bindListItem.DataBinds(MyViewFlowsType.NONE);
        }
    }
    public void bindLinearLayout(MyViewFlowsType FlowsType, CircleFlowsIndicator indicator) {
        MyViewFlows bindListItem;
        bindListItem = setIndicatorDataBindLinear(FlowsType, indicator);
        if (bindListItem != null) {
            // Face types get 18 items per page, while big faces and chat menus get 8. The items
            // are clones of the shared maps. Other types skip the switch and are bound with
            // whatever items they already had.
            switch (FlowsType) {
                case DefaultFace:
                    bindListItem.setPageNums(18);
                    bindListItem.setItems_Face(FaceUtil.GetFaceMapClone(FaceUtil.GetFaceMap(FaceUtil.FaceType.DefaultFace)));
                    break;

                case BigFace1:
                    bindListItem.setPageNums(8);
                    bindListItem.setItems_Face(FaceUtil.GetFaceMapClone(FaceUtil.GetFaceMap(FaceUtil.FaceType.BigFace_1)));
                    break;

                case BigFace2:
                    bindListItem.setPageNums(8);
                    bindListItem.setItems_Face(FaceUtil.GetFaceMapClone(FaceUtil.GetFaceMap(FaceUtil.FaceType.BigFace_2)));
                    break;

                case DefaultGifFace:
                    bindListItem.setPageNums(18);
                    bindListItem.setItems_Face(FaceUtil.GetFaceMapClone(FaceUtil.GetFaceMap(FaceUtil.FaceType.DefaultGifFace)));
                    break;

                case ChatMenu_Full:
                case ChatMenu_Base:
                case ChatMenu_CutGift:
                case ChatMenu_CutVideo_Voice:
                case ChatMenu_CutVideoOnly:
                    bindListItem.setPageNums(8);
                    bindListItem.setItems_ChatMenu(MediaFunctionUtil.GetFunctionMapClone(MediaFunctionUtil.GetFunctionMap(FlowsType)));
                    break;
            }
            bindListItem.DataBinds(FlowsType);
        }
    }


    public void showFlows() {
        if (m_myViewFlows != null && m_myViewFlows.size() > 0) {
            // Shows the flow created first, which after setCount is the first one bound.
            setViewFlowShowIndex(m_myViewFlows.get(0).m_viewFlowsType);
        }
    }

    /**
     * 显示当前viewflow实例
     *
     * @param showType
     */
    public void setViewFlowShowIndex(MyViewFlowsType showType) {
        // Each flow of the chosen type becomes visible along with its indicator. Every other flow
        // and its indicator become GONE, so a type with no flow hides them all.
        if (m_myViewFlows != null) {
            for (int i = 0; i < m_myViewFlows.size(); i++) {
                if (m_myViewFlows.get(i).m_viewFlowsType.equals(showType)) {
                    m_myViewFlows.get(i).setVisibility(View.VISIBLE);
                    if (m_arry_Indicator != null && m_arry_Indicator.size() > 0)
                        if (m_arry_Indicator.containsKey(m_myViewFlows.get(i).hashCode()))
                            m_arry_Indicator.get(m_myViewFlows.get(i).hashCode()).setVisibility(View.VISIBLE);
                } else {
                    m_myViewFlows.get(i).setVisibility(View.GONE);
                    if (m_arry_Indicator != null && m_arry_Indicator.size() > 0)
                        if (m_arry_Indicator.containsKey(m_myViewFlows.get(i).hashCode()))
                            m_arry_Indicator.get(m_myViewFlows.get(i).hashCode()).setVisibility(View.GONE);
                }
            }
        }
        invalidate();
    }

    /**
     * 回调接口
     */
    public interface IFaceCallBack {
        /**
         * @param EventType 事件回调Type值
         * @param resID     被选中的对象
         */
        void EventActivated(MyViewFlowsType EventType, Object resID);
    }
}
