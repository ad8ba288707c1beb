/*
 * Binds nearby users to list rows. Each row shows avatar, nickname, signature, age, gender icon,
 * last login and distance, a photo-verified badge, a VIP badge, a first medal and a
 * voice-signature button. VIP and medal icon URLs come from two maps parsed once in the
 * constructor and looked up per row by the user's VIP level and first medal id. The public
 * selectIndex and isplay fields decide which row shows the sound-playing animation. Taps on a
 * row's voice button report the user and position to the FastCallBack with code 100 or 101.
 */
package com.obdario.nearby.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.dialog.DialogsMenuListListAdapter;
import com.obdario.common.display.CircleBitmapDisplayer;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.DensityUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.StringUtil;
import com.obdario.more.entity.VipImage;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 附近的人列表适配器
 */
public class NearbyListAdapter extends BaseAdapter {

    private Context context;
    private DisplayImageOptions userRoundOptions = null;
    private DisplayImageOptions userRoundOptions2 = null;
    private LinkedList<UserBaseInfo> data = new LinkedList<UserBaseInfo>();
    /**
     * Position whose voice signature is selected. The value -1 means none, and then getView leaves
     * the play icons as the recycled row had them.
     */
    public int selectIndex = -1;
    /**
     * Whether the selected row's sound is playing; it is read only for the row at selectIndex.
     */
    public Boolean isplay = false;
    /**
     * Maps a VIP level string to its badge info, or is null; a level without an entry shows no
     * badge.
     */
    private Map<String, VipImage> vipImgMap = null;
    /**
     * Maps a medal id to an icon URL, or is null; only a user's first medal id is looked up.
     */
    private Map<String, String> medal = null;
    /**
     * Receives voice-button taps with the tapped user and row position, with 0 as the last
     * argument.
     */
    FastCallBack fastCallBack;
    public NearbyListAdapter(Context context, LinkedList<UserBaseInfo> list,FastCallBack fastCallBack ){
        this.context = context;
        this.data = list;
        // Avatar options: the builder keeps only the last displayer given, so the
        // RoundedBitmapDisplayer replaces the CircleBitmapDisplayer, and avatars get rounded
        // corners of radius dip2px(7).
        userRoundOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ms_common_def_header_square)
                .showImageOnFail(R.drawable.ms_common_def_header_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new CircleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(ApplicationBase.ctx, 7)))
                .build();
        // Plain options with no displayer, used for the VIP and medal badge images.
        userRoundOptions2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ms_common_def_header_square)
                .showImageOnFail(R.drawable.ms_common_def_header_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        int  mBitmapWidth  = DensityUtil.dip2px(context, 76);
        int  mBitmapHeight = DensityUtil.dip2px(context, 76);
        ImageSize  imageSize = new ImageSize(mBitmapWidth, mBitmapHeight);
        isplay = false;
        // Both lookup maps are built once here; rebinding rows never parses them again.
        ParseServerInfo parseServerInfo = new ParseServerInfo();
        vipImgMap = parseServerInfo.parseVipImageMap();
        this.fastCallBack = fastCallBack;
        medal=parseServerInfo.parseMedialMap();
    }

    public List<UserBaseInfo> getData() {
        return data;
    }

    /**
     * Replaces the list reference without notifying; the caller must call notifyDataSetChanged.
     */
    public void resetData(LinkedList<UserBaseInfo> list) {
        this.data = list;
    }

    @Override
    public int getCount() {
        return  data.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        if (convertView == null) {
            mHolder = new ViewHolder();
            // Child views are looked up once when a row is inflated and cached in a ViewHolder
            // stored as the row's tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby_userinfo,null);
            mHolder.nearby_userheadpic = (ImageView) convertView.findViewById(R.id.iv_icon_image);
            mHolder.nearby_usernickname = (TextView)convertView.findViewById(R.id.user_name);
            mHolder.nearby_ll_user_sex = (RelativeLayout)convertView.findViewById(R.id.ll_user_sex);
            mHolder.nearby_userage = (TextView)convertView.findViewById(R.id.tv_user_age);
            mHolder.nearby_fl_signsound = (FrameLayout) convertView.findViewById(R.id.fl_signsound);
            mHolder.nearby_usersignsound = (ImageView)convertView.findViewById(R.id.iv_user_signsound);
            mHolder.nearby_usergoldcoin = (ImageView)convertView.findViewById(R.id.iv_user_goldcoin);
            mHolder.nearby_usersignsoundanim = (ImageView)convertView.findViewById(R.id.iv_user_signsound_anim);
            mHolder.nearby_userlastlogintime = (TextView)convertView.findViewById(R.id.tv_last_logintime);
            mHolder.nearby_item_layout = (LinearLayout)convertView.findViewById(R.id.item_layout);
            mHolder.nearby_usersigntext = (TextView) convertView.findViewById(R.id.tv_signtext);
            mHolder.nearby_user_level = (RelativeLayout)convertView.findViewById(R.id.user_level);
            mHolder.nearby_iv_user_level1 = (ImageView)convertView.findViewById(R.id.iv_user_level1);
            mHolder.nearby_iv_user_level2 = (ImageView)convertView.findViewById(R.id.iv_user_level2);
            mHolder.nearby_bottom_line = (TextView)convertView.findViewById(R.id.bottom_line);
            mHolder.tv_user_goldcoin = (TextView)convertView.findViewById(R.id.tv_user_goldcoin);
            mHolder.tv_signsound = (TextView)convertView.findViewById(R.id.tv_signsound);
            mHolder.yourself_photo_point=(ImageView) convertView.findViewById(R.id.yourself_photo_point);
            mHolder.user_medal=(ImageView) convertView.findViewById(R.id.user_medal);
            mHolder.user_vip=(ImageView) convertView.findViewById(R.id.user_vip);
            mHolder.rl_user_signsound = (RelativeLayout)convertView.findViewById(R.id.rl_user_signsound);
            // The row background is built once per inflated row from a white and a yellow
            // ColorDrawable through DialogsMenuListListAdapter.createImageSelectorExt.
            ColorDrawable cd1=new ColorDrawable(Color.WHITE);
            ColorDrawable cd2=new ColorDrawable(Color.parseColor("#fff444"));
            mHolder.nearby_item_layout.setBackgroundDrawable(DialogsMenuListListAdapter.createImageSelectorExt(cd1,cd2));
            convertView.setTag(mHolder);
        }else{
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Clears the previous user's avatar before rebinding so a recycled row does not show it
        // while a new image loads.
        mHolder.nearby_userheadpic.setImageBitmap(null);
        final UserBaseInfo  userBaseInfo = getItem(position);
        if (userBaseInfo != null) {
            // getAvatar_verify must be non-null. The value "1" shows the certificate badge, and
            // "0" or any other value hides it.
            if (userBaseInfo.getAvatar_verify().equals("0")) {
                mHolder.yourself_photo_point.setVisibility(View.GONE);
            } else if (userBaseInfo.getAvatar_verify().equals("1")) {
                mHolder.yourself_photo_point.setVisibility(View.VISIBLE);
				mHolder.yourself_photo_point
						.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
            } else {
                mHolder.yourself_photo_point.setVisibility(View.GONE);
            }
            if (!StringUtil.stringEmpty(userBaseInfo.getAvatar())) {
                ImageLoader.getInstance().displayImage(userBaseInfo.getAvatar(), mHolder.nearby_userheadpic,userRoundOptions);
            } else {
                // With no avatar URL, the default header is set as the background, and the
                // image a recycled row still holds is cleared.
                ImageLoader.getInstance().cancelDisplayTask(mHolder.nearby_userheadpic);
                mHolder.nearby_userheadpic.setImageDrawable(null);
                mHolder.nearby_userheadpic.setBackgroundResource(R.drawable.ms_common_def_header_square);
            }
            if (!StringUtil.stringEmpty(userBaseInfo.getNickname())) {
                mHolder.nearby_usernickname.setText(userBaseInfo.getNickname());
            } else {
                mHolder.nearby_usernickname.setText("");
            }
            if(!StringUtil.stringEmpty(userBaseInfo.getSigntext())){
                mHolder.nearby_usersigntext.setText(userBaseInfo.getSigntext());
            }else {
                mHolder.nearby_usersigntext.setText("");
            }
            AppLogs.PrintLog("devlog",userBaseInfo.getNickname()+"--"+userBaseInfo.getVip_level());
            // The VIP badge shows, and the nickname turns red, only when the level is non-empty
            // and not "0" and the map has an entry for it with a non-empty img_list. For example,
            // level "2" with such an entry loads that img_list URL, while level "0" or an unknown
            // level hides the badge and sets the nickname black.
            if(StringUtil.stringEmpty(userBaseInfo.getVip_level())||userBaseInfo.getVip_level().equals("0")||vipImgMap==null||vipImgMap.get(userBaseInfo.getVip_level())==null||StringUtil.stringEmpty(vipImgMap.get(userBaseInfo.getVip_level()).getImg_list())){
                mHolder.user_vip.setImageBitmap(null);
                mHolder.user_vip.setVisibility(View.GONE);
                mHolder.nearby_usernickname.setTextColor(Color.BLACK);
            }else{
                mHolder.user_vip.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(vipImgMap.get(userBaseInfo.getVip_level()).getImg_list(),mHolder.user_vip,userRoundOptions2);
                mHolder.nearby_usernickname.setTextColor(Color.RED);
            }
            String iconUrl;
            // Only the first entry of the user's medal id list is shown; an empty or null map, or
            // an empty or null list, hides the medal and clears its image.
            if (medal!=null&&medal.size()>0&&userBaseInfo.getMedal_id()!=null&&userBaseInfo.getMedal_id().size()>0) {
                iconUrl=medal.get(userBaseInfo.getMedal_id().get(0));
                mHolder.user_medal.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(iconUrl,mHolder.user_medal,userRoundOptions2);
            }else{
                mHolder.user_medal.setVisibility(View.GONE);
                mHolder.user_medal.setImageBitmap(null);
            }

            if (!StringUtil.stringEmpty(userBaseInfo.getAge())) {
                mHolder.nearby_userage.setText(userBaseInfo.getAge());
            } else {
                mHolder.nearby_userage.setText("");
            }
            // Last login and distance are joined with a bar when both are set, so "1h" and "2km"
            // give "1h|2km". With only one set, that one is shown alone, and with neither the text
            // is blank.
            if(StringUtil.stringEmpty(userBaseInfo.getLastlogin())&&StringUtil.stringEmpty(userBaseInfo.getDistance())){
                mHolder.nearby_userlastlogintime.setText("");
            }else if (StringUtil.stringEmpty(userBaseInfo.getLastlogin())&&!StringUtil.stringEmpty(userBaseInfo.getDistance())) {
                mHolder.nearby_userlastlogintime.setText(userBaseInfo.getDistance());
            }else if(!StringUtil.stringEmpty(userBaseInfo.getLastlogin())&&StringUtil.stringEmpty(userBaseInfo.getDistance())){
                mHolder.nearby_userlastlogintime.setText(userBaseInfo.getLastlogin());
            }else if(!StringUtil.stringEmpty(userBaseInfo.getLastlogin())&&!StringUtil.stringEmpty(userBaseInfo.getDistance())){
                mHolder.nearby_userlastlogintime.setText(new StringBuilder(userBaseInfo.getLastlogin()).append("|").append(userBaseInfo.getDistance()).toString());
            }
            // Gender "1" shows the male icon, "2" the female icon, and "3" or an empty value no
            // background; any other value leaves the background the recycled row already had.
            if(!StringUtil.stringEmpty(userBaseInfo.getGender())){
                if(userBaseInfo.getGender().equals("3")){
                    mHolder.nearby_ll_user_sex.setBackgroundDrawable(null);
                }else if(userBaseInfo.getGender().equals("1")){
                    mHolder.nearby_ll_user_sex.setBackgroundResource(R.drawable.ms_male_icon_small);
                }else if(userBaseInfo.getGender().equals("2")){
                    mHolder.nearby_ll_user_sex.setBackgroundResource(R.drawable.ms_female_icon_small);
                }

            }else {
                mHolder.nearby_ll_user_sex.setBackgroundDrawable(null);
            }
        }
        // This check sits outside the null-user block, so a null item also hides the voice button.
        if(userBaseInfo != null && !StringUtil.stringEmpty(userBaseInfo.getSignsound())){
            mHolder.rl_user_signsound.setVisibility(View.VISIBLE);
            String sst = userBaseInfo.getSignsoundtime();
            ViewGroup.LayoutParams params = mHolder.rl_user_signsound.getLayoutParams();
			// Signature times under three characters, such as "8" or "15", get the normal width,
			// and three or more, such as "120", get the expanded width; a null time counts as
			// short.
			params.width = context.getResources().getDimensionPixelSize(
					(sst == null || sst.length() < 3) ?
					R.dimen.list_view_sound_sign_layout_width :
					R.dimen.list_view_sound_sign_layout_expand_width);
            mHolder.rl_user_signsound.setLayoutParams(params);
            // The duration label is shown only when a time is present, formatted into
            // R.string.format_audio_sign_text.
            if (!StringUtil.stringEmpty(userBaseInfo.getSignsoundtime())) {
                mHolder.tv_signsound.setVisibility(View.VISIBLE);
				mHolder.tv_signsound.setText(context.getString(R.string.format_audio_sign_text, sst));
            }else {
                mHolder.tv_signsound.setVisibility(View.GONE);
            }
        }else{
            mHolder.rl_user_signsound.setVisibility(View.GONE);
        }

        // Only the row at selectIndex can show the animation, and only while isplay is true. Every
        // other row, and the selected one when not playing, shows the static icon.
        if(selectIndex != -1){
            if (selectIndex==position) {
                if(isplay){
                    mHolder.nearby_usersignsound.setVisibility(View.GONE);
                    mHolder.nearby_usersignsoundanim.setVisibility(View.VISIBLE);
                    // A fresh AnimationDrawable is loaded for each bind and set to loop, then
                    // started on the row's animation view.
                    AnimationDrawable frameAnim = (AnimationDrawable) ApplicationBase.ctx.getResources().getDrawable(R.drawable.list_signsound_play);
                    frameAnim.setOneShot(false);
                    mHolder.nearby_usersignsoundanim.setBackgroundDrawable(frameAnim);
                    frameAnim.start();
                }else {
                    mHolder.nearby_usersignsound.setVisibility(View.VISIBLE);
                    mHolder.nearby_usersignsoundanim.setVisibility(View.GONE);
                }
            }else {
                mHolder.nearby_usersignsound.setVisibility(View.VISIBLE);
                mHolder.nearby_usersignsoundanim.setVisibility(View.GONE);
            }
        }
        // A final copy lets the click listener read this row's animation view.
        final ViewHolder holder = mHolder;
        // The listener is replaced on every bind so it refers to the user and position now shown
        // in the row, not those of an earlier use of the recycled view.
        mHolder.rl_user_signsound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of the animation view, set by the selectIndex and isplay logic
                // above, is what separates a playing row from an idle one.
                if (v.getId()==R.id.rl_user_signsound) {
                    // 101: 正在播放时点击, 100: 开始播放
                    if(holder.nearby_usersignsoundanim.getVisibility()==View.VISIBLE){
                        fastCallBack.callback(101,userBaseInfo,position,0);
                    }else {
                        fastCallBack.callback(100,userBaseInfo,position,0);
                    }
                }
            }
        });
        return  convertView;
    }

    /**
     * Holds the row's child views found at inflation so getView can rebind them without repeated
     * findViewById calls.
     */
    public class ViewHolder
    {
        public ImageView nearby_userheadpic;
        public TextView nearby_usernickname;
        public RelativeLayout nearby_ll_user_sex;
        public TextView nearby_userage;
        public ImageView nearby_usersignsound;
        public ImageView nearby_usersignsoundanim;

        public FrameLayout nearby_fl_signsound;
        public ImageView nearby_usergoldcoin;
        public TextView nearby_userlastlogintime;
        public LinearLayout nearby_item_layout;
        public ImageView nearby_userlevel1;
        public ImageView nearby_userlevel2;
        public TextView nearby_usersigntext;
        public RelativeLayout nearby_user_level;
        public ImageView nearby_iv_user_level1;
        public ImageView nearby_iv_user_level2;
        public TextView nearby_bottom_line;
        public TextView tv_user_goldcoin;
        public TextView tv_signsound;
        public ImageView yourself_photo_point;
        public ImageView user_medal;
        public ImageView user_vip;
        public RelativeLayout rl_user_signsound;
    }

}
