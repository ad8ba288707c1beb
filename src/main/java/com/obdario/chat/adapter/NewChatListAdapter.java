/*
 * Adapter for NewChatActivity's message list. setData swaps in a new LinkedList, and the
 * overridden notifyDataSetChanged recomputes each message's showDate before the list redraws.
 * getView resets every optional view of a reused row, then chooses alignment, bubble and avatar,
 * binds content by commType, adds the send status for own messages, and routes clicks and long
 * presses through ILayoutCallback.doUIAction. Voice playback state is shared with the activity
 * through the public fields playPosition, curRoundProgressBar, mDrawWaverView and needLockMessage,
 * and through PlayListener. A pre-draw listener scales each row's foldView2 with EffectScaleCenter
 * according to the row's vertical center.
 */
package com.obdario.chat.adapter;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdario.chat.activity.NewChatActivity;
import com.obdario.chat.dao.GiftPaser;
import com.obdario.chat.effect.EffectScaleCenter;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.Gift;
import com.obdario.chat.view.RoundProgressBar;
import com.obdario.chat.view.face.FaceUtil;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.json.ParseJsonData;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.StringUtil;
import com.obdario.common.util.emoji.ParseEmojiMsgUtil;
import com.obdario.common.view.DrawWaverView;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.entity.QuestionMessageEntity;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.user.model.UserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yueliao.weiling.R;

/**
 * 新聊天界面的消息列表。每行一条消息: 日期(跨天时显示), 头像, 气泡(文字/图片/语音/通话记录/鲜花/礼物/提示/真心话), 状态。
 * 点击、长按、送花等操作通过 ILayoutCallback.doUIAction 交给 NewChatActivity:
 * 1 点击气泡(linearlayout, item), 2 送花(sendFlowerCallMsgId, flowerNumber), 3 点送花按钮的声音,
 * 6 重发(chatMessage), 7 播放鲜花下落(num), 8 长按(position), 9 查看阅后即焚图片(item), 12 选真心话答案(item, answer)。
 */
public class NewChatListAdapter extends BaseAdapter {

	/** 连续点送花按钮, 停下这么久之后才把花送出 */
	private static final long SEND_FLOWER_DELAY = 1500;

	/**
	 * matches() is used with this pattern, so the whole body must be one "[/name]" token without
	 * brackets inside the name. For example, "[/smile]" yields "smile", but "hi [/smile]" does not
	 * match.
	 */
	private static final Pattern BIG_FACE_PATTERN = Pattern.compile("\\[/([^\\[\\]]+)\\]");
	/**
	 * Both groups are lazy, so several tags in one body match one by one instead of as a single
	 * long span.
	 */
	private static final Pattern TAG_PATTERN = Pattern.compile("<tag url=\"(.*?)\">(.*?)</tag>");

	/** 正在播放的语音在 getData() 中的位置, -1 为没有 */
	public int playPosition = -1;
	/** 需要解锁才能收听的语音消息id(没有解锁配置的对象发来的); 点击时请求解锁, 自动连播时跳过它们 */
	public Collection<String> needLockMessage = new HashSet<String>();
	/**
	 * While null, a voice tap only sends action 1 and nothing plays.
	 */
	public PlayListener playListener;
	/** 正在播放的语音的进度圈和波形 */
	public RoundProgressBar curRoundProgressBar;
	/**
	 * Set when a voice bubble is tapped and when the playing row is rebound, so the animation
	 * follows the current view of that message.
	 */
	public DrawWaverView mDrawWaverView;
	/** 列表滚动中(由 EffectHelper 设置) */
	public boolean scrolling = false;

	/**
	 * Typed as the activity because the adapter reads its state (match mode, userMsgConfig) and
	 * calls showMsgUnlockDialog.
	 */
	private final NewChatActivity mContext;
	private final ILayoutCallback mCallback;
	private final LayoutInflater mInflater;
	/**
	 * Held by reference; setData does not copy the list.
	 */
	private LinkedList<ChatMessage> mData = new LinkedList<ChatMessage>();
	/**
	 * While null, the pre-draw listener scales nothing.
	 */
	private EffectScaleCenter mEffect;
	private UserInfo mFriendInfo;
	/**
	 * Parsed in setBubbleStyle; values outside 1..number of colours fall back to the default
	 * drawable.
	 */
	private String mMsgStyle = "";
	private String mOtherMsgStyle = "";
	/** 发出的视频的缩略图, msgId -> 图 */
	private final Map<String, Bitmap> mVideoThumbs = new HashMap<String, Bitmap>();
	/**
	 * The first 10 characters of this pattern form the day key used in notifyDataSetChanged.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private final DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/** 点击语音消息时回调 */
	public interface PlayListener {
		void play(ChatMessage cm, int position, NewChatListAdapter adapter);
	}

	public NewChatListAdapter(NewChatActivity context, ILayoutCallback callback, ListView list) {
		mContext = context;
		mCallback = callback;
		mInflater = LayoutInflater.from(context);
		// 每次绘制前按各行在列表中的位置缩放气泡
		final ListView listView = list;
		// The listener runs before every frame; returning true lets the frame draw.
		list.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (mEffect != null) {
					for (int i = 0; i < listView.getChildCount(); i++) {
						View child = listView.getChildAt(i);
						View fold = child.findViewById(R.id.foldView2);
						if (fold != null) {
							// The scale depends on the row's center y inside the list. Rows
							// already at that scale are skipped so unchanged rows are not set
							// again.
							float scale = mEffect.getScale(child.getTop() + child.getHeight() / 2);
							if (fold.getScaleX() != scale) {
								fold.setScaleX(scale);
								fold.setScaleY(scale);
							}
						}
					}
				}
				return true;
			}
		});
	}

	public List<ChatMessage> getData() {
		return mData;
	}

	/**
	 * notifyDataSetChanged is the override below, so the date flags are rebuilt for the new list.
	 */
	public void setData(LinkedList<ChatMessage> data) {
		mData = data;
		notifyDataSetChanged();
	}

	/** 按消息id找列表中的消息, 没有时返回null */
	public ChatMessage getChatMessageByMsgId(String msgId) {
		for (ChatMessage cm : mData) {
			// Messages without an id are skipped; with duplicate ids, the earliest in the list
			// wins.
			if (cm.getMsgID() != null && cm.getMsgID().equals(msgId)) {
				return cm;
			}
		}
		return null;
	}

	public void setPlayListener(PlayListener playListener) {
		this.playListener = playListener;
	}

	public void setEffect(EffectScaleCenter effect) {
		mEffect = effect;
	}

	public void setFriendInfo(UserInfo friendInfo) {
		mFriendInfo = friendInfo;
	}

	/** 自己的消息气泡样式(VIP) */
	public void setMsgStyle(String msgStyle) {
		mMsgStyle = msgStyle;
	}

	/** 对方的消息气泡样式 */
	public void setOtherMsgStyle(String msgStyle) {
		mOtherMsgStyle = msgStyle;
	}

	/** 语音播放中: timer 为已播放的毫秒数, 进度圈按语音时长走 */
	public void playSoundAnimation(long timer, float volume) {
		// playPosition can be stale or -1, so the index is checked before use.
		if (playPosition < 0 || playPosition >= mData.size()) {
			return;
		}
		long length = mData.get(playPosition).getFileLength();
		if (curRoundProgressBar != null && length > 0) {
			// Progress is the played share of the length scaled to MAX; for example, timer 3000
			// with length 6000 gives MAX/2. The product is computed in long, and zero length is
			// skipped to avoid dividing by zero.
			curRoundProgressBar.setProgress((int) (timer * RoundProgressBar.MAX / length));
		}
		if (mDrawWaverView != null) {
			mDrawWaverView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only resets the widgets; playPosition and the widget fields stay as they are.
	 */
	public void stopSoundAnimation() {
		if (curRoundProgressBar != null) {
			curRoundProgressBar.setProgress(0);
		}
		if (mDrawWaverView != null) {
			mDrawWaverView.setVisibility(View.INVISIBLE);
		}
	}

	/** 释放缓存的缩略图 */
	public void destroyBitmap() {
		// Recycled bitmaps must not be shown again; clearing the map makes videoThumb decode
		// afresh next time.
		for (Bitmap bitmap : mVideoThumbs.values()) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		mVideoThumbs.clear();
	}

	@Override
	public void notifyDataSetChanged() {
		// 第一条和跨天的第一条消息显示日期
		String lastDay = null;
		// Messages on the same day share a key, so only the first of each day shows the date. The
		// first message is compared with null, so it always shows one.
		for (ChatMessage cm : mData) {
			String day = mDateFormat.format(new Date(cm.getCreateTime())).substring(0, 10);
			cm.setShowDate(!day.equals(lastDay));
			lastDay = day;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.newchat_list_item, parent, false);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.newchat_item_date);
			holder.fold = (LinearLayout) convertView.findViewById(R.id.foldView2);
			holder.headLeft = (ImageView) convertView.findViewById(R.id.newchat_item_head_left);
			holder.headRight = (ImageView) convertView.findViewById(R.id.newchat_item_head_right);
			holder.bubble = (LinearLayout) convertView.findViewById(R.id.newchat_item_bubble);
			holder.text = (TextView) convertView.findViewById(R.id.newchat_item_text);
			holder.image = (ImageView) convertView.findViewById(R.id.newchat_item_image);
			holder.voice = convertView.findViewById(R.id.newchat_item_voice);
			holder.progress = (RoundProgressBar) convertView.findViewById(R.id.newchat_item_progress);
			holder.wave = (DrawWaverView) convertView.findViewById(R.id.newchat_item_wave);
			holder.answers = (LinearLayout) convertView.findViewById(R.id.newchat_item_answers);
			holder.flower = (Button) convertView.findViewById(R.id.newchat_item_flower);
			holder.state = (TextView) convertView.findViewById(R.id.newchat_item_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ChatMessage cm = mData.get(position);
		// The row layout's root must be a LinearLayout; it is passed on with action 1.
		final LinearLayout row = (LinearLayout) convertView;
		final boolean send = "send".equals(cm.getMsgSendType());
		final int type = cm.getCommType();

		holder.date.setVisibility(cm.isShowDate() ? View.VISIBLE : View.GONE);
		holder.date.setText(mDateFormat.format(new Date(cm.getCreateTime())));

		// 行被复用, 先全部复位
		holder.text.setVisibility(View.GONE);
		holder.text.setMovementMethod(null);
		holder.image.setVisibility(View.GONE);
		// Cancelling stops a still-pending load for an earlier message from landing in this reused
		// ImageView.
		ImageLoader.getInstance().cancelDisplayTask(holder.image);
		holder.voice.setVisibility(View.GONE);
		holder.answers.removeAllViews();
		holder.answers.setVisibility(View.GONE);
		holder.flower.setVisibility(View.GONE);
		holder.state.setVisibility(View.GONE);
		holder.state.setOnClickListener(null);
		holder.headLeft.setVisibility(View.GONE);
		holder.headRight.setVisibility(View.GONE);

		// These types skip setBubbleStyle and showHead, so both avatars stay hidden by the reset
		// above.
		if (type == 3 || type == 8) {
			// 通话记录和提示居中, 不带头像
			holder.fold.setGravity(Gravity.CENTER);
			holder.bubble.setBackgroundResource(R.drawable.newchat_bubble_tip);
		} else {
			holder.fold.setGravity(send ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.START | Gravity.CENTER_VERTICAL);
			setBubbleStyle(holder.bubble, send ? mMsgStyle : mOtherMsgStyle,
					send ? R.drawable.newchat_bubble_self : R.drawable.newchat_bubble_other);
			showHead(send ? holder.headRight : holder.headLeft, send);
		}

		switch (type) {
		case 0:
		case 7:
			// Only type 0 can be a big face; type 7 always goes to text.
			int bigFace = type == 0 ? bigFace(cm.getBody()) : 0;
			if (bigFace > 0) {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageResource(bigFace);
			} else {
				showText(holder, ParseEmojiMsgUtil.getExpressionString(mContext, cm.getBody()));
			}
			break;
		case 1:
			holder.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageUri(cm), holder.image, mImageOptions);
			break;
		case 2:
			bindVoice(holder, cm, position);
			break;
		case 3:
			bindCall(holder, cm);
			break;
		case 5:
			// The count picks the rose: below 3 orange, 3 or 4 red, 5 and above gold. For example,
			// 4 gives red.
			int number = StringUtil.cInt(cm.getBody());
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageResource(number < 3 ? R.drawable.ms_lt_rose_orange
					: number < 5 ? R.drawable.ms_lt_rose_red : R.drawable.ms_lt_rose_gold);
			showText(holder, (send ? "送出" : "收到") + number + "朵花");
			// 这条花刚发出或刚收到时, 播放下落动画
			if (cm.getMsgID() != null && cm.getMsgID().equals(NewChatActivity.curFlowerAnimationMsgId)) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("num", number);
				mCallback.doUIAction(7, data);
			}
			break;
		case 6:
			Gift gift = GiftPaser.paserToGift(cm.getBody());
			holder.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(gift.getImage(), holder.image, mImageOptions);
			// 礼物消息的 fileLength 是礼物个数
			showText(holder, (send ? "送出 " : "收到 ") + gift.getName() + " ×" + cm.getFileLength());
			break;
		case 8:
			bindTip(holder, cm.getBody());
			break;
		case 9:
			// Burn-after-reading: the sender sees the image; the receiver sees only text, with
			// state 6 meaning the image is already burned.
			if (send) {
				holder.image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imageUri(cm), holder.image, mImageOptions);
				showText(holder, "阅后即焚");
			} else {
				showText(holder, cm.getState() == 6 ? "图片已焚毁" : "阅后即焚图片，点击查看");
			}
			break;
		case 10:
			holder.image.setVisibility(View.VISIBLE);
			// Thumbnails exist only for videos sent from this device; received ones show the
			// default picture.
			Bitmap thumb = send ? videoThumb(cm.getMsgID()) : null;
			if (thumb != null) {
				holder.image.setImageBitmap(thumb);
			} else {
				holder.image.setImageResource(R.drawable.ms_common_def_header);
			}
			showText(holder, "视频");
			break;
		case 11:
			bindQuestion(holder, cm, send);
			break;
		default:
			showText(holder, cm.getBody());
			break;
		}

		// Call records and tips carry no send status.
		if (send && type != 3 && type != 8) {
			bindSendState(holder, cm);
		}

		// New listeners are bound each time so they capture this row's current message and
		// position.
		holder.bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBubbleClick(row, cm, position);
			}
		});
		holder.bubble.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("position", position);
				mCallback.doUIAction(8, data);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * The checks run in order: tips ignore taps, a received burn image asks to be viewed (9)
	 * unless burned, and a locked voice opens the unlock dialog. Everything else sends action 1,
	 * and voice then also starts playback.
	 */
	private void onBubbleClick(LinearLayout row, ChatMessage cm, int position) {
		int type = cm.getCommType();
		if (type == 8) {
			return;
		}
		if (type == 9 && !"send".equals(cm.getMsgSendType())) {
			// 已焚毁的不能再看
			if (cm.getState() != 6) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("item", cm);
				mCallback.doUIAction(9, data);
			}
			return;
		}
		if (type == 2 && needLockMessage.contains(cm.getMsgID())) {
			mContext.showMsgUnlockDialog(cm.getFromUserid());
			return;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("linearlayout", row);
		data.put("item", cm);
		mCallback.doUIAction(1, data);
		if (type == 2 && playListener != null) {
			// These are the widgets bindVoice last stored on the message, so the animation drives
			// whichever row shows it now.
			curRoundProgressBar = cm.getCurRoundProgressBar();
			mDrawWaverView = cm.getDrawWaverView();
			playListener.play(cm, position, this);
		}
	}

	/** 大表情消息(整条是一个"[/名字]", 名字在大表情里)的图片, 不是时为0 */
	private static int bigFace(String body) {
		Matcher m = BIG_FACE_PATTERN.matcher(nonNull(body));
		return m.matches() ? FaceUtil.GetFace(m.group(1), FaceUtil.FaceType.BigFace_1) : 0;
	}

	private void showText(ViewHolder holder, CharSequence text) {
		holder.text.setVisibility(View.VISIBLE);
		holder.text.setText(text);
	}

	private void showHead(ImageView head, boolean self) {
		head.setVisibility(View.VISIBLE);
		String avatar = null;
		if (self) {
			avatar = ApplicationBase.userInfo != null ? ApplicationBase.userInfo.getAvatar() : null;
		} else if (mFriendInfo != null && !anonymous()) {
			avatar = mFriendInfo.getAvatar();
		}
		if (StringUtil.stringEmpty(avatar)) {
			head.setImageResource(R.drawable.ms_common_def_header);
		} else {
			ImageLoader.getInstance().displayImage(avatar, head, mImageOptions);
		}
	}

	/** 匹配来的陌生人在真心话之前不露头像 */
	private boolean anonymous() {
		// All four must hold: from a match, chat mode on, truth answers not shown, and not an old
		// friend.
		return mContext.isFromMatch() && UserConstants.getchatMode() && !mContext.isShowTruthHear()
				&& !mContext.getIsOldFriend();
	}

	/** 样式"1"起按 newchat_msg_style_colors 的顺序取气泡颜色, 其它用默认气泡 */
	private void setBubbleStyle(View bubble, String style, int defaultRes) {
		// For example, style "2" takes the colour at index 1 of the array. The TypedArray is
		// recycled on both branches.
		int index = StringUtil.cInt(style);
		TypedArray colors = mContext.getResources().obtainTypedArray(R.array.newchat_msg_style_colors);
		if (index >= 1 && index <= colors.length()) {
			bubble.setBackgroundColor(colors.getColor(index - 1, 0));
		} else {
			bubble.setBackgroundResource(defaultRes);
		}
		colors.recycle();
	}

	private String imageUri(ChatMessage cm) {
		// The local file is used only if it still exists; otherwise the server URL is built from
		// the body.
		if (!StringUtil.stringEmpty(cm.getLocalFileName()) && new File(cm.getLocalFileName()).exists()) {
			return "file://" + cm.getLocalFileName();
		}
		return HttpInterfaceUri.downChatImage(cm.getBody());
	}

	/** 发出的视频的缩略图, 由 NewChatActivity 发送时存在 AUDIO_PATH/msgId + "localSmallVideo.bmp" */
	private Bitmap videoThumb(String msgId) {
		if (!mVideoThumbs.containsKey(msgId)) {
			mVideoThumbs.put(msgId, BitmapFactory.decodeFile(FileManager.AUDIO_PATH + "/" + msgId + "localSmallVideo.bmp"));
		}
		return mVideoThumbs.get(msgId);
	}

	private void bindVoice(ViewHolder holder, ChatMessage cm, int position) {
		holder.voice.setVisibility(View.VISIBLE);
		cm.setCurRoundProgressBar(holder.progress);
		cm.setDrawWaverView(holder.wave);
		// Both the position and the play flag must agree, so a stale playPosition alone does not
		// animate a row.
		boolean playing = position == playPosition && cm.isPlayFlag();
		if (playing) {
			curRoundProgressBar = holder.progress;
			mDrawWaverView = holder.wave;
		} else {
			holder.progress.setProgress(0);
		}
		holder.wave.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
		// Seconds are truncated with a minimum of 1: 1500 ms gives 1, and 999 ms gives max(1, 0) =
		// 1.
		showText(holder, Math.max(1, cm.getFileLength() / 1000) + "\"");
		if (!"send".equals(cm.getMsgSendType())) {
			String state = null;
			// 还没解锁过的聊天对象(没有解锁配置)发来的是秘密语音, 付费解锁后才能听
			if (mContext.userMsgConfig == null) {
				// Ids are added on bind and never removed here, so a message stays locked until
				// the activity changes this set.
				needLockMessage.add(cm.getMsgID());
				state = "秘密语音，点击解锁";
			} else if (cm.getState() == 11) {
				state = "下载中";
			} else if (cm.getState() == 4) {
				state = "下载失败";
			} else if (cm.getState() == 5) {
				state = "未听";
			}
			if (state != null) {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText(state);
			}
		}
	}

	private void bindCall(ViewHolder holder, final ChatMessage cm) {
		String text;
		switch (cm.getState()) {
		case 12:
			// 通话结束后还是12的, 是没接的来电; 13 是没接通就挂了的呼叫
			text = ringing(cm) ? "来电中..." : "未接来电";
			break;
		case 13:
			text = ringing(cm) ? "呼叫中..." : "已取消";
			break;
		case 14:
			text = "通话中 " + nonNull(cm.getBody());
			break;
		case 15:
			text = "已拒接";
			break;
		case 16:
			text = "通话时长 " + nonNull(cm.getBody());
			break;
		case 17:
			text = "对方未接听";
			break;
		case 18:
			text = "对方忙";
			break;
		case 19:
			text = "对方不在线";
			break;
		case 20:
			text = "对方响铃中...";
			break;
		default:
			text = "语音通话";
			break;
		}
		if (cm.getFlowerNumber() > 0) {
			text += "  送出" + cm.getFlowerNumber() + "朵花";
		}
		showText(holder, text);
		// 通话结束后可以给对方送花: 每点一下加一朵, 停下 1.5 秒后一起送出
		if (cm.getState() == 16 && cm.getFlowerNumber() == 0) {
			final Button flower = holder.flower;
			flower.setVisibility(View.VISIBLE);
			// The counter is an array so the anonymous classes can change it; it is new on each
			// bind, so a reused row starts again at 0.
			final int[] count = {0};
			flower.setText("送花");
			final Runnable sendFlower = new Runnable() {
				@Override
				public void run() {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("sendFlowerCallMsgId", cm.getMsgID());
					data.put("flowerNumber", count[0]);
					mCallback.doUIAction(2, data);
				}
			};
			flower.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					count[0]++;
					flower.setText("送花 ×" + count[0]);
					mCallback.doUIAction(3, new HashMap<String, Object>());
					// Each click restarts the 1.5 s timer. For example, clicks at 0, 0.5 and 1.0 s
					// send one action 2 with 3 flowers at 2.5 s.
					flower.removeCallbacks(sendFlower);
					flower.postDelayed(sendFlower, SEND_FLOWER_DELAY);
				}
			});
		}
	}

	private static boolean ringing(ChatMessage cm) {
		return cm.getMsgID() != null && cm.getMsgID().equals(NewChatActivity.curCallingMsgId);
	}

	/** 提示: <tag url="...">文字</tag> 显示为可点的链接, 点击由 ParseJsonData 打开对应界面 */
	private void bindTip(ViewHolder holder, String body) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		Matcher m = TAG_PATTERN.matcher(nonNull(body));
		int last = 0;
		while (m.find()) {
			// A null body cannot match, so the loop never runs with a null body here.
			builder.append(body, last, m.start());
			final String url = m.group(1);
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
		builder.append(nonNull(body), last, nonNull(body).length());
		showText(holder, builder);
		// The movement method is always set, even when the tip has no links.
		holder.text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/** 真心话: 显示问题; 收到的、还没回答的问题下面列出答案, 点一个即回答 */
	private void bindQuestion(ViewHolder holder, final ChatMessage cm, boolean send) {
		QuestionMessageEntity entity = new ParseServerInfo().parseQuestion(cm.getBody());
		showText(holder, entity.getQuestion() != null ? entity.getQuestion().getQcontent() : "");
		// No answers are shown for own questions, questions without answers, or ones already
		// answered, which questionAsAnswer records by qaid.
		if (send || entity.getAnswer() == null || entity.getAnswer().isEmpty()
				|| Boolean.TRUE.equals(UserConstants.questionAsAnswer.get(entity.getQaid()))) {
			return;
		}
		holder.answers.setVisibility(View.VISIBLE);
		for (int i = 0; i < entity.getAnswer().size(); i++) {
			// The index is copied into a final local so each option reports its own answer.
			final int answer = i;
			TextView option = (TextView) mInflater.inflate(R.layout.newchat_answer_item, holder.answers, false);
			option.setText(entity.getAnswer().get(i).getAcontent());
			option.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("item", cm);
					data.put("answer", answer);
					mCallback.doUIAction(12, data);
				}
			});
			holder.answers.addView(option);
		}
	}

	/** 发出的消息的状态: 0/1 发送中(视频带上传进度), 2 已送达(ack 为 1 时已读), 4 失败(点击重发), 6 已读 */
	private void bindSendState(ViewHolder holder, final ChatMessage cm) {
		String text = null;
		switch (cm.getState()) {
		case 0:
		case 1:
			// Upload progress is shown only for video (type 10) with a non-empty pace.
			text = cm.getCommType() == 10 && !StringUtil.stringEmpty(cm.getPace()) ? "上传中 " + cm.getPace() + "%" : "发送中";
			break;
		case 2:
			// 对方的已读回执把 ack 置为 1
			text = cm.getAck() == 1 ? "已读" : "已送达";
			break;
		case 4:
			text = "发送失败，点击重发";
			holder.state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("chatMessage", cm);
					mCallback.doUIAction(6, data);
				}
			});
			break;
		case 6:
			text = "已读";
			break;
		}
		// Other states show nothing; getView has already hidden the label and removed any old
		// click.
		if (text != null) {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(text);
		}
	}

	private static String nonNull(String text) {
		return text == null ? "" : text;
	}

	/**
	 * Holds the row's views so a reused row skips findViewById.
	 */
	private static class ViewHolder {
		TextView date;
		LinearLayout fold;
		ImageView headLeft;
		ImageView headRight;
		LinearLayout bubble;
		TextView text;
		ImageView image;
		View voice;
		RoundProgressBar progress;
		DrawWaverView wave;
		LinearLayout answers;
		Button flower;
		TextView state;
	}
}
