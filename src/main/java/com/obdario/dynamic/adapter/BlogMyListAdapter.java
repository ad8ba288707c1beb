/*
 * Binds a list of blog posts (BlogEntity) to list rows: each row shows a photo grid, a comment
 * preview, avatar, VIP badge, gender, age, voice-note length, comment and gift counts, and upload
 * status. Row taps go to the FastCallBack with a numeric code (100–108), the post and its
 * position. Comment and reply taps go to a CirclePublicCommentContral supplied through its setter.
 * The public fields selectIndex and isplay are read only in getView, so after changing them the
 * caller must rebind rows before the voice-note indicator changes.
 */
package com.obdario.dynamic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.display.CircleBitmapDisplayer;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.Function;
import com.obdario.control.init.ActivityJumper;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.util.StringUtil;
import com.obdario.dynamic.circle.AppNoScrollerListView;
import com.obdario.dynamic.circle.CirclePublicCommentContral;
import com.obdario.dynamic.circle.CommentAdapter;
import com.obdario.dynamic.circle.MultiImageView;
import com.obdario.dynamic.entity.BlogEntity;
import com.obdario.dynamic.entity.BlogImageEntity;
import com.obdario.dynamic.entity.CommentsInfo;
import com.obdario.more.entity.VipImage;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * Keeps the caller's list and reads each post from it by position; every row gets its views from a
 * ViewHolder stored in the row's tag.
 */
public class BlogMyListAdapter extends BaseAdapter{
	private CirclePublicCommentContral mCirclePublicCommentContral;
	/**
	 * The constructor replaces this with the caller's list object, so setEntity writes into the
	 * caller's list and changes the caller makes show up in getCount.
	 */
	private List<BlogEntity> blogList = new ArrayList<BlogEntity>();
	private Context context;
	private FastCallBack fastCallBack;
	/**
	 * VIP level string to badge image, parsed once at construction; it can be null, and getView
	 * checks for that before any lookup.
	 */
	private Map<String, VipImage> vipImgMap = null;
	/**
	 * userRoundOptions2 draws VIP badges with a square placeholder while loading or on failure;
	 * userRoundOptions_head draws avatars with rounded corners of 7 dp converted to pixels.
	 */
	private DisplayImageOptions userRoundOptions2, userRoundOptions, userRoundOptions_head = null; 
	private boolean isMyBlog = false;
	
	public BlogMyListAdapter(Context context,List<BlogEntity> blogList ,FastCallBack fastCallBack, boolean isMyBlog){
		this.blogList = blogList;
		this.context  = context;
		this.fastCallBack   = fastCallBack;
		this.isMyBlog = isMyBlog;
		// Starts with no voice note marked as playing.
		this.isplay = false;
		
		vipImgMap = new ParseServerInfo().parseVipImageMap();
		userRoundOptions2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header_square)
			.showImageOnFail(R.drawable.ms_common_def_header_square)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
		userRoundOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		userRoundOptions_head = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new CircleBitmapDisplayer())
		.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(ApplicationBase.ctx, 7.0f)))
			.build();
	} 
	/**
	 * Until this is set, taps on the comment button and on comment entries do nothing.
	 */
	public void setmCirclePublicCommentContral(CirclePublicCommentContral mCirclePublicCommentContral){
		this.mCirclePublicCommentContral = mCirclePublicCommentContral;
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
	/**
	 * Replaces the post in place; rows are redrawn only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setEntity(int postion, BlogEntity entity) {
		blogList.set(postion,entity);
	}
	/**
	 * Inflates a row and its holder only when no recycled view is passed in, then rebinds every
	 * field from the post at this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent, so the row's root layout parameters are not taken from
			// the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_myblog_item, null);
			
			holder.multiImageView = (MultiImageView)convertView.findViewById(R.id.dynamic_multiImagView);
			holder.iv_icon_image = (ImageView)convertView.findViewById(R.id.iv_icon_image);
			holder.user_name = (TextView)convertView.findViewById(R.id.user_name);
			holder.yourself_photo_point = (ImageView)convertView.findViewById(R.id.yourself_photo_point);
			
			holder.user_vip = (ImageView)convertView.findViewById(R.id.user_vip);
		
			holder.ll_user_sex = (RelativeLayout)convertView.findViewById(R.id.ll_user_sex);
			holder.tv_user_age = (TextView)convertView.findViewById(R.id.tv_user_age);
			holder.tv_last_logintime = (TextView)convertView.findViewById(R.id.tv_last_logintime);
			holder.rl_user_signsound = (RelativeLayout)convertView.findViewById(R.id.rl_user_signsound);
			holder.nearby_usersignsoundanim = (ImageView) convertView.findViewById(R.id.iv_user_signsound_anim);
			holder.nearby_usersignsound = (ImageView) convertView.findViewById(R.id.iv_user_signsound);
			holder.tv_soundTime = (TextView)convertView.findViewById(R.id.tv_soundTime);
			holder.tv_comments = (TextView)convertView.findViewById(R.id.tv_comments);
			holder.tv_delete = (TextView)convertView.findViewById(R.id.tv_delete);
			holder.img_blog_try = (TextView)convertView.findViewById(R.id.img_blog_try);
			holder.tv_blog_gift = (TextView)convertView.findViewById(R.id.tv_blog_gift);
			holder.layout_blog_send_gift = (RelativeLayout)convertView.findViewById(R.id.layout_blog_send_gift);
			holder.layout_blog_share = (RelativeLayout)convertView.findViewById(R.id.layout_blog_share);
			holder.layout_blog_comment = (RelativeLayout)convertView.findViewById(R.id.layout_blog_comment);
			holder.layout_dynamic_comment = (LinearLayout)convertView.findViewById(R.id.layout_dynamic_comment);
			holder.com_footview = (LinearLayout)convertView.findViewById(R.id.layout_dynamic_comment_footview);
			holder.commentList = (AppNoScrollerListView)convertView.findViewById(R.id.dynamic_commentList);
			// Each row view owns one CommentAdapter, which is reused with new data whenever the
			// row is recycled.
			holder.commentAdapter = new CommentAdapter(context);
			holder.commentList.setAdapter(holder.commentAdapter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Clears the avatar first so a recycled row does not show the previous post's author while
		// the new image loads.
		holder.iv_icon_image.setImageBitmap(null);
		
		final BlogEntity item = (BlogEntity)getItem(position);
		// With a null post the row's views keep what they held before.
		if(item != null){
			final List<BlogImageEntity> photos = item.getPictures();
			if(photos != null && photos.size() > 0){
				holder.multiImageView.setVisibility(View.VISIBLE);
				holder.multiImageView.setPublicTime(item.getPublictime());
				holder.multiImageView.setList(photos);
				holder.multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Photo taps are reported only for posts whose upload status is 0; posts
						// still uploading or failed ignore them.
						if(fastCallBack != null&&item.getIsUploadSuccess()==0){
							fastCallBack.callback(108, item,position,0);
						}
					}
				});
			} else {
				holder.multiImageView.setVisibility(View.GONE);
			}
			//评论列表处理
			if(item.getComment_list()!= null&&(item.getComment_list().size()!=0||StringUtil.StringToInt(item.getComments())!=0)){
				holder.layout_dynamic_comment.setVisibility(View.VISIBLE);
				holder.commentAdapter.setDatasource(item.getComment_list());
				holder.commentAdapter.setCommentClickListener(new CommentAdapter.ICommentItemClickListener() {
					@Override
					public void onItemClick(
							int commentPostion) {
						// commentPostion indexes the post's own comment list; the reply editor
						// opens in mode 1 with the commenter as the reply target and this index.
						CommentsInfo citem = item.getComment_list().get(commentPostion);
						if(citem != null){
							if(mCirclePublicCommentContral != null){
								UserInfo reUserInfo = new UserInfo();
								reUserInfo.setUserid(citem.getUserid());
								reUserInfo.setNickname(citem.getNickname());
								mCirclePublicCommentContral.editTextBodyVisible(0,fastCallBack,item, position,1,ApplicationBase.userInfo,reUserInfo,commentPostion);
							}
						}
					}
				});
				holder.commentAdapter.notifyDataSetChanged();
				holder.commentList.setVisibility(View.VISIBLE);
				// Clicks are handled by the CommentAdapter's item listener, so the list's own
				// listeners are cleared on each bind.
				holder.commentList.setOnItemClickListener(null);
				holder.commentList.setOnItemLongClickListener(null);
				
				// The "more" footer shows when the count exceeds 3, or the preview is empty but
				// the count is positive; e.g. count "2" with two entries hides it, count "4" shows
				// it.
				if(StringUtil.StringToInt(item.getComments())>3||(item.getComment_list().size()==0&&StringUtil.StringToInt(item.getComments())>0)){
					holder.com_footview.setVisibility(View.VISIBLE);
					holder.com_footview.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(fastCallBack != null){
								fastCallBack.callback(103, item,position,0);
							}
						}
					});
				}else{
					holder.com_footview.setVisibility(View.GONE);
				}
			}else{
				holder.layout_dynamic_comment.setVisibility(View.GONE);
			}
			
			// Delete is shown only on posts by the logged-in user; the post's user id must be
			// non-null, because equals is called on it.
			if(item.getUserid().equals(ApplicationBase.userLoginInfo.getUserid())){
				holder.tv_delete.setVisibility(View.VISIBLE);
			}else{
				holder.tv_delete.setVisibility(View.GONE);
			}
			if(!StringUtil.stringEmpty(item.getAvatar())){
				ImageLoader.getInstance().displayImage(item.getAvatar(), holder.iv_icon_image, userRoundOptions_head); 
			}else{
				// Cancelling any pending load keeps an earlier avatar request from replacing the
				// default header that is set next.
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_icon_image);
				holder.iv_icon_image.setImageDrawable(null);
				holder.iv_icon_image.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}
			
			holder.rl_user_signsound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(fastCallBack != null){
						fastCallBack.callback(106, item,position,0);
					}
				}
			});
			// With selectIndex at -1 the indicator icons are left as the last binding set them;
			// otherwise only the selected row can show the looping animation, and only while
			// isplay is true.
			if(selectIndex != -1)
			{
				if(selectIndex == position){
					if(isplay){
						holder.nearby_usersignsound.setVisibility(View.GONE);
						holder.nearby_usersignsoundanim.setVisibility(View.VISIBLE);
						// The animation drawable is loaded fresh on each bind and set to loop
						// until the row is rebound without it.
						AnimationDrawable mDrawableAnim = (AnimationDrawable) ApplicationBase.ctx.getResources().
								getDrawable(R.drawable.list_dynamic_sound_play2);
						mDrawableAnim.setOneShot(false);
						holder.nearby_usersignsoundanim.setBackgroundDrawable(mDrawableAnim);
						mDrawableAnim.start();
					}else{
						holder.nearby_usersignsound.setVisibility(View.VISIBLE);
						holder.nearby_usersignsoundanim.setBackgroundDrawable(null);
						holder.nearby_usersignsoundanim.setVisibility(View.GONE);
					}
				}else{
					holder.nearby_usersignsound.setVisibility(View.VISIBLE);
					holder.nearby_usersignsoundanim.setBackgroundDrawable(null);
					holder.nearby_usersignsoundanim.setVisibility(View.GONE);
				}
			}
			if(!StringUtil.stringEmpty(item.getNickname())){
				holder.user_name.setText(item.getNickname());
			}else{
				holder.user_name.setText("");
			}
			// An empty or "0" count shows a placeholder label instead of the number; gifts below
			// work the same way.
			if(!StringUtil.stringEmpty(item.getComments())&&!item.getComments().equals("0")){
				holder.tv_comments.setText(item.getComments());
			}else{
				holder.tv_comments.setText("评论");
			}
			if(!StringUtil.stringEmpty(item.getGifts())&&!item.getGifts().equals("0")){
				holder.tv_blog_gift.setText(item.getGifts());
			}else{
				holder.tv_blog_gift.setText("送礼");
			}
			// The value must be non-null; only "1" shows the verified mark, and any other value
			// hides it.
			if (item.getAvatar_verify().equals("0")) {
				holder.yourself_photo_point.setVisibility(View.GONE);
				
			} else if (item.getAvatar_verify().equals("1")) {
				holder.yourself_photo_point.setVisibility(View.VISIBLE);
				holder.yourself_photo_point.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
				
			} else {
				holder.yourself_photo_point.setVisibility(View.GONE);
			}

			// The badge shows only when the level is non-empty and not "0" and the map has a
			// non-empty image for that level; the name then turns red, otherwise it takes the
			// regular colour.
			if(!StringUtil.stringEmpty(item.getVip_level())&&!item.getVip_level().equals("0")
					&&vipImgMap != null&&vipImgMap.get(item.getVip_level())!=null
					&&!StringUtil.stringEmpty(vipImgMap.get(item.getVip_level()).getImg_list())){
				holder.user_vip.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(vipImgMap.get(item.getVip_level()).getImg_list(), 
						holder.user_vip, userRoundOptions2);
				holder.user_name.setTextColor(Color.RED);
			}else{
				holder.user_vip.setImageBitmap(null);
				holder.user_vip.setVisibility(View.GONE);
				holder.user_name.setTextColor(Function.getResourcesColor(R.color.comment_special_color));
			}
			// "3" clears the icon and "1" or "2" pick the male or female icon; any other non-empty
			// value keeps the background from the row's previous binding.
			if(!StringUtil.stringEmpty(item.getGender())){
				if(item.getGender().equals("3")){
					holder.ll_user_sex.setBackgroundDrawable(null);
				} else if(item.getGender().equals("1")){
					holder.ll_user_sex.setBackgroundResource(R.drawable.ms_male_icon_small);
				} else if(item.getGender().equals("2")){
					holder.ll_user_sex.setBackgroundResource(R.drawable.ms_female_icon_small);
				}
			}else{
				holder.ll_user_sex.setBackgroundDrawable(null);
			}
			if(!StringUtil.stringEmpty(item.getAge())){				
				holder.tv_user_age.setText(item.getAge());
			}else{
				holder.tv_user_age.setText("");
			}
			if(!StringUtil.stringEmpty(item.getDateline())){
					holder.tv_last_logintime.setText(item.getDateline());
			}else{
				holder.tv_last_logintime.setText("");
			}
			// The duration is whole seconds as text and must parse as an int: "45" shows 45'' and
			// "75" shows 1'15''; a non-numeric value throws NumberFormatException.
			if(!StringUtil.stringEmpty(item.getSoundtime())){
				String sst = item.getSoundtime();
				holder.tv_soundTime.setVisibility(View.VISIBLE);
				int fen = Integer.parseInt(sst)/60;
				if(fen==0){
					holder.tv_soundTime.setText(sst+"''");
				}else{
					int miao = Integer.parseInt(sst)%60;
					holder.tv_soundTime.setText(fen+"'"+miao+"''");
				}
			}else{
				holder.tv_soundTime.setVisibility(View.GONE);
			}
			
			// Avatar, gift, share, delete and retry taps send codes 100, 101, 102, 104 and 105;
			// unlike codes 103, 106 and 108 these do not check fastCallBack for null.
			holder.iv_icon_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fastCallBack.callback(100, item,position,0);
				}
			});
			
			holder.layout_blog_send_gift.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fastCallBack.callback(101, item,position,0);
				}
			});
			
			holder.layout_blog_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fastCallBack.callback(102, item,position,0);
				}
			});
			holder.layout_blog_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the comment editor in mode 0 with the post's author as the target and
					// comment index 0.
					if(mCirclePublicCommentContral != null){
						UserInfo reUserInfo = new UserInfo();
						reUserInfo.setUserid(item.getUserid());
						reUserInfo.setNickname(item.getNickname());
						mCirclePublicCommentContral.editTextBodyVisible(0,fastCallBack,item, position,0,ApplicationBase.userInfo,reUserInfo,0);
					}
				}
			});
			
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fastCallBack.callback(104, item,position,0);
				}
			});
			
			// Status 0 hides the retry label, 1 shows it as not clickable, and any other value
			// shows it as a clickable retry.
			if (item.getIsUploadSuccess() == 0) { // 说说上传成功
				holder.img_blog_try.setVisibility(View.GONE);
			} else if (item.getIsUploadSuccess() == 1) { // 说说上传中
				holder.img_blog_try.setText("发布中");
				holder.img_blog_try.setClickable(false);
				holder.img_blog_try.setVisibility(View.VISIBLE);
			} else { // 说说上传失败
				holder.img_blog_try.setVisibility(View.VISIBLE);
				holder.img_blog_try.setText("重发");
				holder.img_blog_try.setClickable(true);
			}

			holder.img_blog_try.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fastCallBack.callback(105, item,position,0);
				}
			});
			// setOnClickListener above makes the view clickable again, so clickability is set
			// after it; this keeps the label inert while the status is 1.
			holder.img_blog_try.setClickable(item.getIsUploadSuccess() != 1);

		}
		return convertView;
	}
	/**
	 * Read in getView only for the row at selectIndex: true shows the looping animation, and false
	 * shows the static icon.
	 */
	public Boolean isplay = false;

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public MultiImageView multiImageView;
		public ImageView iv_icon_image;
		public TextView user_name;
		public RelativeLayout ll_user_sex;
		public TextView tv_user_age;
		public ImageView user_vip;
		public ImageView yourself_photo_point;
		public TextView tv_last_logintime;
		private RelativeLayout rl_user_signsound;
		public ImageView nearby_usersignsoundanim;
		public ImageView nearby_usersignsound;
		public TextView tv_soundTime;
		public TextView tv_comments;
		public TextView tv_delete;
		public TextView img_blog_try;
		public TextView tv_blog_gift;
		public RelativeLayout layout_blog_send_gift;
		public RelativeLayout layout_blog_share;
		public RelativeLayout layout_blog_comment;
		public LinearLayout layout_dynamic_comment;
		private LinearLayout com_footview;
		private CommentAdapter commentAdapter;
		private AppNoScrollerListView commentList;
	}
	/**
	 * Position of the row whose voice-note indicator follows isplay; -1 means no row is selected.
	 */
	public int selectIndex = -1;
	public int selectLastIndex = -1;

	/**
	 * Wraps the id, avatar and nickname in a UserBaseInfo and opens that user's details page
	 * through ActivityJumper.
	 */
	private void onUserClicked(String userId, String avatar, String nickname) {
		UserBaseInfo mBaseInfo = new UserBaseInfo();
		mBaseInfo.setUserid(userId);
		mBaseInfo.setAvatar(avatar);
		mBaseInfo.setNickname(nickname);
		
		ActivityJumper.jumpToUserDetailsActivity(context, userId, mBaseInfo);
	}
}
