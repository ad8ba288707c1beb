/*
 * Displays the people who sent gifts on a post, binding each CommentsInfo to a recycled row with
 * avatar, nickname, verification and VIP badges, gift name, gift image and a heat value. Rows are
 * read by position from a list that the constructor or resetData copies in, and the row at
 * position 0 gets an extra tag image. Taps are forwarded to the FastCallBack with a code (1
 * avatar, 2 gift image) and the row's item; the adapter handles none of them itself.
 */
package com.obdario.dynamic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.common.display.CircleBitmapDisplayer;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.Function;
import com.obdario.common.util.StringUtil;
import com.obdario.dynamic.entity.CommentsInfo;
import com.obdario.more.entity.VipImage;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 礼物列表适配器
 */
public class DynamicGuestListAdapter extends BaseAdapter{

    private Context context;
    private DisplayImageOptions userRoundOptions = null;
    private DisplayImageOptions userRoundOptions2 = null;
    private DisplayImageOptions userRoundOptions3 = null;
    /**
     * Replaced with a new list in the constructor, so it is never null after construction;
     * resetData refills this same object.
     */
    private LinkedList<CommentsInfo> data = null;
    FastCallBack fastCallBack;
    public int selectIndex = -1;
    private Map<String, VipImage> vipImgMap = null;

    /**
     * Returns the live list, not a copy; changes made through it need notifyDataSetChanged to
     * show.
     */
    public List<CommentsInfo> getData() {
        return data;
    }

    /**
     * 刷新整个adapter。
     */
    public void resetData(LinkedList<CommentsInfo> newData) {
        // An empty or null newData leaves the adapter with no rows; the list object itself is
        // kept.
        if (data == null) {
            data = new LinkedList<CommentsInfo>();
        } else if (data.size() > 0) {
            data.clear();
        }
        if (newData != null) {
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    public DynamicGuestListAdapter(Context context, LinkedList<CommentsInfo> list, FastCallBack back) {
        this.context = context;
        data = new LinkedList<CommentsInfo>();
        if (list != null) {
            data.addAll(list);
        }
        vipImgMap = new ParseServerInfo().parseVipImageMap();
        fastCallBack = back;
        // Avatar options using CircleBitmapDisplayer, with the default header while loading or on
        // failure; the empty-avatar branch in getView sets the square default instead.
        userRoundOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ms_common_def_header)
        .showImageOnFail(R.drawable.ms_common_def_header)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .displayer(new CircleBitmapDisplayer())
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
        // VIP badge options, cached and scaled exactly, with no placeholder.
        userRoundOptions2 = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
        // Gift image options, showing the gift drawable while loading or on failure.
        userRoundOptions3 = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ms_chat_open_gift)
        .showImageOnFail(R.drawable.ms_chat_open_gift)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CommentsInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are looked up only for a newly inflated row; a recycled row gets its holder
        // back from the tag, so every view below is reset on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_dynamic_detail_guestlist_item, null);
            viewHolder.comments_userhead_vip = (ImageView) convertView.findViewById(R.id.comments_head_vip);
            viewHolder.comments_userheadpic = (ImageView) convertView.findViewById(R.id.comments_head);
            viewHolder.comments_usernickname = (TextView) convertView.findViewById(R.id.comments_name);
            viewHolder.comments_auth = (ImageView) convertView.findViewById(R.id.comments_auth);
            viewHolder.comments_level = (ImageView) convertView.findViewById(R.id.comments_leave);
            viewHolder.comments_giftname = (TextView) convertView.findViewById(R.id.comments_giftname);
            viewHolder.comments_gift = (ImageView)convertView.findViewById(R.id.comments_gift);
            viewHolder.comments_heat = (TextView) convertView.findViewById(R.id.comments_heat);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CommentsInfo item = getItem(position);
        if (item != null) {
            // Only position 0 shows the tag image; the else branch is needed because a view used
            // for the first row may be recycled further down.
            if(position == 0) {
                viewHolder.comments_userhead_vip.setVisibility(View.VISIBLE);
            } else {
                viewHolder.comments_userhead_vip.setVisibility(View.GONE);
            }

            if (!StringUtil.stringEmpty(item.avatar)) {
                ImageLoader.getInstance().displayImage(item.avatar, viewHolder.comments_userheadpic, userRoundOptions);
            } else {
                // Cancels any pending load so an earlier item's avatar cannot overwrite the
                // default on this recycled view.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.comments_userheadpic);
                viewHolder.comments_userheadpic.setImageResource(R.drawable.ms_common_def_header_square);
            }
            viewHolder.comments_userheadpic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (fastCallBack != null) {
                        fastCallBack.callback(1, item);
                    }
                }
            });

            viewHolder.comments_usernickname.setText(item.nickname);
            // Only the value "1" marks a verified user.
            if (item.avatar_verify.equals("1")) {
                viewHolder.comments_auth.setVisibility(View.VISIBLE);
                viewHolder.comments_auth.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
            } else {
                viewHolder.comments_auth.setVisibility(View.GONE);
            }
            //头衔
            if (!StringUtil.stringEmpty(item.getVip_level()) && !item.getVip_level().equals("0")
                    && vipImgMap != null
                    && vipImgMap.get(item.getVip_level())!= null &&!StringUtil.stringEmpty(vipImgMap.get(item.getVip_level()).getImg_list())) {
                // Same badge rule as the comments list: a non-empty level other than "0" with a
                // map entry that has an image URL. In the else branch the image is cleared as well
                // as hidden, and the name falls back to black.
                viewHolder.comments_level.setVisibility(View.VISIBLE);
                viewHolder.comments_usernickname.setTextColor(Color.RED);
                ImageLoader.getInstance().displayImage(vipImgMap.get(item.vip_level).getImg_list(), viewHolder.comments_level, userRoundOptions2);
            } else {
                viewHolder.comments_level.setImageBitmap(null);
                viewHolder.comments_level.setVisibility(View.GONE);
                viewHolder.comments_usernickname.setTextColor(Color.BLACK);
            }

            //礼物
            if (StringUtil.stringNotEmpty(item.giftname)) {
                // Shown as "赠送:" followed by the gift name, and hidden when there is no name.
                viewHolder.comments_giftname.setVisibility(View.VISIBLE);
                viewHolder.comments_giftname.setText("赠送:" + item.giftname);
            } else {
                viewHolder.comments_giftname.setVisibility(View.GONE);
            }
            //热点
            viewHolder.comments_heat.setText(Function.getResourcesString(R.string.dynampic_comments_heat, item.hot));
            //礼物网络图片
            if (StringUtil.stringNotEmpty(item.gifturl)) {
                // Loads the gift image from its URL; a tap on it reports code 2 with this item.
                ImageLoader.getInstance().displayImage(item.gifturl, viewHolder.comments_gift, userRoundOptions3);
                viewHolder.comments_gift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (fastCallBack != null) {
                            fastCallBack.callback(2, item);
                        }

                    }
                });
            } else {
                // With no gift URL the pending load is cancelled, the image cleared and the
                // listener removed, so a recycled row neither shows nor reports another item's
                // gift.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.comments_gift);
                viewHolder.comments_gift.setImageDrawable(null);
                viewHolder.comments_gift.setOnClickListener(null);
            }
        }

        return convertView;
    }

    /**
     * Holds child views found once at inflation and stored as the row's tag, so a rebind needs no
     * lookups.
     */
    public class ViewHolder {
        public ImageView comments_userhead_vip;//送礼物的第一人添加标签
        public ImageView comments_userheadpic;
        public TextView comments_usernickname;
        public ImageView comments_auth;
        public ImageView comments_level;
        public TextView comments_giftname;
        public TextView comments_heat;
        public ImageView comments_gift;
    }


}
