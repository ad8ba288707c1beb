/*
 * Shows a list of UserBaseInfo as rows with a rounded avatar, a nickname and a "拉黑时间：" date line.
 * The constructor builds one image-loading option set that every row reuses: placeholder
 * drawables, memory and disk caching, EXACTLY scaling and 4dp rounded corners. Rows are recycled
 * through a ViewHolder stored in the view tag, so every field getView touches is set again on each
 * bind. resetData only swaps the list reference, so the list redraws only after
 * notifyDataSetChanged.
 */
package com.obdario.more.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.dialog.DialogsMenuListListAdapter;
import com.obdario.common.util.DensityUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.util.StringUtil;
import com.obdario.nearby.entity.UserBaseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import yueliao.weiling.R;

public class BlackPersonAdapter extends BaseAdapter {

	/**头像的大小*/
	private ImageSize targetImageSize = null;
	/**加载用户头像*/
	private DisplayImageOptions userRoundOptions = null;

	public class ViewHolder{
		public ImageView blackList_userheadpic;
		public TextView blackList_usernickname;
		public TextView blackList_tv_datetext;
		public RelativeLayout blackList_item_layout;
	}


	private Context context;

	/**
	 * getCount and getItem read this list directly, so whatever list the constructor or resetData
	 * supplies must be non-null.
	 */
	private ArrayList<UserBaseInfo> data =  new ArrayList<UserBaseInfo>();


	public BlackPersonAdapter(Context context, ArrayList<UserBaseInfo> data) {
		this.context = context;
		// Keeps the caller's list reference rather than a copy, so the caller's later changes show
		// up after notifyDataSetChanged.
		this.data = data;

		userRoundOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ms_common_def_header_square)
		.showImageOnFail(R.drawable.ms_common_def_header_square)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(ApplicationBase.ctx, 4)))
		.build();

		int imageSize = DensityUtil.dip2px(context, 55);
		targetImageSize = new ImageSize(imageSize, imageSize);
	}

	public ArrayList<UserBaseInfo> getData() {
		return data;
	}
	public void resetData(ArrayList<UserBaseInfo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}
	@Override
    public UserBaseInfo getItem(int position) {
        return data.get(position);
    }
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the layout's root layout params are not applied.
			view = LayoutInflater.from(context).inflate(R.layout.item_black_list, null);
			viewHolder.blackList_userheadpic = (ImageView) view.findViewById(R.id.iv_icon_image);
			viewHolder.blackList_usernickname = (TextView) view.findViewById(R.id.user_name);
			viewHolder.blackList_tv_datetext = (TextView) view.findViewById(R.id.tv_datetext);
			viewHolder.blackList_item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
			// These two drawables go to DialogsMenuListListAdapter.createImageSelectorExt to build
			// the row background. It is built only when a row is first inflated, and recycled rows
			// keep it.
			ColorDrawable transparent = new ColorDrawable(Color.WHITE);
            ColorDrawable blue = new ColorDrawable(Color.parseColor("#fff5eb"));
            viewHolder.blackList_item_layout.setBackgroundDrawable(DialogsMenuListListAdapter.createImageSelectorExt(transparent, blue));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Clears the bitmap a recycled row still holds, so the previous user's avatar doesn't show
		// while the new one loads.
		viewHolder.blackList_userheadpic.setImageBitmap(null);
		
		final UserBaseInfo baseInfo = getItem(position);
		if(baseInfo != null){
			if (!StringUtil.stringEmpty(baseInfo.getAvatar())) {
				// The shared options show the square default header while loading and on failure.
				ImageLoader.getInstance().displayImage(baseInfo.getAvatar(), viewHolder.blackList_userheadpic, userRoundOptions);
			} else {
				// 显示默认头像
				viewHolder.blackList_userheadpic.setBackgroundResource(R.drawable.ms_common_def_header);
			}
			
			if(!StringUtil.stringEmpty(baseInfo.getNickname())){
				viewHolder.blackList_usernickname.setText(baseInfo.getNickname());
			}else {
				// Set to empty text instead of skipped, so a recycled row doesn't keep the
				// previous user's nickname.
				viewHolder.blackList_usernickname.setText("");
			}
			if(!StringUtil.stringEmpty(baseInfo.getDateline())){
				viewHolder.blackList_tv_datetext.setText("拉黑时间：" + baseInfo.getDateline());
			}else {
				// Cleared for the same reason as the nickname when the user has no dateline.
				viewHolder.blackList_tv_datetext.setText("");
			}
			
		}

		return view; 
	}
}
