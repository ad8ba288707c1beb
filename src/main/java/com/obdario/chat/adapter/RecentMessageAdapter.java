package com.obdario.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.GiftPaser;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.Gift;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.json.ParseJsonData;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.more.entity.VipImage;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.weihua.tools.SharePreferenceHelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yueliao.weiling.R;

public class RecentMessageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;

	private LinkedList<RecentMessage> mItemList;
	private SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat sdf3 = new SimpleDateFormat("MM-dd");
	private DisplayImageOptions userRoundOptions = null;
	private DisplayImageOptions userRoundOptions2 = null;
    private Map<String,VipImage> vipImgMap = null;
    private UserBiz biz = null;
	
	/**
	 * The list is kept by reference, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	public RecentMessageAdapter(Context context, LinkedList<RecentMessage> itemList) {
		mContext = context;
		mItemList = itemList;
		biz = new UserBiz();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		userRoundOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(ApplicationBase.ctx, 7)))
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		userRoundOptions2 = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		ParseServerInfo parseServerInfo = new ParseServerInfo();
        vipImgMap = parseServerInfo.parseVipImageMap();
		int w = DensityUtil.dip2px(context, 55);
        int h = DensityUtil.dip2px(context, 55);
        ImageSize imageSize = new ImageSize(w,h);
        medal = parseServerInfo.parseMedialMap();
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return mItemList != null ? mItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItemList != null ? mItemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private Map<String,String> medal = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chat_recent_message_item, null,false);
			holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			holder.tv_unread_num = (TextView) convertView.findViewById(R.id.tv_unread_num);
			holder.tv_show_name = (TextView) convertView.findViewById(R.id.tv_show_name);
			holder.tv_show_desc = (TextView) convertView.findViewById(R.id.tv_show_desc);
			holder.tv_datetime = (TextView) convertView.findViewById(R.id.tv_datetime);
			holder.tv_show_flag = (TextView) convertView.findViewById(R.id.tv_show_flag);
			holder.tv_vip_img = (ImageView) convertView.findViewById(R.id.tv_vip_img);
			holder.user_head = (ImageView) convertView.findViewById(R.id.user_head);
			holder.medal_img = (ImageView) convertView.findViewById(R.id.medal_img);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		RecentMessage recentMessage = mItemList.get(position);
		// Rows are recycled, so the VIP icon is hidden first and only shown again when the checks
		// below pass.
		holder.tv_vip_img.setVisibility(View.GONE);
		if (null != recentMessage.getUserInfo()) {
		    UserInfo userInfo = biz.selectUserInfo(recentMessage.getUserInfo().getUserid() + "");
            if (!StringUtil.stringEmpty(userInfo.getAvatar())) {
                holder.iv_header.setTag(userInfo.getAvatar());
                ImageLoader.getInstance().displayImage(userInfo.getAvatar(), holder.iv_header, userRoundOptions);
            } else {
                holder.iv_header.setTag("");
                holder.iv_header.setImageResource(R.drawable.ms_common_def_header_square);
            }
		    
		    // The VIP icon and red name need a level that is neither empty nor "0", plus a map
		    // entry for that level with a non-empty image list. Otherwise the icon is cleared and
		    // the name is black.
		    if (!StringUtil.stringEmpty(userInfo.getVip_level()) 
		            && !userInfo.getVip_level().equals("0") 
		            && null != vipImgMap 
		            && null != vipImgMap.get(userInfo.getVip_level()) 
		            && StringUtil.stringNotEmpty(vipImgMap.get(userInfo.getVip_level()).getImg_list())) {
                holder.tv_vip_img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(vipImgMap.get(userInfo.getVip_level()).getImg_list(), holder.tv_vip_img, userRoundOptions2);
                holder.tv_show_name.setTextColor(Color.RED);
            } else {
                holder.tv_vip_img.setImageBitmap(null);
                holder.tv_vip_img.setVisibility(View.GONE);
                holder.tv_show_name.setTextColor(Color.BLACK);
            }
		    
		    boolean isMedia = medal!=null;
		    isMedia = isMedia && (medal.size()>0);
            // Only the first medal id is shown, and only when the medal map has entries and the
            // user holds at least one medal.
            if(isMedia && null != userInfo.getMedal_id() && userInfo.getMedal_id().size() > 0){
                String medalUrl = medal.get(userInfo.getMedal_id().get(0));
                holder.medal_img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(medalUrl,holder.medal_img,userRoundOptions2);
            }else{
                holder.medal_img.setVisibility(View.GONE);
                holder.medal_img.setImageBitmap(null);
            }
            // Only "1" shows the verified badge; every other value hides it.
            if("0".equals(userInfo.getAvatar_verify())){
                holder.user_head.setVisibility(View.GONE);
            }else if ("1".equals(userInfo.getAvatar_verify())){
                holder.user_head.setVisibility(View.VISIBLE);
                holder.user_head.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
            }else{
                holder.user_head.setVisibility(View.GONE);
            }
		} else {
            holder.iv_header.setTag("");
            holder.iv_header.setImageResource(R.drawable.ms_common_def_header_square);
		}
		
		holder.tv_show_name.setText(recentMessage.getShowName());
        // Runs after the per-user block so that official accounts always get the official badge
        // and name colour. This overrides the VIP colour and the verification badge set above.
        if (UserConstants.secretaryID.contains(recentMessage.getUserid())) {
            holder.user_head.setVisibility(View.VISIBLE);
            holder.tv_show_name.setTextColor(Color.parseColor("#f74c31"));
            holder.user_head.setBackgroundResource(R.drawable.ms_message_official_icon);
		}
		
		String des = "";
		
		// commType selects the preview text. Type 0 is plain text, with tags stripped for official
		// accounts. Type 3 is a call, labelled by its state code, with unknown states giving an
		// empty string. Unlisted types have their tags stripped.
		if (recentMessage.getCommType() == 0) {
            if (UserConstants.secretaryID.contains(recentMessage.getUserid())) {
                des = transfer(recentMessage.getMessage());
            } else {
                des = recentMessage.getMessage();
            }
		}else if (recentMessage.getCommType() == 1) {
			des = "[图片]";
		}else if (recentMessage.getCommType() == 9) {
			des = "[私照]";
		}else if (recentMessage.getCommType() == 2) {
			des = "[语音]";
		}else if (recentMessage.getCommType() == 10) {
            des = "[小视频]";
        }else if (recentMessage.getCommType() == 3) {
			if (recentMessage.getState() == 15) {
				des = "[拒绝通话]";
			}else if (recentMessage.getState() == 16) {
				des = "[嗨聊"+ recentMessage.getMessage()+"]";
			}else if (recentMessage.getState() == 12) {
				des = "[未接通话]";
			}else if (recentMessage.getState() == 13) {
				des = "[取消呼叫]";
			}else if (recentMessage.getState() == 14) {
				des = "[已接通]";
			}else if (recentMessage.getState() == 17) {
				des = "[对方未接]";
			}else if (recentMessage.getState() == 18) {
                des = "[对方正忙]";
            }else {
				des = "";
			}
		}else if (recentMessage.getCommType() == 5) {
			// The message body holds the flower count. Below 3 is orange, 3 or 4 is red, and 5 or
			// more is gold, so "4" shows red. If the stored message is not found, des stays empty.
			int number = StringUtil.cInt(recentMessage.getMessage());
			ChatMessageDao cmd = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
			ChatMessage cm = cmd.getChatMessageByMsgID(recentMessage.getMsgID());
			if (null != cm) {
				if (cm.getFromUserid().equals(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"))) {
					if (number < 3) {
						des = "[送出了橙花]";
					}else if (number == 3 || number == 4) {
						des = "[送出了红花]";
					}else {
						des = "[送出了金花]";
					}
				}else {
					if (number < 3) {
						des = "[送了你橙花]";
					}else if (number == 3 || number == 4) {
						des = "[送了你红花]";
					}else {
						des = "[送了你金花]";
					}
				}
			}
		}else if (recentMessage.getCommType() == 6) {
			ChatMessageDao cmd = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
			ChatMessage cm = cmd.getChatMessageByMsgID(recentMessage.getMsgID());
			// Only the sender sees the gift name; the receiver gets a generic label.
			if (null != cm) {
				if (cm.getFromUserid().equals(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"))) {
					Gift gift = GiftPaser.paserToGift(cm.getBody());
					des = "送出了[" + gift.getName() + "]";
				}else {
					des = "[对方发来礼物]";
				}
			}
		}else if (recentMessage.getCommType() == 11) {
        	des = new ParseServerInfo().parseQuestion(recentMessage.getMessage()).getQuestion().getQcontent();
        } else if (recentMessage.getCommType() == 12) {
            des = new ParseJsonData().parserActivityInfo(recentMessage.getMessage()).getTitle();
        } else {
			des = transfer(recentMessage.getMessage());
		}

		// A distance of exactly -1.0 blanks the description, whatever the message type.
		if(-1.0 == recentMessage.getDistance()){
			des = "";
		}
		
		// Call entries never show a delivery flag. Otherwise state 1 is read, 0 delivered, 3
		// failed, 4 draft (red prefix), and -1 shows an unplayed gift in red.
		holder.tv_show_desc.setTextColor(Color.parseColor("#888888"));
		if(recentMessage.getCommType() == 3){
			holder.tv_show_flag.setVisibility(View.GONE);
			holder.tv_show_desc.setText(des);
		}else{
			if (recentMessage.getState() == 1) {
				holder.tv_show_flag.setVisibility(View.VISIBLE);
				holder.tv_show_flag.setBackgroundResource(R.drawable.ms_read_bg);
	            holder.tv_show_flag.setText("已读");
	            holder.tv_show_desc.setText(des);
			}else if (recentMessage.getState() == 0) {
				holder.tv_show_flag.setVisibility(View.VISIBLE);
				holder.tv_show_flag.setBackgroundResource(R.drawable.ms_ltq_sd);
	            holder.tv_show_flag.setText("送达");
	            holder.tv_show_desc.setText(des);
			}else if (recentMessage.getState() == 3) {
				holder.tv_show_flag.setVisibility(View.VISIBLE);
				holder.tv_show_flag.setBackgroundResource(R.drawable.ms_ltq_cf);
	            holder.tv_show_flag.setText("失败");
	            holder.tv_show_desc.setText(des);
			}else if (recentMessage.getState() == 4) {
				holder.tv_show_flag.setVisibility(View.GONE);
				holder.tv_show_desc.setText(Html.fromHtml("<font color='#ff0000'>[草稿]</font>"+TextUtils.htmlEncode(des)));
			} else if (recentMessage.getState() == -1) {
				holder.tv_show_flag.setVisibility(View.GONE);
				holder.tv_show_desc.setText(des);
				
				//播放状态或者发送中的状态为灰色
				
				ChatMessage cm = ChatMessageDao.getInstance(ApplicationBase.userLoginInfo.getUserid()).getChatMessageByMsgID(recentMessage.getMsgID());
				
				if (recentMessage.getCommType()==6&&cm!=null&&"unplay".equals(cm.getLocalFileName())) {
					holder.tv_show_desc.setTextColor(Color.parseColor("#b71414"));
				}else {
					holder.tv_show_desc.setTextColor(Color.parseColor("#888888"));
				}
				
			
			}else {
				holder.tv_show_flag.setVisibility(View.GONE);
				holder.tv_show_desc.setText(des);
			}	
		}
		
		// Counts 1-9 use the small badge and 10 or more the wide one. Anything over 99 reads
		// "99+", so 150 shows "99+".
		if(recentMessage.getNewNum() > 0 ){
		    holder.tv_unread_num.setVisibility(View.VISIBLE);
		    
            if (recentMessage.getNewNum() >= 1 && recentMessage.getNewNum() <= 9) {
                holder.tv_unread_num.setBackgroundResource(R.drawable.ms_red_bg_bai1);
            } else if (recentMessage.getNewNum() >= 10 && recentMessage.getNewNum() <= 99) {
                holder.tv_unread_num.setBackgroundResource(R.drawable.ms_red_bg_bai);
            } else if (recentMessage.getNewNum() > 99) {
                holder.tv_unread_num.setBackgroundResource(R.drawable.ms_red_bg_bai);
            }
			holder.tv_unread_num.setText(recentMessage.getNewNum() > 99 ? "99+":recentMessage.getNewNum()+"");
		}else{
			holder.tv_unread_num.setVisibility(View.GONE);
		}
		// Only the month and day are compared, never the year. Same day shows HH:mm, a one-day gap
		// shows "昨天", and anything else shows MM-dd. For example, Mar 4 seen on Mar 5 shows "昨天",
		// but Feb 28 seen on Mar 1 shows "02-28".
		if(recentMessage.getCreateTime() > 0){
			Date d1 = new Date(System.currentTimeMillis());
			Date d2 = new Date(recentMessage.getCreateTime());
			if(d1.getMonth() == d2.getMonth() && (d1.getDate()-d2.getDate())<=0){
				holder.tv_datetime.setText(""+sdf2.format(d2));
			}else if(d1.getMonth() == d2.getMonth() && (d1.getDate()-d2.getDate()) == 1){
				holder.tv_datetime.setText("昨天");
			}else if(d1.getMonth() == d2.getMonth() && (d1.getDate()-d2.getDate()) == 2){
				holder.tv_datetime.setText(sdf3.format(d2));
			}else{
				holder.tv_datetime.setText(sdf3.format(d2));
			}
		}else{
			holder.tv_datetime.setText("");
		}
		
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_header;
		TextView tv_unread_num;
		TextView tv_show_flag;
		TextView tv_show_name;
		TextView tv_show_desc;
		TextView tv_datetime;
		ImageView tv_vip_img;
		ImageView user_head;
		ImageView medal_img;
	}
	
	/***
	 *	将<tag...>aaa</tag>全部转化为aaa
	 */
	
	public static String transfer(String str){
		String str1 = str;
		String pa1 = "<tag(.*?)>(.*?)</tag>";
		Pattern p = Pattern.compile(pa1);
		Matcher m1 = p.matcher(str1);
		
		List<String> s1 =new ArrayList<String>();
		List<String> s2 = new ArrayList<String>();
		
		while (m1.find()) {
			s1.add(m1.group(0));
			s2.add(m1.group(2));
		}
		
		for (int k = 0;k < s1.size();k++) {
			str1 = str1.replace(s1.get(k), s2.get(k));
		}
		
		return str1;
		
	}

}
