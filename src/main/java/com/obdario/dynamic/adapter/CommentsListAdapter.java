/*
 * Displays a post's comments in a list view, binding each CommentsInfo to a recycled row with
 * avatar, nickname, verification and VIP badges, time, a delete button and the body text. Rows are
 * read by position from a list that the constructor or resetData copies in. Taps are not handled
 * here: each one goes to the FastCallBack with a code (0 row, 1 avatar, 2 replied-to nickname, 3
 * delete) and the row's item. The current user's id is read once at construction and, together
 * with the post owner's id, decides whether a row offers delete.
 */
package com.obdario.dynamic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.display.CircleBitmapDisplayer;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.Function;
import com.obdario.common.util.StringUtil;
import com.obdario.common.util.TextViewContextListener;
import com.obdario.control.init.ApplicationBase;
import com.obdario.dynamic.entity.CommentsInfo;
import com.obdario.more.entity.VipImage;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.weihua.tools.SharePreferenceHelp;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 评论列表适配器
 */
public class CommentsListAdapter extends BaseAdapter {

    private Context context;
    private DisplayImageOptions userRoundOptions = null;
    private DisplayImageOptions userRoundOptions2 = null;
    /**
     * The adapter's own list that rows are drawn from; callers' lists are copied into it element
     * by element, so later changes to those lists do not reach the adapter.
     */
    private LinkedList<CommentsInfo> data = new LinkedList<CommentsInfo>();
    /**
     * Maps a VIP level string to its badge image; it is loaded once in the constructor and may be
     * null, which getView treats as no badges at all.
     */
    private Map<String, VipImage> vipImgMap = null;
    /**
     * Id of the signed-in user, assigned only in the constructor, so a change of account is not
     * seen by an adapter that already exists.
     */
    private String m_my_userid;
    /**
     * Owner of the post whose comments are listed; when it equals the current user, every row gets
     * a delete button.
     */
    private String m_blog_userid;
    private FastCallBack fastCallBack;


    /**
     * Returns the live internal list, not a copy; after changing it, notifyDataSetChanged must be
     * called for the list to redraw.
     */
    public List<CommentsInfo> getData() {
        return data;
    }

    /**
     * 刷新整个adapter。
     */
    public void resetData(LinkedList<CommentsInfo> newData) {
        // Empties and refills the same list object instead of replacing it, so a list obtained
        // earlier from getData stays in step; a null newData leaves the adapter empty.
        if (data == null) {
            data = new LinkedList<CommentsInfo>();
        } else if (data.size() > 0) {
            data.clear();
        }
        if (newData != null) {
            if (newData.size() > 0) {
                data.addAll(newData);
            } else {
                data.clear();
            }
        }
        notifyDataSetChanged();
    }

    public CommentsListAdapter(Context context, String blog_userid, LinkedList<CommentsInfo> data_temp, FastCallBack back) {
        this.context = context;
        m_blog_userid = blog_userid;
        // Read once here; getView compares it with each commenter's id and with the post owner's
        // id.
        m_my_userid = SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid");
        data = new LinkedList<CommentsInfo>();
        if (data_temp != null) {
            data.addAll(data_temp);
        }
        fastCallBack = back;
        // Avatar options: square default header while loading and on failure, cached in memory and
        // on disk. Of the two displayer calls the builder keeps the last, so avatars are drawn
        // with corners rounded by 7 dp converted to pixels.
        userRoundOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ms_common_def_header_square)
                .showImageOnFail(R.drawable.ms_common_def_header_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new CircleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(ApplicationBase.ctx,7.0F)))
                .build();
        // VIP badge options: cached and scaled exactly, with no placeholder, so the badge stays
        // empty until its image arrives.
        userRoundOptions2 = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        vipImgMap = new ParseServerInfo().parseVipImageMap();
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
        // The position doubles as the id, so ids follow list order and change after resetData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are looked up only when a new row is inflated; a recycled row gets its
        // holder back from the tag, so each branch below must reset whatever an earlier item set
        // on these views.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_comments_list_item, null);
            viewHolder.comments_ll = (RelativeLayout) convertView.findViewById(R.id.comments_ll);
            viewHolder.comments_userheadpic = (ImageView) convertView.findViewById(R.id.comments_head);
            viewHolder.comments_usernickname = (TextView) convertView.findViewById(R.id.comments_name);
            viewHolder.comments_auth = (ImageView) convertView.findViewById(R.id.comments_auth);
            viewHolder.comments_level = (ImageView) convertView.findViewById(R.id.comments_level);
            viewHolder.comments_time = (TextView) convertView.findViewById(R.id.comments_time);
            viewHolder.comments_del = (TextView) convertView.findViewById(R.id.comments_del);
            viewHolder.comments_content = (TextView) convertView.findViewById(R.id.comments_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CommentsInfo item = getItem(position);
        if (item != null) {

            if (!StringUtil.stringEmpty(item.getAvatar())) {
                ImageLoader.getInstance().displayImage(item.getAvatar(), viewHolder.comments_userheadpic, userRoundOptions);
            } else {
                // Cancels any load still pending on this recycled view; otherwise an earlier
                // item's avatar could arrive later and replace the default header.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.comments_userheadpic);
                viewHolder.comments_userheadpic.setImageDrawable(null);
                viewHolder.comments_userheadpic.setBackgroundResource(R.drawable.ms_common_def_header_square);
            }
            // Listeners are set again on every bind so each closure holds this row's item, not the
            // item the view showed before.
            viewHolder.comments_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (fastCallBack != null) {
                        fastCallBack.callback(0, item);
                    }
                }
            });
            viewHolder.comments_userheadpic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (fastCallBack != null) {
                        fastCallBack.callback(1, item);
                    }
                }
            });
            viewHolder.comments_usernickname.setText(item.getNickname());
            // Only the value "1" marks a verified user; any other value hides the badge.
            if (item.getAvatar_verify().equals("1")) {
                viewHolder.comments_auth.setVisibility(View.VISIBLE);
                viewHolder.comments_auth.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
            } else {
                viewHolder.comments_auth.setVisibility(View.GONE);
            }
            //头衔
            if (!StringUtil.stringEmpty(item.getVip_level()) && !item.getVip_level().equals("0")
                    && vipImgMap != null
                    && vipImgMap.get(item.vip_level) != null  && StringUtil.stringNotEmpty(vipImgMap.get(item.vip_level).getImg_list())) {
                // The badge shows only when the level is non-empty, not "0", and the map holds an
                // entry with a non-empty image URL. For example, level "3" with no entry in the
                // map takes the else branch, and the name gets the normal color.
                viewHolder.comments_level.setVisibility(View.VISIBLE);
                viewHolder.comments_usernickname.setTextColor(Color.RED);
                ImageLoader.getInstance().displayImage(vipImgMap.get(item.vip_level).getImg_list(), viewHolder.comments_level, userRoundOptions2);
            } else {
                viewHolder.comments_level.setVisibility(View.GONE);
                viewHolder.comments_usernickname.setTextColor(Function.getResourcesColor(R.color.comment_special_color));
            }
            viewHolder.comments_time.setText(item.dateline);

            // Delete shows when the comment is the current user's own, or when the current user
            // owns the post, in which case every comment on it can be removed. Both checks require
            // non-empty ids, so two empty ids never grant delete.
            if ((StringUtil.stringNotEmpty(item.userid) && item.userid.equals(m_my_userid))
                    || (StringUtil.stringNotEmpty(m_my_userid) && StringUtil.stringNotEmpty(m_blog_userid) && m_my_userid.equals(m_blog_userid))) {//自己可以删除自己的，删除别人的发布的动态内容
                viewHolder.comments_del.setVisibility(View.VISIBLE);
                viewHolder.comments_del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (fastCallBack != null) {
                            fastCallBack.callback(3, item);
                        }
                    }
                });
            } else {
                viewHolder.comments_del.setVisibility(View.GONE);
            }

            // A reply is built in order: the text is set to "回复", then "@nickname:" and the body
            // are appended to it.
            if (StringUtil.stringNotEmpty(item.replyto_userid) && StringUtil.stringNotEmpty(item.replyto_nickname)) {
                viewHolder.comments_content.setText("回复");
                SpannableString content = new SpannableString("@"
                        .concat(item.replyto_nickname).concat(":"));
                TextViewContextListener.TextClickable replyto = new TextViewContextListener.TextClickable(fastCallBack, item, 2,
                        R.color.comment_special_color);
                // The clickable span stops one character short of the end, so the colon is not
                // tappable: "@Amy:" has length 5 and the span covers 0 to 4, "@Amy". A tap on it
                // reaches the callback with code 2.
                content.setSpan(replyto, 0, content.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.comments_content.append(content);
                viewHolder.comments_content.append(item.content);
                // Without LinkMovementMethod the TextView would not pass touches on to the
                // clickable span.
                viewHolder.comments_content.setMovementMethod(LinkMovementMethod
                        .getInstance());
            } else {
                viewHolder.comments_content.setText(item.content);
            }
        }

        return convertView;
    }

    /**
     * Holds child views found once at inflation and stored as the row's tag, so a rebind needs no
     * findViewById.
     */
    public class ViewHolder {
        public RelativeLayout comments_ll;
        public ImageView comments_userheadpic;
        public TextView comments_usernickname;
        public ImageView comments_auth;
        public ImageView comments_level;
        public TextView comments_time;
        public TextView comments_del;
        public TextView comments_content;
    }


}
