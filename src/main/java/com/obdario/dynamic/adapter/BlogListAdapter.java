/*
 * Binds BlogEntity items into feed rows: picture grid, latest comments, author avatar, name, VIP
 * badge, gender, age, time, voice length and a repost button. Every row action goes back through
 * one FastCallBack with an event code, the entity and the row position, so the activity decides
 * what to do. The VIP badge map and both image option sets are built once in the constructor. Rows
 * are recycled through ViewHolder, so getView sets or clears every view on each bind.
 */
package com.obdario.dynamic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.Function;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.dynamic.circle.AppNoScrollerListView;
import com.obdario.dynamic.circle.CommentAdapter;
import com.obdario.dynamic.circle.MultiImageView;
import com.obdario.dynamic.entity.BlogEntity;
import com.obdario.dynamic.entity.CommentsInfo;
import com.obdario.more.entity.VipImage;
import com.obdario.nearby.parseJson.ParseServerInfo;

import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 动态广场列表。行内操作回调fastCallBack(事件, 动态, 行位置, 0): 101送礼 102分享 103评论列表
 * 104删除 105重发 106头像; 点一行本身由ListView的onItemClick处理(进详情)
 */
public class BlogListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; setEntity writes straight into the caller's list.
	 */
	private List<BlogEntity> blogList;
	private Context context;
	private FastCallBack fastCallBack;
	/**
	 * Keyed by VIP level string; if it is null, no row gets a badge.
	 */
	private Map<String, VipImage> vipImgMap = null;
	private DisplayImageOptions vipOptions, headOptions;

	/**
	 * Parses the VIP image map and builds the two image option sets once, so getView does no
	 * per-row setup.
	 */
	public BlogListAdapter(Context context, List<BlogEntity> blogList, FastCallBack fastCallBack, boolean isMyBlog) {
		this.blogList = blogList;
		this.context = context;
		this.fastCallBack = fastCallBack;
		vipImgMap = new ParseServerInfo().parseVipImageMap();
		// Badge images: memory and disk cache, no placeholder.
		vipOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
		// Avatars: the default square header shows while loading and on failure, and corners are
		// rounded by 7dp converted to pixels.
		headOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header_square)
			.showImageOnFail(R.drawable.ms_common_def_header_square)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(ApplicationBase.ctx, 7.0f)))
			.build();
	}

	@Override
	public int getCount() {
		return blogList.size();
	}

	@Override
	public Object getItem(int postion) {
		return blogList.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	/** 替换列表中的动态, 调用者刷新后显示 */
	public void setEntity(int postion, BlogEntity entity) {
		// Does not notify the list; a position outside the list throws IndexOutOfBoundsException.
		blogList.set(postion, entity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_myblog_item, null);
			holder.multiImageView = (MultiImageView) convertView.findViewById(R.id.dynamic_multiImagView);
			holder.iv_icon_image = (ImageView) convertView.findViewById(R.id.iv_icon_image);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.yourself_photo_point = (ImageView) convertView.findViewById(R.id.yourself_photo_point);
			holder.user_vip = (ImageView) convertView.findViewById(R.id.user_vip);
			holder.ll_user_sex = (RelativeLayout) convertView.findViewById(R.id.ll_user_sex);
			holder.tv_user_age = (TextView) convertView.findViewById(R.id.tv_user_age);
			holder.tv_last_logintime = (TextView) convertView.findViewById(R.id.tv_last_logintime);
			holder.rl_user_signsound = (RelativeLayout) convertView.findViewById(R.id.rl_user_signsound);
			holder.tv_soundTime = (TextView) convertView.findViewById(R.id.tv_soundTime);
			holder.tv_comments = (TextView) convertView.findViewById(R.id.tv_comments);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.img_blog_try = (TextView) convertView.findViewById(R.id.img_blog_try);
			holder.tv_blog_gift = (TextView) convertView.findViewById(R.id.tv_blog_gift);
			holder.layout_blog_send_gift = (RelativeLayout) convertView.findViewById(R.id.layout_blog_send_gift);
			holder.layout_blog_share = (RelativeLayout) convertView.findViewById(R.id.layout_blog_share);
			holder.layout_blog_comment = (RelativeLayout) convertView.findViewById(R.id.layout_blog_comment);
			holder.layout_dynamic_comment = (LinearLayout) convertView.findViewById(R.id.layout_dynamic_comment);
			holder.com_footview = (LinearLayout) convertView.findViewById(R.id.layout_dynamic_comment_footview);
			holder.commentList = (AppNoScrollerListView) convertView.findViewById(R.id.dynamic_commentList);
			// Each row owns one CommentAdapter for its nested comment list, created with the row
			// and reused across binds.
			holder.commentAdapter = new CommentAdapter(context);
			holder.commentList.setAdapter(holder.commentAdapter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clears the previous author's avatar from a recycled row first, even when the item turns
		// out to be null.
		holder.iv_icon_image.setImageBitmap(null);

		final BlogEntity item = (BlogEntity) getItem(position);
		if (item == null) {
			// A null item returns the row with its other views still showing earlier content.
			return convertView;
		}
		// 图片不单独响应点击, 点在图片上即点这一行(进详情)
		holder.multiImageView.setOnItemClickListener(null);
		holder.multiImageView.setPublicTime(item.getPublictime());
		holder.multiImageView.setList(item.getPictures());
		holder.multiImageView.setVisibility(item.getPictures() != null && item.getPictures().size() > 0 ? View.VISIBLE : View.GONE);

		// 最新的几条评论, 点评论或"查看全部"进评论列表
		List<CommentsInfo> comments = item.getComment_list();
		if (comments != null && comments.size() > 0) {
			holder.layout_dynamic_comment.setVisibility(View.VISIBLE);
			// Data and click listener are replaced on every bind because the listener captures
			// this row's item and position; notifyDataSetChanged then redraws the nested list.
			holder.commentAdapter.setDatasource(comments);
			holder.commentAdapter.setCommentClickListener(new CommentAdapter.ICommentItemClickListener() {
				@Override
				public void onItemClick(int commentPosition) {
					fastCallBack.callback(103, item, position, 0);
				}
			});
			holder.commentAdapter.notifyDataSetChanged();
			// The footer shows only when the total count is larger than the number of comments
			// delivered, e.g. count "5" with 3 comments.
			holder.com_footview.setVisibility(StringUtil.StringToInt(item.getComments()) > comments.size() ? View.VISIBLE : View.GONE);
			holder.com_footview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fastCallBack.callback(103, item, position, 0);
				}
			});
		} else {
			// The nested adapter keeps its old data while hidden; that data is replaced the next
			// time this row holds a post with comments.
			holder.layout_dynamic_comment.setVisibility(View.GONE);
		}

		// Delete appears only on the logged-in user's own posts, which needs
		// ApplicationBase.userLoginInfo to be set.
		holder.tv_delete.setVisibility(item.getUserid().equals(ApplicationBase.userLoginInfo.getUserid()) ? View.VISIBLE : View.GONE);
		if (!StringUtil.stringEmpty(item.getAvatar())) {
			ImageLoader.getInstance().displayImage(item.getAvatar(), holder.iv_icon_image, headOptions);
		} else {
			// Cancelling stops a still-pending avatar load for the row's previous item from
			// landing on this recycled view later.
			ImageLoader.getInstance().cancelDisplayTask(holder.iv_icon_image);
			holder.iv_icon_image.setImageDrawable(null);
			holder.iv_icon_image.setBackgroundResource(R.drawable.ms_common_def_header_square);
		}
		holder.user_name.setText(StringUtil.stringEmpty(item.getNickname()) ? "" : item.getNickname());
		// A count of "" or "0" falls back to the action label; e.g. gifts "0" shows "送礼" and "12"
		// shows 12.
		holder.tv_comments.setText(!StringUtil.stringEmpty(item.getComments()) && !item.getComments().equals("0") ? item.getComments() : "评论");
		holder.tv_blog_gift.setText(!StringUtil.stringEmpty(item.getGifts()) && !item.getGifts().equals("0") ? item.getGifts() : "送礼");
		if ("1".equals(item.getAvatar_verify())) {
			holder.yourself_photo_point.setVisibility(View.VISIBLE);
			holder.yourself_photo_point.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
		} else {
			holder.yourself_photo_point.setVisibility(View.GONE);
		}
		// No badge for an empty level, level "0", a missing map, or a level absent from the map.
		VipImage vip = StringUtil.stringEmpty(item.getVip_level()) || item.getVip_level().equals("0") || vipImgMap == null ? null
				: vipImgMap.get(item.getVip_level());
		// A badge also needs a non-empty image URL. VIP names turn red, and the others use the
		// comment color.
		if (vip != null && !StringUtil.stringEmpty(vip.getImg_list())) {
			holder.user_vip.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(vip.getImg_list(), holder.user_vip, vipOptions);
			holder.user_name.setTextColor(Color.RED);
		} else {
			// Clearing the bitmap stops a recycled row from keeping another user's badge.
			holder.user_vip.setImageBitmap(null);
			holder.user_vip.setVisibility(View.GONE);
			holder.user_name.setTextColor(Function.getResourcesColor(R.color.comment_special_color));
		}
		// Gender "1" and "2" pick the male and female icons; any other value clears the
		// background.
		if ("1".equals(item.getGender())) {
			holder.ll_user_sex.setBackgroundResource(R.drawable.ms_male_icon_small);
		} else if ("2".equals(item.getGender())) {
			holder.ll_user_sex.setBackgroundResource(R.drawable.ms_female_icon_small);
		} else {
			holder.ll_user_sex.setBackgroundDrawable(null);
		}
		holder.tv_user_age.setText(StringUtil.stringEmpty(item.getAge()) ? "" : item.getAge());
		holder.tv_last_logintime.setText(StringUtil.stringEmpty(item.getDateline()) ? "" : item.getDateline());
		// 语音时长(整秒): 45显示45'', 75显示1'15''; 没有语音的动态不显示
		if (!StringUtil.stringEmpty(item.getSoundtime())) {
			int seconds = StringUtil.StringToInt(item.getSoundtime());
			// Seconds are not zero-padded, so 60 seconds shows 1'0''.
			holder.tv_soundTime.setText(seconds / 60 == 0 ? seconds + "''" : seconds / 60 + "'" + seconds % 60 + "''");
			holder.rl_user_signsound.setVisibility(View.VISIBLE);
		} else {
			holder.rl_user_signsound.setVisibility(View.GONE);
		}

		// All six listeners are reassigned on each bind so they capture this row's item and
		// position, never the values a recycled row held before.
		holder.iv_icon_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fastCallBack.callback(106, item, position, 0);
			}
		});
		holder.layout_blog_send_gift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fastCallBack.callback(101, item, position, 0);
			}
		});
		holder.layout_blog_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fastCallBack.callback(102, item, position, 0);
			}
		});
		holder.layout_blog_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fastCallBack.callback(103, item, position, 0);
			}
		});
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fastCallBack.callback(104, item, position, 0);
			}
		});
		holder.img_blog_try.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fastCallBack.callback(105, item, position, 0);
			}
		});
		// 0已发布; 1发布中; 其他为失败, 可重发
		if (item.getIsUploadSuccess() == 0) {
			// Published rows hide the button; a clickable state left from an earlier bind does not
			// matter while it is hidden.
			holder.img_blog_try.setVisibility(View.GONE);
		} else {
			holder.img_blog_try.setVisibility(View.VISIBLE);
			holder.img_blog_try.setText(item.getIsUploadSuccess() == 1 ? "发布中" : "重发");
			// setOnClickListener above makes the view clickable, so this call must come after it.
			// While a post is publishing, the button stays visible but taps do not reach callback
			// 105.
			holder.img_blog_try.setClickable(item.getIsUploadSuccess() != 1);
		}
		return convertView;
	}

	/**
	 * Child views of one row, looked up once when the row is inflated and reused on every later
	 * bind.
	 */
	private class ViewHolder {
		MultiImageView multiImageView;
		ImageView iv_icon_image, yourself_photo_point, user_vip;
		TextView user_name, tv_user_age, tv_last_logintime, tv_soundTime, tv_comments, tv_delete, img_blog_try, tv_blog_gift;
		RelativeLayout ll_user_sex, rl_user_signsound, layout_blog_send_gift, layout_blog_share, layout_blog_comment;
		LinearLayout layout_dynamic_comment, com_footview;
		CommentAdapter commentAdapter;
		AppNoScrollerListView commentList;
	}
}
