/*
 * Fills one list row per visitor and hands voice-signature taps back to the caller. getView reuses
 * the row view it is given and sets every field again: the avatar through the shared ImageLoader,
 * then name, age, visit time, gender badge, verified mark and the voice block. Which row shows the
 * playing animation depends only on the public fields selectIndex and isplay, and this class never
 * changes them. So after a tap the caller must start or stop playback, update both fields and
 * refresh the list.
 */
package com.obdario.chat.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.display.CircleBitmapDisplayer;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.StringUtil;
import com.obdario.model.entity.VisitorEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import yueliao.weiling.R;

/**
 * 访客记录列表: 头像、昵称、年龄性别、来访时间、语音签名。点语音签名回调 100 播放 / 101 停止,
 * 参数为访客、位置和列表类型(0看过我的, 1我看过的)
 */
public class VisitorRecordAdapter extends BaseAdapter {

	private Context context;
	private List<VisitorEntity> data;
	private FastCallBack fastCallBack;
	/**
	 * Passed back unchanged as the last callback argument, so one callback can serve both lists.
	 */
	private int listType;
	/** 正在播放语音签名的行(-1没有)及是否在播放 */
	public int selectIndex = -1;
	/**
	 * A row counts as playing only when this is true and selectIndex equals its position.
	 */
	public boolean isplay = false;

	/**
	 * Shared by every row: the default header shows while loading and on failure, images are drawn
	 * round, and they are cached in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header_square)
			.showImageOnFail(R.drawable.ms_common_def_header_square)
			.cacheInMemory(true).cacheOnDisc(true).displayer(new CircleBitmapDisplayer())
			.imageScaleType(ImageScaleType.EXACTLY).build();

	public VisitorRecordAdapter(Context context, List<VisitorEntity> list, FastCallBack fastCallBack, int listType) {
		this.context = context;
		this.data = list;
		this.fastCallBack = fastCallBack;
		this.listType = listType;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the caller changes it in place and then refreshes the
		// adapter.
		return data.size();
	}

	@Override
	public VisitorEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so layout params from the root of the item layout are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby_userinfo, null);
		}
		final VisitorEntity visitor = getItem(position);
		ImageLoader.getInstance().displayImage(visitor.getAvatar(), (ImageView) convertView.findViewById(R.id.iv_icon_image), options);
		((TextView) convertView.findViewById(R.id.user_name)).setText(visitor.getNickname());
		((TextView) convertView.findViewById(R.id.tv_user_age)).setText(visitor.getAge());
		((TextView) convertView.findViewById(R.id.tv_last_logintime)).setText(visitor.getDateline());
		View sex = convertView.findViewById(R.id.ll_user_sex);
		// Gender "1" and "2" pick a badge; any other value clears the background, so a reused row
		// keeps no badge from the visitor it showed before.
		if ("1".equals(visitor.getGender())) {
			sex.setBackgroundResource(R.drawable.ms_male_icon_small);
		} else if ("2".equals(visitor.getGender())) {
			sex.setBackgroundResource(R.drawable.ms_female_icon_small);
		} else {
			sex.setBackgroundDrawable(null);
		}
		ImageView verified = (ImageView) convertView.findViewById(R.id.yourself_photo_point);
		verified.setVisibility("1".equals(visitor.getAvatar_verify()) ? View.VISIBLE : View.GONE);
		// Set on every bind, even when the mark is hidden.
		verified.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);

		RelativeLayout sound = (RelativeLayout) convertView.findViewById(R.id.rl_user_signsound);
		final ImageView soundIcon = (ImageView) convertView.findViewById(R.id.iv_user_signsound);
		final ImageView soundAnim = (ImageView) convertView.findViewById(R.id.iv_user_signsound_anim);
		TextView soundTime = (TextView) convertView.findViewById(R.id.tv_signsound);
		// An empty voice signature hides the whole block; the click listener below is still
		// attached, but a hidden view gets no taps.
		if (StringUtil.stringEmpty(visitor.getSignsound())) {
			sound.setVisibility(View.GONE);
		} else {
			sound.setVisibility(View.VISIBLE);
			soundTime.setText(context.getString(R.string.format_audio_sign_text, visitor.getSignsoundtime()));
			// Example: selectIndex 3 and isplay true give row 3 the animation, and every other row
			// gets the still icon.
			boolean playing = isplay && selectIndex == position;
			soundIcon.setVisibility(playing ? View.GONE : View.VISIBLE);
			soundAnim.setVisibility(playing ? View.VISIBLE : View.GONE);
			if (playing) {
				// The animation is fetched, set and started on each bind of the playing row.
				AnimationDrawable anim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.list_signsound_play);
				soundAnim.setBackgroundDrawable(anim);
				anim.start();
			}
		}
		sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice is read from what the row last drew, not from the fields: a visible
				// animation sends 101 (stop), otherwise 100 (play).
				fastCallBack.callback(soundAnim.getVisibility() == View.VISIBLE ? 101 : 100, visitor, position, listType);
			}
		});
		return convertView;
	}
}
