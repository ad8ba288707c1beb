package com.obdario.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obdario.chat.view.gif.FaceListInfo;
import com.obdario.chat.view.gif.GifView;
import com.obdario.chat.view.viewflow.MyViewFlowsType;
import com.obdario.control.phone.SystemPlatform;

import java.util.List;

import yueliao.weiling.R;

public class FaceListView extends GridView {
	private imgaeListAdapter m_face_Adapter = null;
	private List<FaceListInfo> m_face_ItemsList = null;
	private Context m_Context = null;
	/** 列表项的布局模版 */
	private int m_Layout_ID = -1;
	/** 点击的项ID */
	private int SelectIndex = -1;
	/** 当前列表的类型 */
	private MyViewFlowsType m_FlowsType;
	
	/**
	 * 构造函数
	 * @param context : Context
	 */
	public FaceListView(Context context) {
		super(context);
		initControl(context);
	}
	
	/**
	 * 构造函数
	 * @param context : Context
	 * @param attr : AttributeSet : 布局属性
	 */
	public FaceListView(Context context, AttributeSet attr) {
		super(context, attr);
		initControl(context);
	}
	
	/**
	 * 初始化此控件
	 * 方法功能:初始化此控件
	 * @param context :Context
	 */
	private void initControl(Context context) {
		m_Context = context;
		// A transparent cache color hint stops the grid from drawing a solid fill behind items
		// while scrolling.
		this.setCacheColorHint(android.graphics.Color.TRANSPARENT);
	}

	/**
	 * 方法功能:获取选中的Item ID
	 * @return int  选中的Item ID
	 */
	public int getItemClickPosition() {
		return SelectIndex;
	}

	/**
	 * 数据绑定
	 * 方法功能:将IVs 对应数据集合 绑定此控件
	 * @param IVs :List<FaceListInfo>
	 */
	public void DataBinds(List<FaceListInfo> IVs ,MyViewFlowsType FlowsType ) {
		// Only the first call stores the list and the type. Later calls ignore both arguments and
		// just refresh the adapter with the list it already holds.
		if (m_face_Adapter == null) {
			m_face_ItemsList = IVs;
			m_face_Adapter = new imgaeListAdapter(m_Context);
			m_face_Adapter.SetItems(m_face_ItemsList);
			// Set before setAdapter so that getView already sees the type when the first items are
			// built.
			m_FlowsType = FlowsType;
			this.setAdapter(m_face_Adapter);
		} else {
			m_face_Adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 方法功能: 获取数据集合大小
	 * @return 数据集合的大小值
	 * Or 0 :  集合为nul , 大小为0
	 */
	public int getCount() {
		// Counts this view's own list, which is the same one the adapter holds. Returns 0 before
		// the first DataBinds.
		if (m_face_ItemsList != null && m_face_ItemsList.size() > 0) {
			return m_face_ItemsList.size();
		} else
			return 0;
	}

	/**
	 * 方法功能: 获取设定position 的值
	 * 参数值 : @param position : 索引位置
	 * @return FaceListInfo  : position数据集合 的值
	 *  OR : Null 
	 */
	public FaceListInfo getItem(int position) {
		return checkPositionIn(position) ? m_face_ItemsList.get(position) : null;
	}

	/**
	 * 方法功能: 检查设定的索引是否跟数据集合匹配
	 * 参数值 : @param position : 索引位置
	 * @return : true : 匹配成功
	 * Or false 
	 */
	public boolean checkPositionIn(int position) {
		return m_face_ItemsList != null && position >= 0 && position < m_face_ItemsList.size();
	}

	/**
	 * 刷新数据项
	 * 方法功能: 刷新数据项 
	 */
	public void refreshList() {
		if (m_face_Adapter != null) {
			m_face_Adapter.notifyDataSetChanged();
		}
	}

	/**
	 *  GridView 的Adapter处理类
	 */
	class imgaeListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**  数据集合集合的值 */
		private List<FaceListInfo> Items;

		/**
		 * 构造函数
		 * @param context : Context : 数据项的Context容器对象
		 */
		public imgaeListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * 方法功能: 给数据集合赋 值 
		 * 参数值 : @param item
		 */
		public void SetItems(List<FaceListInfo> item) {
			this.Items = item;
		}

		/**
		 * 方法功能:获取对应索引的值
		 * OverRode ： @see android.widget.Adapter#getItem(int)
		 * 参数值 : @param position ： 索引值
		 */
		@Override
		public FaceListInfo getItem(int position) {
			// position must lie inside the list. Only a null list or a null entry gives null.
			if (Items == null) {
				return null;
			}
			FaceListInfo info = Items.get(position);
			if (info == null) {
				return null;
			}
			return info;
		}

		/**
		 * 方法功能:外部调用此方法时，获取对应的索引和布局状态
		 * OverRode ： @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 * 参数值 : @param position ： 索引值
		 * 		   @param convertView ：对应Item布局View
		 * 		   @param parent : 对应ViewGroup
		 * 返回值：@return 返回值说明： 返回为每一项设置数据后对应的对应Item布局View
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			final FaceListInfo TempItem = getItem(position);
			if(TempItem != null ){
				// The item layout is resolved on first use. It must contain both
				// control_GridView_ItemImage and control_GridView_ItemImage_gif.
				if(m_Layout_ID <= 0){
					m_Layout_ID = R.layout.control_facelist_gridview_item;
				}
				View v = convertView ;

				if (v == null) {
					v = mInflater.inflate(m_Layout_ID, parent, false);
				}
				
				// The position is stored as the tag on every bind, so a recycled view always
				// carries its current position.
				v.setTag(position);
				// The animated GifView is used only when the platform type is above 0 and the list
				// holds a gif face type. Otherwise the static ImageView is used.
				if(SystemPlatform.getSupperPlatformType() > 0 && 
						(m_FlowsType == MyViewFlowsType.DefaultGifFace ||
						 m_FlowsType == MyViewFlowsType.DefaultGifFace2 )){
					GifView iv = (GifView) v.findViewById(R.id.control_GridView_ItemImage_gif);
					iv.setGifImageType(GifView.GifImageType.COVER_STOP_DECODER);						
					iv.setGifImage(TempItem.FaceResId);
					iv.setVisibility(VISIBLE);
				} else {
					ImageView iv = (ImageView) v.findViewById(R.id.control_GridView_ItemImage);
					iv.setImageResource(TempItem.FaceResId);
					iv.setVisibility(VISIBLE);
				}
				
				return v;
			}

			return convertView;
		}
		
		@Override
		public int getCount() {
			return Items != null ?Items.size(): 0;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

	}

}
