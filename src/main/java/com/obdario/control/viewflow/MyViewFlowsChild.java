/*
 * Builds one page of a horizontally flowing chat panel: a grid of faces or a grid of media menu
 * entries, depending on the MyViewFlowsType given to init. init stores the type and calls getView,
 * which creates the matching grid once and caches it, so later getView calls return the same grid.
 * Both grids share one item-click listener. It looks up the tapped item by position and passes it,
 * with the type's code, to the callback from setOnItemClickListener. The callback may be set
 * before or after init, because it is read only when a click happens.
 */
package com.obdario.control.viewflow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obdario.control.CallBack.FastCallBack;
import com.obdario.control.FaceListView;
import com.obdario.control.MediaMenuListView;
import com.obdario.control.gif.FaceListInfo;
import com.obdario.control.gif.MediaMenuInfo;
import com.obdario.view.ViewConfig;

import yueliao.weiling.R;

public class MyViewFlowsChild extends View {
	
	private Context m_context = null;
	private FaceListView m_faceListView = null;						// 表情列表
	private MediaMenuListView m_menuFunctionListView = null;		// 媒体菜单表
	private FastCallBack m_selectItemCallBack = null;				// 点击回调函数
	/**
	 * This type decides which grid getView builds and how clicks are decoded; it stays NONE until
	 * init is called, and while it is NONE getView returns null.
	 */
	private MyViewFlowsType m_viewFlowsType = MyViewFlowsType.NONE; // 列表类型
        public MyViewFlowsAttedInfo m_flowAttedInfo = null;                             // 流动表情列表
	
	public MyViewFlowsChild(Context context) {
		super(context);
		m_context = context;
	}
	
	/**
	 * Call this before using getView's result; because getView never rebuilds an existing grid,
	 * the first type passed here fixes the cached grid's columns, spacing and padding.
	 */
	public void init(MyViewFlowsType initType) {
	
		m_viewFlowsType = initType;
		getView();
	}
	
	// 点击回调函数
	public void setOnItemClickListener(FastCallBack listItemOnClickListener) {
		m_selectItemCallBack = listItemOnClickListener;
	}
	
	/**
	 * Face types share m_faceListView and menu types share m_menuFunctionListView; NONE,
	 * DefaultGift and AlbumInfo fall to default and return null.
	 */
	public View getView() {
		
		View view = null;
		//根据默认类型、创建应该返回的view
		switch(m_viewFlowsType) {
		
			case DefaultFace:    // 创建消息盒子默认大表情
			case BigFace1:       // 创建消息盒子大表情1
			case BigFace2:       // 创建消息盒子大表情2
			case DefaultGifFace: // 创建消息盒子默认GIF表情列表
	
				// 创建GridView的多列显示表情
				if(m_faceListView == null) {
					m_faceListView = createFacdView(m_context);
				}
				view = m_faceListView;
				break;
				
			case ChatMenu_Full:           // 创建消息盒子总菜单
		
			case ChatMenu_Base:           // 创建消息盒子默认菜单
		
			case ChatMenu_CutGift:        // 创建消息盒子无礼物菜单
		
			case ChatMenu_CutVideo_Voice: // 创建消息盒子无视频、语音菜单

			case ChatMenu_CutVideoOnly:   // 创建消息盒子无语音菜单
		
			if(m_menuFunctionListView == null) {
				m_menuFunctionListView = createChatMenuView(m_context);
			}
			view = m_menuFunctionListView;
			break;
		
			default:
				break;
		
		}
	
		return view;
	}
	
	//创建消息盒子显示的表情列表（默认、大）
	//显示全部表情的列表
	private FaceListView createFacdView(Context context) {
	
		FaceListView fv = new FaceListView(context);
		fv.setFocusableInTouchMode(false);
		fv.setSelector(R.drawable.view_face_bg);
	    fv.setClickable(false);
	    // BigFace1 and BigFace2 get 4 columns; when the screen height is below 800 only the column
	    // gap is set, so row spacing stays at the grid's default.
	    if(m_viewFlowsType == MyViewFlowsType.BigFace1) {
		
	    	fv.setNumColumns(4);
    		if(ViewConfig.GetScreenSize().Height< 800) {
	    		fv.setHorizontalSpacing(5);				    		// 设置列距
	    	} else {
		    	fv.setHorizontalSpacing(10);				    	// 设置列距
		    	fv.setVerticalSpacing(4);				        	// 设置行距
	    	}
		
	    } else if(m_viewFlowsType == MyViewFlowsType.BigFace2) {
		
	    	fv.setNumColumns(4);
    		if(ViewConfig.GetScreenSize().Height< 800) {
	    		fv.setHorizontalSpacing(5);					    // 设置列距
	    	} else {
	    		fv.setHorizontalSpacing(10);					// 设置列距
	    		fv.setVerticalSpacing(4);				    	// 设置行距
	    	}
	    	
	    // 家园默认表情列表
	    } else {
	    	
	    	// DefaultFace and DefaultGifFace get 6 columns, and the GIF grid is packed slightly
	    	// tighter: on a short screen its spacing is 3/7 against 5/10.
	    	fv.setNumColumns(6);
	    	if(ViewConfig.GetScreenSize().Height< 800) {    
	    		if(m_viewFlowsType == MyViewFlowsType.DefaultGifFace) {
	    			fv.setHorizontalSpacing(3);					// 设置列距
	    			fv.setVerticalSpacing(7);				    // 设置行距
	    		} else {
	    			fv.setHorizontalSpacing(5);					// 设置列距
	    			fv.setVerticalSpacing(10);				    // 设置行距
	    		}
	    	} else {
	    		if(m_viewFlowsType == MyViewFlowsType.DefaultGifFace) {
		    		fv.setHorizontalSpacing(6);					// 设置列距
		    		fv.setVerticalSpacing(6);				    // 设置行距
	    		} else {
		    		fv.setHorizontalSpacing(7);					// 设置列距
		    		fv.setVerticalSpacing(11);				    // 设置行距
	    		}
	    	}
	    }
	    // 设置表情列表，左，上，右，下的拉满值
    	if(ViewConfig.GetScreenSize().Height< 800) {
    		if(m_viewFlowsType == MyViewFlowsType.DefaultFace) {
			    fv.setPadding(20, 14, 19, 6);
    		}else if(m_viewFlowsType == MyViewFlowsType.DefaultGifFace) {
			    fv.setPadding(20, 14, 19, 6);
    		} else {
    			fv.setPadding(20, 6, 19, 6);
    		}
	    } else {
	    	if(m_viewFlowsType == MyViewFlowsType.DefaultFace) {
	    		fv.setPadding(20, 20, 18, 6);
	    	} else if(m_viewFlowsType == MyViewFlowsType.DefaultGifFace) {
	    		fv.setPadding(20, 18, 16, 8);
	    	} else {
	    		fv.setPadding(30, 10, 27, 10);
	    	}
	    }
	    
	    // 设置GridView列表的位置和显示方式
		fv.setGravity(Gravity.CENTER);
		fv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// The listener field is set when the object is created, before the constructor body runs,
		// so it is already non-null here.
		fv.setOnItemClickListener(m_facelistOnItemClickListener);
		return fv;
	}
	
	private MediaMenuListView createChatMenuView(Context context) {
		
		MediaMenuListView fv = new MediaMenuListView(context);
		fv.setFocusableInTouchMode(false);
		fv.setClickable(false);
		fv.setSelector(R.drawable.transparent);
		// 创建默认的表情菜单
		if(m_viewFlowsType == MyViewFlowsType.ChatMenu_Base) {
			fv.setNumColumns(3);
		// 创建盒子的多媒体文件
		} else {
			fv.setNumColumns(4);
		}
		
	    if(ViewConfig.GetScreenSize().Height< 800) {		
    		fv.setHorizontalSpacing(2);					    	// 设置列距
		    fv.setPadding(5, 12, 5, 2);
	    } else {		    	
    		fv.setHorizontalSpacing(4);					    	// 设置列距
	    	fv.setVerticalSpacing(6);				  		    	// 设置行距
		    fv.setPadding(6, 18, 6, 10);
	    }
	    
		fv.setGravity(Gravity.CENTER);
		fv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		fv.setOnItemClickListener(m_facelistOnItemClickListener);
		return fv;
	}
	
	private AdapterView.OnItemClickListener m_facelistOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Clicks are dropped while no callback has been set.
			if(m_selectItemCallBack != null) {
				
				switch(m_viewFlowsType) {
				
				case DefaultFace:    		// 创建消息盒子默认大表情
				case BigFace1:       		// 创建消息盒子大表情1
				case BigFace2:       		// 创建消息盒子大表情2
				case DefaultGifFace: 		// 创建消息盒子默认GIF表情列表
					
					// Only items carrying a FaceId are reported, so a null item or a null FaceId
					// produces no callback.
					FaceListInfo faceInfo = m_faceListView.getItem(position);
					if(faceInfo != null && faceInfo.FaceId != null) {

						m_selectItemCallBack.callback(m_viewFlowsType.getCode(), faceInfo);
					}
					break;
					
				case ChatMenu_Full:           	// 创建消息盒子总菜单
				case ChatMenu_Base:           	// 创建消息盒子默认菜单
				case ChatMenu_CutGift:        	// 创建消息盒子无礼物菜单
				case ChatMenu_CutVideo_Voice: 	// 创建消息盒子无视频、语音菜单
				case ChatMenu_CutVideoOnly:   	// 创建消息盒子无语音菜单
				
					MediaMenuInfo mediaMenuInfo = m_menuFunctionListView.getItem(position);
					// Entries whose m_MidiaId is -1 or lower are skipped and produce no callback.
					if(mediaMenuInfo != null && mediaMenuInfo.m_MidiaId > -1) {
						
						m_selectItemCallBack.callback(m_viewFlowsType.getCode(), mediaMenuInfo);
					}
					break;
				default:
					break;
				}
			}
		}	
	};
}
