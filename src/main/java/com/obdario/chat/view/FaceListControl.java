/*
 * Hosts one MyViewFlows page per MyViewFlowsType inside this LinearLayout, pairs each page with a
 * CircleFlowsIndicator, and shows one type at a time. Callers must call setCount first: it creates
 * the flow list and indicator map, and without it the bind methods get back null and do nothing.
 * Each bind method finds or creates the flow for its type, attaches the indicator, fills in face,
 * chat-menu or album items and binds the data. showFlows or setViewFlowShowIndex then shows one
 * flow and its indicator and hides the rest. Item events from every flow pass through
 * m_viewFlowsCallBack to m_FlowsListViewCallBack.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obdario.chat.view.face.FaceUtil;
import com.obdario.chat.view.viewflow.CircleFlowsIndicator;
import com.obdario.chat.view.viewflow.MyViewFlows;
import com.obdario.chat.view.viewflow.MyViewFlowsAttedInfo;
import com.obdario.chat.view.viewflow.MyViewFlowsType;
import com.obdario.control.CallBack.FastCallBack;
import com.obdario.model.entity.UserAlbumInfo;
import com.obdario.view.ViewConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *功能说明：表情列表的控件模版类
 *
 */
public class FaceListControl extends LinearLayout {
	/**
	 * Set only by setCount and passed to each MyViewFlows created afterwards.
	 */
	private int m_showTabCount ;
	public Context context ;
	/**m_myViewFlows : 存放多组ViewFlows对象集合*/
	public ArrayList<MyViewFlows>	m_myViewFlows = null;
	/**m_arry_Indicator 存放每个自己控件ViewFlows的Indicator的关联关系*/
	private HashMap<Integer,CircleFlowsIndicator> m_arry_Indicator = null;
	/**m_FlowsListViewCallBack  设置控件事件通知回调函数*/
	public IFaceCallBack m_FlowsListViewCallBack = null;
	
	/** FastCallBack ： 每个ViewFlows 中子列表Item的事件回调函数 */
	private FastCallBack m_viewFlowsCallBack = new FastCallBack(){
		@Override
		public void callback(int ControlID, Object items) {
			// Events that arrive before a listener is set are dropped; the type is decoded from
			// the ControlID the flow reports.
			if(m_FlowsListViewCallBack != null)
				m_FlowsListViewCallBack.EventActivated(MyViewFlowsType.valueOfDefault(ControlID), items);
		}};
	
	public FaceListControl(Context context){
		super(context);
		// Kept so that getViewFlowAndCreate can construct new flows.
		this.context = context ;
	}
	
	/**
	 * 构造函数
	 * @param context : Context
	 * @param attr : AttributeSet : 布局属性
	 */
	public FaceListControl(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context ;
	}

	
	/**
	 * 方法功能: 获取绑定此ViewFlows 且用来绑定ViewFlows ,Indicator 的列表集合
	 * @param FlowsType : MyViewFlowsType
	 * @return MyViewFlows
	 */
	private MyViewFlows getViewFlowAndCreate(MyViewFlowsType FlowsType ){
		MyViewFlows _viewFlows = null;
		if(m_myViewFlows != null){
			boolean bfound = false;
			int m_findIndex = 0;
			// Linear search by type. On a miss, m_findIndex ends at size(), so it is read only
			// when bfound is true.
			for(m_findIndex = 0; m_findIndex < m_myViewFlows.size(); m_findIndex++){
				if( m_myViewFlows.get(m_findIndex).m_viewFlowsType.equals(FlowsType) ) {
					bfound = true;
					break;
				}
			}
			
			if(bfound ){
				_viewFlows = m_myViewFlows.get(m_findIndex);
				// A flow's view ID is its hashCode (see below), so a non-null result means it is
				// still a child here and is returned without being added twice.
				if(findViewById(_viewFlows.hashCode()) != null){
					return _viewFlows ;
				}
			}
			
			// A flow found in the list but no longer among the children skips creation and is
			// added again below with its existing callback and type.
			if(_viewFlows == null ){
				_viewFlows = new MyViewFlows(context, m_showTabCount );
				// Using hashCode as the ID lets findViewById above locate the flow and matches the
				// key of m_arry_Indicator.
				_viewFlows.setId(_viewFlows.hashCode());
				_viewFlows.m_selectItemCallBack = m_viewFlowsCallBack;
				_viewFlows.setViewFlowsType(FlowsType);
				m_myViewFlows.add(_viewFlows);
			}
			
			addView(_viewFlows, ViewConfig.g_publicFillLayoutParms);

			return _viewFlows;
		}
		// Reached only while m_myViewFlows is null, i.e. before setCount has run.
		return null;
	}
	
	/**
	 * 功能方法:设置MyViewFlows 个数
	 * @param tabCount: int
	 */
	public void setCount(int tabCount ){
		m_showTabCount = tabCount ;
		
		// Resets everything: flows and indicator links are dropped and all children removed, so
		// every type must be bound again afterwards; tabCount is also the initial capacity.
		if(m_arry_Indicator != null) m_arry_Indicator.clear(); 
		else m_arry_Indicator = new HashMap<Integer,CircleFlowsIndicator>(tabCount);
		
		if(m_myViewFlows != null) { m_myViewFlows.clear(); m_myViewFlows = null;}
		m_myViewFlows = new ArrayList<MyViewFlows>(tabCount);
		
		removeAllViews();
	}
	
	/**
	 * 方法功能:将对应值的Indicator设置到此控件个了，并为此两个控件的内部和外部的引用缓存起来。
	 * @param FlowsType : MyViewFlowsType 对应的类型
	 * @param indicator :CircleFlowsIndicator 要绑定此控件的列表
	 * @return : 绑定关联的MyViewFlows控件
	 * 参数说明 : 此方法为内部使用，作为缓存所有数据且不刷新 绑定的ViewFlows to Indicator 关联关系
	 */
	MyViewFlows setIndicatorDataBindLinear(MyViewFlowsType FlowsType , CircleFlowsIndicator indicator){
		// With a null indicator the flow is still created and returned, but it gets no map entry,
		// so setViewFlowShowIndex toggles only the flow.
		MyViewFlows _viewFlow = getViewFlowAndCreate(FlowsType);
		if( _viewFlow != null && m_arry_Indicator != null && indicator != null ){
			m_arry_Indicator.put( _viewFlow.hashCode(), indicator);
			_viewFlow.setFlowsIndicator(indicator);
		}
		return _viewFlow;
	}
	
	/**
	 * 方法功能:通过指定相册列表，及显示页码， 绑定指定Indicator到此控件上。
	 * @param indicator : CircleFlowsIndicator 要绑定此控件的列表
	 */
	public void bindLinearLayout_Album(CircleFlowsIndicator indicator ,List<UserAlbumInfo> list, boolean isBigImg ,int pageNums){
		// Album pages take their page size from pageNums, which is also stored in the attached
		// info, and are bound with NONE instead of their own type.
		MyViewFlows flows = setIndicatorDataBindLinear(MyViewFlowsType.AlbumInfo, indicator);
		if(flows != null ) {
			flows.setPageNums(pageNums);
			MyViewFlowsAttedInfo viewFlowsAttedInfo = new MyViewFlowsAttedInfo();
			viewFlowsAttedInfo.m_showBigImage = isBigImg;
			viewFlowsAttedInfo.m_pageNums = pageNums;
			flows.setViewFlowsAttedInfo(viewFlowsAttedInfo);
			
			flows.setItems_Album(list);
			flows.DataBinds(MyViewFlowsType.NONE);
			
		}
	}

	/**
	 * 方法功能:通过指定的 MyViewFlowsType 类型 ，绑定指定Indicator到此控件上。
	 * @param FlowsType : MyViewFlowsType 对应的类型
	 * @param Indicator : CircleFlowsIndicator 要绑定此控件的列表
	 */
	public void bindLinearLayout(MyViewFlowsType FlowsType, CircleFlowsIndicator Indicator){
		MyViewFlows flows = setIndicatorDataBindLinear(FlowsType, Indicator);
		if(flows != null ) {
			Log.d("zhaopei", "FlowsType:"+FlowsType);
			// Each type sets items per page, e.g. 18 for the default faces, 8 for big faces and
			// chat menus, 21 for WXFace. Types not listed fall to default and get no page size or
			// items, but DataBinds still runs.
			switch (FlowsType) {
			case DefaultFace:
				flows.setPageNums(18);
				flows.setItems_Face(FaceUtil.GetFaceMapClone(FaceUtil.GetFaceMap(FaceUtil.FaceType.DefaultFace)));
				break;
			case BigFace1://动态表情页
				flows.setPageNums(8);
				flows.setItems_Face(FaceUtil.GetFaceMapClone(FaceUtil.GetFaceMap(FaceUtil.FaceType.BigFace_1)));
				break;
			case BigFace2://动态表情页
				flows.setPageNums(8);
				flows.setItems_Face(FaceUtil.GetFaceMapClone(FaceUtil.getDefault_FaceMap_listview()));
				break;
			case ChatMenu_Full:
			case ChatMenu_Base://通用按钮
			case ChatMenu_CutGift://礼物按钮
			case ChatMenu_CutVideo_Voice://聊天调用视频切换
			case ChatMenu_CutVideoOnly://聊天调用视频专用切换
				flows.setPageNums(8);
				// All five chat-menu types share this branch; the function map is looked up by the
				// flow type itself.
				flows.setItems_ChatMenu(MediaFunctionUtil.GetFunctionMapClone(MediaFunctionUtil.GetFunctionMap(FlowsType)));
				break;
			case DefaultGifFace:
				flows.setPageNums(18);
				flows.setItems_Face(FaceUtil.GetFaceMapClone(FaceUtil.GetFaceMap(FaceUtil.FaceType.DefaultGifFace)));
				break;
			case DefaultFace2:
				flows.setPageNums(18);
				flows.setItems_Face(FaceUtil.GetFaceMapClone(FaceUtil.GetFaceMap(FaceUtil.FaceType.DefaultFace2)));
				break;
			case DefaultGifFace2:
				flows.setPageNums(18);
				flows.setItems_Face(FaceUtil.GetFaceMapClone(FaceUtil.GetFaceMap(FaceUtil.FaceType.DefaultGifFace2)));
				break;
			case WXFace:
				flows.setPageNums(21);
				flows.setItems_Face(FaceUtil.GetFaceMapClone(FaceUtil.GetFaceMap(FaceUtil.FaceType.WXFace)));
				break;
			default:
				break;
			}
			flows.DataBinds(FlowsType);
		}
	}
	
	/**
	 * 此控件初始化完时用到
	 */
	public void showFlows(){
		// Shows the type of the first flow in the list; with no flows nothing changes.
		if(m_myViewFlows != null && m_myViewFlows.size() > 0 ){
			setViewFlowShowIndex(m_myViewFlows.get(0).m_viewFlowsType);
		}
	}
	
	/**
	 * 方法功能:切换当前显示的控件
	 * @param showType :
	 * 	MyViewFlowsType : 切换当前时显示的控件
	 */
	public void setViewFlowShowIndex(MyViewFlowsType showType ){
		// Every flow whose type equals showType becomes VISIBLE together with its indicator, and
		// all others become GONE; if no type matches, everything is hidden.
		if( m_myViewFlows != null )
		for(int i=0; i < m_myViewFlows.size(); i++){
			if( m_myViewFlows.get(i).m_viewFlowsType.equals(showType)){
				m_myViewFlows.get(i).setVisibility(View.VISIBLE);
				// Indicators are looked up by the flow's hashCode, the same key used in
				// setIndicatorDataBindLinear.
				if(m_arry_Indicator != null && m_arry_Indicator.size() > 0 && m_arry_Indicator.containsKey(m_myViewFlows.get(i).hashCode()))
					m_arry_Indicator.get(m_myViewFlows.get(i).hashCode()).setVisibility(View.VISIBLE);
			}else {
				m_myViewFlows.get(i).setVisibility(View.GONE);
				if(m_arry_Indicator != null && m_arry_Indicator.size() > 0 && m_arry_Indicator.containsKey(m_myViewFlows.get(i).hashCode()))
					m_arry_Indicator.get(m_myViewFlows.get(i).hashCode()).setVisibility(View.GONE);
			}
		}
		this.invalidate();
	}
	
	
	/**
	 *  IFaceCallBack ： 完成对外的事件回调
	 */
	public interface IFaceCallBack{
		/**
		 * obiv is whatever item object the flow passed to the FastCallBack.
		 */
		public void EventActivated(MyViewFlowsType FlowsType , Object obiv);
	}
}
