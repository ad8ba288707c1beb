/*
 * List adapter that builds plain TextViews in code, without a layout file, and tracks one selected
 * row index. getView styles each row from that index, and a row click calls setSelectedPosition,
 * which redraws the list, before passing the click to the listener.
 */
package com.obdario.more.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ViewMiddle两列中的一列: 每行一段文字(可带左侧图标), 选中的行用选中背景和选中文字颜色, 点击时选中并回调
 */
public class TextAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mListData;
	private int selectedDrawble;
	private int normalDrawbleId;
	private List<Integer> drawableIds;
	private String selectedTextColor;
	private String textColor = "#000000";
	/** 文字左边距(dp) */
	private int paddingLeft;
	private float textSize = 15;
	/**
	 * -1 means no row is selected, since no position equals it.
	 */
	private int selectedPos = -1;
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * @param selectedDrawble 选中行的背景
	 * @param normalDrawbleId 其它行的背景
	 * @param drawableIds 各行左侧图标(可为null)
	 * @param selectedTextColor 选中行的文字颜色
	 * @param paddingLeft 文字左边距(dp)
	 */
	public TextAdapter(Context context, List<String> listData, int selectedDrawble, int normalDrawbleId,
			List<Integer> drawableIds, String selectedTextColor, int paddingLeft) {
		mContext = context;
		mListData = listData;
		this.selectedDrawble = selectedDrawble;
		this.normalDrawbleId = normalDrawbleId;
		this.drawableIds = drawableIds;
		this.selectedTextColor = selectedTextColor;
		this.paddingLeft = paddingLeft;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	/** 未选中行的文字颜色 */
	public void setTextColor(String color) {
		textColor = color;
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	/**
	 * Changes the selection without notifyDataSetChanged, so rows already on screen keep their old
	 * look until they are next redrawn.
	 */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPos = pos;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public String getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			// Pixels per dp, e.g. 3 on a 480 dpi screen, so the 48 dp row height becomes 144 px
			// and a paddingLeft of 10 becomes 30 px; the int cast truncates a density such as 1.5
			// to 1 before multiplying.
			int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());
			view = new TextView(mContext);
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48 * dp));
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setPadding(paddingLeft * dp, 0, 8 * dp, 0);
			view.setCompoundDrawablePadding(8 * dp);
		}
		// Every styling step also runs for reused views, because a recycled view still carries the
		// look of the row it showed before.
		view.setText(mListData.get(position));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		boolean selected = position == selectedPos;
		view.setTextColor(Color.parseColor(selected ? selectedTextColor : textColor));
		view.setBackgroundResource(selected ? selectedDrawble : normalDrawbleId);
		// A position past the end of drawableIds, or a null list, gets 0, which clears any icon
		// left on a recycled view.
		view.setCompoundDrawablesWithIntrinsicBounds(drawableIds != null && position < drawableIds.size() ? drawableIds.get(position) : 0, 0, 0, 0);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection is updated first, so the adapter's state has already changed when the
				// listener is called.
				setSelectedPosition(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}
}
