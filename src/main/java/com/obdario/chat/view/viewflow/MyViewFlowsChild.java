/*
 * Builds and keeps a grid for one panel of the chat input area: either a face grid or a chat media
 * menu grid, chosen by the MyViewFlowsType passed to init. init stores the type and calls getView,
 * which creates the matching grid on first use and returns the same instance on later calls. Both
 * grid kinds share one item-click listener, which looks up the tapped item and passes it, with the
 * type's code, to the callback set through setOnItemClickListener. Until init runs, the type stays
 * NONE and getView returns null.
 */
package com.obdario.chat.view.viewflow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obdario.chat.entity.MediaMenuInfo;
import com.obdario.chat.view.FaceListView;
import com.obdario.chat.view.MediaMenuListView;
import com.obdario.chat.view.gif.FaceListInfo;
import com.obdario.control.CallBack.FastCallBack;
import com.obdario.view.ViewConfig;

import yueliao.weiling.R;

public class MyViewFlowsChild extends View{
	private static final String TAG = "MyViewFlowsChild";
	
	private Context m_context = null;
	private FaceListView m_faceListView = null;
	private MediaMenuListView m_menuFunctionListView = null;
	
	/**
	 * Read at click time, so it may be set before or after init; while it is null, clicks are
	 * ignored.
	 */
	private FastCallBack m_selectItemCallBack = null;
	/**
	 * Decides both which grid getView builds and how the click listener reads the tapped item.
	 */
	private MyViewFlowsType m_viewFlowsType = MyViewFlowsType.NONE;
	
	public MyViewFlowsAttedInfo m_flowAttedInfo = null;
	
	public MyViewFlowsChild(Context context) {
		super(context);
		m_context = context;
	}
	
	/** 初始化视图信息 */
	public void init(MyViewFlowsType initType){
		m_viewFlowsType = initType;
		// Creates the grid now; the returned view is dropped because getView already keeps it in a
		// field.
		this.getView();
	}
	
	
	/** 为当前视图添加选择事件 */
	public void setOnItemClickListener(FastCallBack listItemOnClickListener){
		m_selectItemCallBack = listItemOnClickListener;
	}
	
	/** 获取自身视图 */
	public View getView(){
		View view = null;
		
		// Types with no case here (NONE, DefaultGift, AlbumInfo) match nothing, so view stays null
		// and null is returned.
		switch (m_viewFlowsType) {
			case DefaultFace:
			case BigFace1:
			case BigFace2:
			case WXFace:
			case DefaultGifFace:
			case DefaultFace2:
			case DefaultGifFace2:{
				// Built only once for each child, so later calls return the same configured grid
				// with its listener attached.
				if(m_faceListView == null){
					m_faceListView = createFacdView(m_context);
				}
				view = m_faceListView;
				break;
			}
			case ChatMenu_Full:
			case ChatMenu_Base:
			case ChatMenu_CutGift:
			case ChatMenu_CutVideo_Voice:
			case ChatMenu_CutVideoOnly:{
				if(m_menuFunctionListView == null){           
					m_menuFunctionListView = createChatMenuView(m_context);
				}
				view = m_menuFunctionListView;
				break;
			}

		} 
		
		return view;
	}
	
	/**
	 * 获取系统表情列表
	 */
	private FaceListView createFacdView(Context context){
		FaceListView fv = new FaceListView(context);  
		fv.setFocusableInTouchMode(false);
		fv.setSelector(R.drawable.view_face_bg);
		fv.setClickable(false);
		// For example, BigFace1 on a screen reported as 720 high gets 4 columns and horizontal
		// spacing 5 only, then padding (20, 6, 19, 6) in the block below.
		if (m_viewFlowsType == MyViewFlowsType.BigFace1) {
			fv.setNumColumns(4);
			if (ViewConfig.GetScreenSize().Height<800) {
				fv.setHorizontalSpacing(5);
			} else {
				fv.setHorizontalSpacing(10);
				fv.setVerticalSpacing(4);
			}
						
		} else if (m_viewFlowsType == MyViewFlowsType.BigFace2) {
			fv.setNumColumns(4);
			if (ViewConfig.GetScreenSize().Height<800) {
				fv.setHorizontalSpacing(5);
			} else {
				fv.setHorizontalSpacing(10);
				fv.setVerticalSpacing(4);
			}
			
		} else if (m_viewFlowsType == MyViewFlowsType.WXFace) {
			// WXFace takes its padding and vertical spacing from dimension resources, so it is
			// left out of the fixed-pixel padding block below.
			fv.setNumColumns(7);
			int left_padding = m_context.getResources().getDimensionPixelSize(R.dimen.wx_face_grid_left_padding);
			int vertical_space = m_context.getResources().getDimensionPixelSize(R.dimen.wx_face_grid_vertical_spacing);
			fv.setPadding(left_padding, 0, left_padding, 0);
			fv.setVerticalSpacing(vertical_space);
			
		} else {
			
			// This branch covers DefaultFace, DefaultFace2, DefaultGifFace and DefaultGifFace2;
			// the two gif types get tighter spacing than the plain ones.
			fv.setNumColumns(6);
			if (ViewConfig.GetScreenSize().Height < 800) {
				if (MyViewFlowsType.DefaultGifFace == m_viewFlowsType || MyViewFlowsType.DefaultGifFace2 == m_viewFlowsType) {
					fv.setHorizontalSpacing(3);
					fv.setVerticalSpacing(7);
				} else {
					fv.setHorizontalSpacing(5);
					fv.setVerticalSpacing(10);
				}
			} else {
				if (MyViewFlowsType.DefaultGifFace == m_viewFlowsType || MyViewFlowsType.DefaultGifFace2 == m_viewFlowsType) {
					fv.setHorizontalSpacing(6);
					fv.setVerticalSpacing(6);
				} else {
					fv.setHorizontalSpacing(7);
					fv.setVerticalSpacing(11);
				}
			}
		}
		
		// Fixed pixel padding for every face type except WXFace. For example, DefaultGifFace on a
		// screen at least 800 high ends with spacing 6 and 6 and padding (20, 18, 16, 8).
		if(MyViewFlowsType.WXFace != m_viewFlowsType){
			if (ViewConfig.GetScreenSize().Height < 800) {
				if (MyViewFlowsType.DefaultFace == m_viewFlowsType || MyViewFlowsType.DefaultFace2 == m_viewFlowsType) {
					fv.setPadding(20, 14, 19, 6);
				} else if (MyViewFlowsType.DefaultGifFace == m_viewFlowsType || MyViewFlowsType.DefaultGifFace2 == m_viewFlowsType) {
					fv.setPadding(20, 14, 19, 6);
				} else {
					fv.setPadding(20, 6, 19, 6);
				}
			} else {
				if (MyViewFlowsType.DefaultFace == m_viewFlowsType || MyViewFlowsType.DefaultFace2 == m_viewFlowsType) {
					 fv.setPadding(20, 20, 18, 6);
				} else if (MyViewFlowsType.DefaultGifFace == m_viewFlowsType || MyViewFlowsType.DefaultGifFace2 == m_viewFlowsType) {
					fv.setPadding(20, 18, 16, 8);
				} else {
					fv.setPadding(30, 10, 27, 10);
				}
			}
		}
		
		fv.setGravity(Gravity.CENTER);//居中显示
		fv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);//每个单元格的小方格变成矩形
		// The same listener object serves both grid kinds; it chooses what to do from
		// m_viewFlowsType when a click happens.
		fv.setOnItemClickListener(m_facelistOnItemClickListener);
		return fv;
	}
	
	/**
	 * 获取系统聊天菜单
	 */
	private MediaMenuListView createChatMenuView(Context context){
		MediaMenuListView fv = new MediaMenuListView(context);  
		fv.setFocusableInTouchMode(false);
		fv.setClickable(false);
		fv.setSelector(R.drawable.transparent);
		
		if (m_viewFlowsType == MyViewFlowsType.ChatMenu_Base) {
			fv.setNumColumns(4);
		} else {
			fv.setNumColumns(4);
		}
		//水平和垂直间隔间距
		if (ViewConfig.GetScreenSize().Height < 800) {
			fv.setHorizontalSpacing(2);
			fv.setPadding(5, 12, 5, 2);
		} else {
			fv.setHorizontalSpacing(4);
			fv.setVerticalSpacing(6);
			fv.setPadding(6, 18, 6, 10);
		}
		fv.setGravity(Gravity.CENTER);//居中显示
		fv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);//每个单元格的小方格变成矩形
		fv.setOnItemClickListener(m_facelistOnItemClickListener);
		return fv;
	}
	
	// 表情 gridview 点击事件
	private AdapterView.OnItemClickListener m_facelistOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if(m_selectItemCallBack != null){
				
				// The current type decides which grid's items are read; position is an index into
				// that grid.
				switch (m_viewFlowsType) {
					case DefaultFace:
					case BigFace1:
					case BigFace2:
					case DefaultGifFace:
					case DefaultFace2:
					case DefaultGifFace2:
					case WXFace:{
						FaceListInfo info = m_faceListView.getItem(position);
						// Faces without a FaceId are skipped and never reported.
						if(info!=null && info.FaceId!=null){
							m_selectItemCallBack.callback(m_viewFlowsType.getCode(), info);	
						}
						break;
					}
						
					case ChatMenu_Full:
					case ChatMenu_Base:
					case ChatMenu_CutGift:
					case ChatMenu_CutVideo_Voice:
					case ChatMenu_CutVideoOnly:{
						MediaMenuInfo info = m_menuFunctionListView.getItem(position);
						// Menu entries are reported only when their id is 0 or above.
						if(info!=null && info.m_MidiaId>-1){
							m_selectItemCallBack.callback(m_viewFlowsType.getCode(), info);
						}
						break;
					}
					default:
						break;
				}				
			}
		}
	};

}
