/*
 * Renders a chat conversation from a LinkedList owned by the caller; the list is held by
 * reference, so the caller must call notifyDataSetChanged after changing it. getView reuses rows
 * through Holder, shows a time label when the gap to the previous message is large, and renders
 * type 8 as a centered tip. Other messages are placed left or right depending on whether
 * msgSendType is "send", then bindState and bindContent fill in the status and the content. User
 * actions go out through FastCallBack with the position as an Integer. The adapter tracks
 * mPlayPosition and clears the old message's play flag before asking the caller to play a new one.
 */
package com.obdario.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdario.chat.activity.ChatImagePagerActivity;
import com.obdario.chat.dao.GiftPaser;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.Gift;
import com.obdario.chat.view.face.FaceUtil;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.json.ParseJsonData;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.user.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yueliao.weiling.R;

/**
 * ChatActivity的消息列表: 文字(表情), 图片, 语音, 礼物和提示, 自己的在右边, 对方的在左边。
 * 长按消息回调15, 点击语音回调16(播放)或17(停止), 参数为位置(Integer); 点击图片打开图片浏览。
 */
public class ChatMessageAdapter extends BaseAdapter {

	/** 与上一条相隔超过5分钟时显示时间 */
	private static final long TIME_GAP = 5 * 60 * 1000;
	/** 消息中的链接: <tag url="...">文字</tag> */
	private static final Pattern TAG_PATTERN = Pattern.compile("<tag url=\"(.*?)\">(.*?)</tag>");

	/**
	 * Used for inflating rows, loading strings and starting the image pager.
	 */
	private final Context mContext;
	/**
	 * Shared with the caller; every position passed to a callback indexes into this list.
	 */
	private final LinkedList<ChatMessage> mList;
	/**
	 * Compared against UserConstants.secretaryID to show the official icon, and passed to the
	 * image pager.
	 */
	private final String mFriendId;
	/**
	 * May stay null; the friend's avatar URI is then null and the loader shows the empty-URI
	 * placeholder.
	 */
	private UserInfo mFriendInfo;
	/**
	 * While null, long presses and voice taps do nothing.
	 */
	private FastCallBack mCallBack;
	/** 正在(或最后)播放的语音的位置, -1为没有 */
	private int mPlayPosition = -1;
	/**
	 * One formatter is shared by all rows; it is used only from getView.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	private final DisplayImageOptions mHeadOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header_square)
			.showImageOnFail(R.drawable.ms_common_def_header_square)
			.showImageForEmptyUri(R.drawable.ms_common_def_header_square)
			.cacheInMemory(true).cacheOnDisk(true).build();
	private final DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.ms_common_def_header_square)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public ChatMessageAdapter(Context context, LinkedList<ChatMessage> list, String friendId) {
		mContext = context;
		mList = list;
		mFriendId = friendId;
	}

	public void setAdapterCallBackListener(FastCallBack callBack) {
		mCallBack = callBack;
	}

	public void setFriendInfo(UserInfo friendInfo) {
		mFriendInfo = friendInfo;
	}

	public int getPlayPosition() {
		return mPlayPosition;
	}

	/**
	 * Not range-checked here; the voice click handler checks the range before it dereferences this
	 * value.
	 */
	public void setPlayPosition(int position) {
		mPlayPosition = position;
	}

	/** 语音播放结束: 按各消息的播放标志重画 */
	public void setSoundPlayoutItemStop() {
		// Changes no flags itself; the caller must already have cleared the message's play flag,
		// because rows redraw from isPlayFlag.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_message_item, parent, false);
			h = new Holder();
			h.time = (TextView) convertView.findViewById(R.id.chat_item_time);
			h.tip = (TextView) convertView.findViewById(R.id.chat_item_tip);
			h.row = (LinearLayout) convertView.findViewById(R.id.chat_item_row);
			h.headLeft = (ImageView) convertView.findViewById(R.id.chat_item_head_left);
			h.headRight = (ImageView) convertView.findViewById(R.id.chat_item_head_right);
			h.stateLeft = (TextView) convertView.findViewById(R.id.chat_item_state_left);
			h.stateRight = (TextView) convertView.findViewById(R.id.chat_item_state_right);
			h.bubble = (LinearLayout) convertView.findViewById(R.id.chat_item_bubble);
			h.image = (ImageView) convertView.findViewById(R.id.chat_item_image);
			h.text = (TextView) convertView.findViewById(R.id.chat_item_text);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		final ChatMessage cm = mList.get(position);
		// The first message is compared with 0, so it shows its time whenever its timestamp is
		// more than five minutes after the epoch. For example, a previous message at 10:00:00 and
		// this one at 10:05:01 gives a gap of 301000 > 300000, so the time is shown; a gap of
		// exactly five minutes is not.
		long previous = position > 0 ? mList.get(position - 1).getCreateTime() : 0;
		h.time.setVisibility(cm.getCreateTime() - previous > TIME_GAP ? View.VISIBLE : View.GONE);
		// The text is set even when hidden, so a reused row never carries an older time.
		h.time.setText(mDateFormat.format(new Date(cm.getCreateTime())));

		// A tip returns before the long-press listener is bound; the listener left over from a
		// reused row cannot be reached because the row is hidden.
		if (cm.getCommType() == 8) {
			h.tip.setVisibility(View.VISIBLE);
			showText(h.tip, cm.getBody());
			h.row.setVisibility(View.GONE);
			return convertView;
		}
		h.tip.setVisibility(View.GONE);
		h.row.setVisibility(View.VISIBLE);

		// Only the exact value "send" marks the user's own message; null or any other value is
		// drawn as the friend's.
		boolean self = "send".equals(cm.getMsgSendType());
		h.row.setGravity(self ? Gravity.RIGHT : Gravity.LEFT);
		h.headLeft.setVisibility(self ? View.GONE : View.VISIBLE);
		h.headRight.setVisibility(self ? View.VISIBLE : View.GONE);
		h.bubble.setBackgroundResource(self ? R.drawable.chat_bubble_send : R.drawable.chat_bubble_receive);
		if (self) {
			// This assumes ApplicationBase.userInfo is set whenever own messages are shown.
			ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(), h.headRight, mHeadOptions);
		} else if (UserConstants.secretaryID.contains(mFriendId)) {
			h.headLeft.setImageResource(R.drawable.ms_message_official_icon);
		} else {
			ImageLoader.getInstance().displayImage(mFriendInfo == null ? null : mFriendInfo.getAvatar(), h.headLeft, mHeadOptions);
		}
		bindState(h, cm, self);
		bindContent(h, cm, self, position);

		// A new listener is made on every bind so the captured position matches the message now in
		// this row.
		h.bubble.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mCallBack != null) {
					mCallBack.callback(15, Integer.valueOf(position));
				}
				return true;
			}
		});
		return convertView;
	}

	/** 自己的消息: 发送中/失败在左边; 对方的语音: 下载中/未听在右边 */
	private void bindState(Holder h, ChatMessage cm, boolean self) {
		// An empty string means the label stays hidden.
		String left = "", right = "";
		if (self && cm.getState() == 0) {
			left = mContext.getString(R.string.chat_state_sending);
		} else if (self && cm.getState() == 4) {
			left = mContext.getString(R.string.chat_state_failed);
		} else if (!self && cm.getState() == 11) {
			right = mContext.getString(R.string.chat_state_downloading);
		} else if (!self && cm.getCommType() == 2 && cm.getState() == 5) {
			right = mContext.getString(R.string.chat_state_unplayed);
		}
		h.stateLeft.setText(left);
		h.stateLeft.setVisibility(left.length() > 0 ? View.VISIBLE : View.GONE);
		h.stateRight.setText(right);
		h.stateRight.setVisibility(right.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private void bindContent(Holder h, final ChatMessage cm, boolean self, final int position) {
		// Image, text and click are reset first because rows are reused; otherwise an image row
		// reused for text would keep its picture and its pager click.
		h.image.setVisibility(View.GONE);
		h.text.setVisibility(View.VISIBLE);
		h.bubble.setOnClickListener(null);
		switch (cm.getCommType()) {
		case 1: { // 图片
			h.text.setVisibility(View.GONE);
			h.image.setVisibility(View.VISIBLE);
			// An own message with a local file name loads that file; otherwise the server URL is
			// built from the body.
			String url = self && !StringUtil.stringEmpty(cm.getLocalFileName()) ? "file://" + cm.getLocalFileName()
					: HttpInterfaceUri.downChatImage(cm.getBody());
			ImageLoader.getInstance().displayImage(url, h.image, mImageOptions);
			h.bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pager receives only the friend id and message id, not the URL.
					mContext.startActivity(new Intent(mContext, ChatImagePagerActivity.class)
							.putExtra("friendId", mFriendId).putExtra("msgID", cm.getMsgID()));
				}
			});
			break;
		}
		case 2: { // 语音, fileLength为毫秒
			// Milliseconds are rounded up to whole seconds, with a minimum of 1. For example, 1001
			// ms gives (1001+999)/1000 = 2, 3000 gives 3, and 0 gives 0, raised to 1.
			int seconds = (int) Math.max(1, (cm.getFileLength() + 999) / 1000);
			h.text.setText(mContext.getString(cm.isPlayFlag() ? R.string.chat_voice_playing : R.string.chat_voice_length, seconds));
			h.bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap is ignored until the voice has a local file, that is, until it is
					// downloaded.
					if (mCallBack == null || StringUtil.stringEmpty(cm.getLocalFileName())) {
						return;
					}
					// A playing message requests stop (17); the flag is not cleared here, so the
					// caller has to clear it.
					if (cm.isPlayFlag()) {
						mCallBack.callback(17, Integer.valueOf(position));
					} else {
						// The range check guards against a saved position that no longer fits a
						// shrunken list.
						if (mPlayPosition >= 0 && mPlayPosition < mList.size()) {
							mList.get(mPlayPosition).setPlayFlag(false);
						}
						// The position is stored before the callback so the caller can already
						// read it through getPlayPosition.
						mPlayPosition = position;
						mCallBack.callback(16, Integer.valueOf(position));
					}
				}
			});
			break;
		}
		case 3: // 通话记录
			h.text.setText(R.string.chat_call_record);
			break;
		case 6: { // 礼物, fileLength为数量
			// When the body does not parse into a Gift, no gift image or text is bound.
			Gift gift = GiftPaser.paserToGift(cm.getBody());
			if (gift != null) {
				h.image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(gift.getImage(), h.image, mImageOptions);
				h.text.setText(mContext.getString(self ? R.string.chat_gift_send : R.string.chat_gift_receive,
						gift.getName(), (int) cm.getFileLength()));
			}
			break;
		}
		// Text and any other types go through showText, which handles faces and link tags.
		default:
			showText(h.text, cm.getBody());
			break;
		}
	}

	/** 文字和表情; <tag>链接可点, 由 ParseJsonData 打开对应界面 */
	private void showText(TextView view, String body) {
		// A null body is shown as empty text.
		String text = body == null ? "" : body;
		SpannableStringBuilder builder = new SpannableStringBuilder();
		Matcher m = TAG_PATTERN.matcher(text);
		int last = 0;
		// Plain text between tags goes through face conversion, and each tag's inner text becomes
		// a clickable span holding its url. For example, hi <tag url="u">go</tag>! gives "hi " as
		// face text, "go" as a link opening u, and "!" as face text.
		while (m.find()) {
			builder.append(FaceUtil.getDefaultFaceString(text.substring(last, m.start()), false));
			final String url = m.group(1);
			// The start is taken from the builder, not from m.start(), because face conversion can
			// change the length of the preceding text.
			int start = builder.length();
			builder.append(m.group(2));
			builder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					ParseJsonData.parseWebViewTag(url, mContext);
				}
			}, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			last = m.end();
		}
		builder.append(FaceUtil.getDefaultFaceString(text.substring(last), false));
		view.setText(builder);
		// Any match moves last past the tag, so last > 0 means at least one link exists; rows
		// without links get no movement method.
		view.setMovementMethod(last > 0 ? LinkMovementMethod.getInstance() : null);
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class Holder {
		TextView time, tip, stateLeft, stateRight, text;
		LinearLayout row, bubble;
		ImageView headLeft, headRight, image;
	}
}
