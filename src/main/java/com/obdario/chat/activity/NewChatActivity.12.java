package com.obdario.chat.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.dao.CallRightDao;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.GiftPaser;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.Gift;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.activity.AlertDialogActivity;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ActivityJumper;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.model.entity.AnswerEntity;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.model.entity.QuestionMessageEntity;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.NetState;
import com.obdario.more.view.PhotosActivity;
import com.obdario.nearby.entity.UserReceivePrivateImage;
import com.obdario.nearby.entity.UserReceiveVideo;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.user.model.UserInfo;
import com.obdario.user.model.UserPhotos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.weihua.tools.SharePreferenceHelp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 对话活动界面
 */
public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, IAscTaskCallBack,
        ILayoutCallback, AbsListView.OnScrollListener, FunctionPanelFragment.OnFunctionItemClickedListener,
        ExpressPanelFragment.OnExpressItemClickedListener, BigExpressPopWindow.OnBigExpressClickListener,
        CompoundButton.OnCheckedChangeListener, SmallVideoRecorderFragment.OnRecordCompleteListener {

	public static int screenWidth = 0;
	/** 当前通话中的消息id */
	public static String curCallingMsgId = "";
	/** 当前正在播放花儿动画中的消息msgid */
	public static String curFlowerAnimationMsgId = "";
	/** 当前是否正在进行花儿播放动画显示过程中 */
	public static boolean curFlowerAnimationing = false;
	/** list列表中间高度 */
	public static int middleListHeight = 0;
	/** 上一次发送花儿的消息id */
	public static String lastSendFlowerMsgId = "";
	public static Object sendFlowerLock = new Object();
	/** 对话列表中每一项内容的高度(含时间) */
	public static int lineHeight = 0;
	/** 对话列表中每一项内容的最小高度 */
	public static int minLineHeight = 0;

	/**
	 * Static map from msgID to its destroy thread, shared by all chat screens.
	 */
	public static Map<String, Thread> privateMessageMap = new HashMap<String, Thread>();
	public static boolean private_image_pressed = false;

	/** 最后一次开始花儿下落动画的时间 */
	public static long LAST_START_FALL_FLOWER_ANIMATION_TIME = 0l;
	public static Object START_FALL_FLOWER_ANIMATION_LOCK = new Object();

	private ImageView private_image;
	private ImageView private_image_progress;
	private LinearLayout private_image_black_bg;
	private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header).showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

	private CallRightDao callRightDao;

	/**
	 * Scrolls so the bubble's vertical centre lands on middleListHeight. For example, top 400 and
	 * bottom 600 give a centre of 500; with middleListHeight 300 the list scrolls down by 200 px
	 * over 300 ms.
	 */
	public void moveItemToMiddle(final LinearLayout linearlayout, final ChatMessage item) {
		final int listMiddleHeight = middleListHeight;
		final int itemMiddleHeight = linearlayout.getTop() + (linearlayout.getBottom() - linearlayout.getTop()) / 2;

		if (listMiddleHeight != linearlayout.getBottom() - linearlayout.getHeight() / 2)
			mList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mList.smoothScrollBy(itemMiddleHeight - listMiddleHeight, 300);
                }
            }, 30);

	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> reqParam) {
	}

	/**
	 * Scrolls by half a line for each end position and a full line for each position between them.
	 * Each step's height is lineHeight or minLineHeight, chosen by whether the message at
	 * startPosition shows a date. For example, itemcount 2 with lineHeight 120 gives 60 + 120 + 60
	 * = 240 px.
	 */
	public void moveItemToMiddle2(final int startPosition, final int itemcount) {

		mList.postDelayed( new Runnable() {
            public void run() {
                int distant = 0;

                for (int k = startPosition; k <= (startPosition + itemcount); k++) {
                    ChatMessage cm = (ChatMessage) mAdapter.getData().get(startPosition);
                    if (k == startPosition || k == (startPosition + itemcount)) {
                        if (cm.isShowDate())
                            distant += lineHeight / 2;
                        else
                            distant += minLineHeight / 2;
                    } else {
                        if (cm.isShowDate())
                            distant += lineHeight;
                        else
                            distant += minLineHeight;
                    }
                }
                mList.smoothScrollBy(distant, 300);

            }
        }, 100);

	}

	@Override
	public void doUIAction(int actionID, Map data) {
		if (actionID == 8) { // 长按删除/重发消息
			int position = (Integer) data.get("position");
			ChatMessage cm = (ChatMessage) mAdapter.getData().get(position);
			showItemLongClickDialog(cm);
		} else if (actionID == 9) {
			// 点击阅后即焚图片

			UserReceivePrivateImage recImage = friendInfo.getReceive_private_image();
			// Both values are parsed as floats, so both must be numeric strings. When the
			// friendliness is below the required status, a gift prompt is shown and the image
			// stays hidden.
			if (recImage != null && Float.parseFloat(friendInfo.getFriendly()) < Float.parseFloat(recImage.getStatus())) {

				Intent intent = new Intent(this, AlertDialogActivity.class);
				intent.putExtra("from", "newChat_buyvip");
				intent.putExtra("title", "温馨提示");
				intent.putExtra("content", recImage.getContent());
				intent.putExtra("ok_text", "送礼物");
				intent.putExtra("userid", friendId);
				intent.putExtra("cancel_text", "取消");
				startActivity(intent);
			} else {
				final ChatMessage item = (ChatMessage) data.get("item");

				// Marks the message as viewed once, in memory and in the database, so later taps
				// skip the update.
				if (item.getAck() == 0) {
					item.setAck(1);
					ChatMessageDao mChatMessageDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
					mChatMessageDao.updataMessageack(item.getMsgID(), 1);
					mAdapter.notifyDataSetChanged();
				}

				String imageUri = HttpInterfaceUri.downChatImage(item.getBody());
				private_image.setVisibility(View.VISIBLE);
				private_image_black_bg.setVisibility(View.VISIBLE);
				private_image_pressed = true;


				ImageLoader.getInstance().loadImage(imageUri, userRoundOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						private_image_progress.setVisibility(View.VISIBLE);
						Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(NewChatActivity.this, R.anim.wait_animation);
						private_image_progress.startAnimation(hyperspaceJumpAnimation);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						private_image_progress.setVisibility(View.GONE);
						private_image_progress.clearAnimation();
						private_image.setImageResource(R.drawable.ms_common_def_header);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						private_image_progress.setVisibility(View.GONE);
						private_image_progress.clearAnimation();
						private_image.setImageBitmap(arg2);

						// Starts at most one destroy thread per msgID, and only after the image
						// has actually loaded. The static map keeps reopening the same image from
						// starting a second one.
						if (privateMessageMap.get(item.getMsgID()) == null) {
							PrivateMessageDestroyThread privateMessageDestroyThread = new PrivateMessageDestroyThread(
									item.getMsgID());
							privateMessageDestroyThread.start();
							privateMessageMap.put(item.getMsgID(), privateMessageDestroyThread);
						}

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						private_image_progress.setVisibility(View.GONE);
						private_image_progress.clearAnimation();
						private_image.setImageResource(R.drawable.ms_common_def_header);

					}
				});


			}

		} else if (actionID == 6) { // 重发
			ChatMessage chatMessage = (ChatMessage) data.get("chatMessage");
			reSendOperate(chatMessage);
		} else if (actionID == 1) { // 单击消息气泡

			LinearLayout linearlayout = (LinearLayout) data.get("linearlayout");

			final ChatMessage item = (ChatMessage) data.get("item");

			// Image, video and type 7 bubbles open other screens or do nothing here, so they are
			// not scrolled to the middle.
			if (item.getCommType() != 1 && item.getCommType() != 10 && item.getCommType() != 7)
				moveItemToMiddle(linearlayout, item);

			if (item.getCommType() == 1) { // 单击图片

				if (StringUtil.stringEmpty(item.getBody()) && StringUtil.stringEmpty(item.getLocalFileName())) {
					// 跳过
				} else {
					Intent intent = new Intent(this, PhotosActivity.class);

					int curretPage = -1;
					UserPhotos photos = new UserPhotos();
					DragUserAlbumInfo albumInfo = null;
					ArrayList<DragUserAlbumInfo> albumInfos = new ArrayList<DragUserAlbumInfo>();

					int realOrder = 0;
					String path = "";

					// Collects every image message in list order. curretPage is the tapped image's
					// index among images only and stays -1 if its msgID is null or not found.
					// m_ord keeps the adapter position, so images at positions 2, 5 and 9, with 5
					// tapped, give curretPage 1 and m_ord 5.
					for (int i = 0; i < mAdapter.getData().size(); i++) {
						if (((ChatMessage) mAdapter.getData().get(i)).getCommType() == 1) {
							if (item.getMsgID() != null && ((ChatMessage) mAdapter.getData().get(i)).getMsgID() != null && item.getMsgID().equals(((ChatMessage) mAdapter.getData().get(i)).getMsgID())) {
								curretPage = realOrder;
							}
							albumInfo = new DragUserAlbumInfo();
							// A local file, when one is recorded, is used in place of the server
							// download address.
							if (StringUtil.stringEmpty(((ChatMessage) mAdapter.getData().get(i)).getLocalFileName())) {
								path = HttpInterfaceUri.downChatImage(((ChatMessage) mAdapter.getData().get(i)).getBody());
							} else {
								path = "file:/" + ((ChatMessage) mAdapter.getData().get(i)).getLocalFileName();
							}
							albumInfo.m_icoNetWorkUrl = path;
							albumInfo.m_id = 0;
							albumInfo.m_imageNetWorkUrl = path;
							albumInfo.m_myPraiseCount = 0;
							albumInfo.m_myTreadCount = 0;
							albumInfo.m_ord = i;
							albumInfo.m_praiseCount = 0;
							albumInfo.status = "1";
							albumInfos.add(albumInfo);
							realOrder++;
						}
					}

					photos.setAlbumInfos(albumInfos);
					intent.putExtra("userPhotos", photos);
					intent.putExtra("userid", friendId);
					intent.putExtra("userNickname", friendInfo.getNickname());
					intent.putExtra("curretPage", curretPage);
					intent.putExtra("isFromHead", false);
					intent.putExtra("isFromPhotos", false);
					intent.putExtra("fromMessageList",true);
					startActivity(intent);
				}

			} else if (item.getCommType() == 10) {
				// 单击播放视频

				UserReceiveVideo recVideo = friendInfo.getReceive_video();
				// Same friendliness gate as for private images.
				if (recVideo != null && Float.parseFloat(friendInfo.getFriendly()) < Float.parseFloat(recVideo.getStatus())) {
					Intent intent = new Intent(this, AlertDialogActivity.class);
					intent.putExtra("from", "newChat_buyvip");
					intent.putExtra("title", "温馨提示");
					intent.putExtra("content", recVideo.getContent());
					intent.putExtra("userid", friendId);
					intent.putExtra("ok_text", "送礼物");
					intent.putExtra("cancel_text", "取消");
					startActivity(intent);
				} else if (item.getFromUserid().equals(friendId)) {
					ActivityJumper.jumpToPlayVideoActiviy(this, HttpInterfaceUri.downChatImage(item.getBody()), item.getMsgID());
				} else {
					ActivityJumper.jumpToPlayVideoActiviy(this, item.getLocalFileName(), item.getMsgID());
				}
			} else if (item.getCommType() == 5) { // 重新播动画
				// Replay is ignored while any flower animation is running. The flag is cleared
				// 1000 ms after the fall animation ends.
				if (!curFlowerAnimationing) {
					AppLogs.PrintLog("chatdebug", "开始重播送花动画!");
					if (item.isShowDate()) {
						AppLogs.PrintLog("chatdebugx", "item.isShowDate()");
						// Bubbles with a date line are offset by half of 15 dp.
						setFlowerLocation(screenWidth / 2.0f, (float) (middleListHeight + AppTool.dip2px(this, 15.0f) / 2));
					} else {
						setFlowerLocation(screenWidth / 2.0f, (float) middleListHeight);
					}

					curFlowerAnimationMsgId = item.getMsgID();
					curFlowerAnimationing = true;

					mAdapter.notifyDataSetChanged();
				}
			} else if (item.getCommType() == 3) { // 一键去电

				// One-tap calling works only while no call is in progress.
				if (StringUtil.stringEmpty(curCallingMsgId)) {
					waveCircleBall_tip.clearAnimation();
					waveCircleBall_tip.setVisibility(View.GONE);

					waveCircleBall_tip0.clearAnimation();
					waveCircleBall_tip0.setVisibility(View.GONE);

					callOut();

					// No flick update is made for relationShip 1 or for chats opened from a match.
					if (relationShip == 1 || fromMatch) {

					} else {
						callRightDao.updateIfFlicked(friendId, 0);
					}

				} else {
					Toast.makeText(this, "正在通话中", Toast.LENGTH_SHORT).show();
				}
			} else if (item.getCommType() == 6) { // 点击了礼物消息

				if (item.getFromUserid().equals(friendId)) { // 收到的礼物
					Gift gift = GiftPaser.paserToGift(item.getBody());

					Intent intent = new Intent(this, GiftDetailActivity.class);
					intent.putExtra("gift", gift);
					intent.putExtra("type", 3);
					intent.putExtra("receiver_id", friendId);
					// For received gifts, the file length field carries the gift total, narrowed
					// to int.
					intent.putExtra("gift_total", (int) item.getFileLength());
					startActivity(intent);
				} else {
					Gift gift = GiftPaser.paserToGift(item.getBody());

					Intent intent = new Intent(this, GiftDetailActivity.class);
					intent.putExtra("gift", gift);
					intent.putExtra("type", 2);
					intent.putExtra("receiver_id", friendId);
					startActivity(intent);
				}

			}
		} else if (actionID == 2) { // 送花

			// The lock and lastSendFlowerMsgId together mean a repeated callback for the same
			// msgId returns early. The flower count is then written, stored and sent only once.
			// Both are static, so this holds across activity instances.
			synchronized (sendFlowerLock) {
				String sendFlowerCallMsgId = (String) data.get("sendFlowerCallMsgId");

				if (lastSendFlowerMsgId.equals(sendFlowerCallMsgId))
					return;
				lastSendFlowerMsgId = sendFlowerCallMsgId;

				String filename = "";
				int flowerNumber = (Integer) data.get("flowerNumber");

				startMusic(39);

				// Assumes the adapter still holds a message with this msgId.
				mAdapter.getChatMessageByMsgId(sendFlowerCallMsgId).setFlowerNumber(flowerNumber);

				mChatMessageDao.updataMessageFlowersNumber(sendFlowerCallMsgId, flowerNumber);

				mAdapter.notifyDataSetChanged();

				// The flower count travels as the message body with message type 5.
				sendMessage(flowerNumber + "", 5, filename, 0l);
			}

		} else if (actionID == 3) { // 点击了送花
			startMusic(38);
		} else if (actionID == 7) { // 收到鲜花动画需要播放

			// Drops fall-flower requests that come within 1500 ms of the last one that played.
			// Requests at t=0, 1000 and 1600 ms play, drop and play. The timestamp moves only when
			// an animation actually starts.
			synchronized (START_FALL_FLOWER_ANIMATION_LOCK) {
				if (System.currentTimeMillis() - LAST_START_FALL_FLOWER_ANIMATION_TIME > 1500) {
					int num = (Integer) data.get("num");

					doFallFlower(num);

					LAST_START_FALL_FLOWER_ANIMATION_TIME = System.currentTimeMillis();
				} else {
					AppLogs.PrintLog("chatdebug", "阻止重复送花动画一次");
				}
			}

		} else if (actionID == 12) {// 点击了选项
			ChatMessage item = (ChatMessage) data.get("item");
			int answer = (Integer) data.get("answer");

			QuestionMessageEntity messageEntity = new ParseServerInfo().parseQuestion(item.getBody());

			// Swaps the question text in the body for "问：question", then the two characters
			// backslash and n (not a real newline), then "答：chosen answer". After that, every
			// "answer" substring in the body becomes "null". The answer index must be within the
			// parsed answer list.
			String answerString = item
					.getBody()
					.replace(
							messageEntity.getQuestion().getQcontent(),
							"问：" + messageEntity.getQuestion().getQcontent() + "\\n"
									+ "答：" + ((AnswerEntity) messageEntity.getAnswer().get(answer)).getAcontent())
									.replace("answer", "null");
			getTruthQuestionAnswer(messageEntity.getQaid(), ((AnswerEntity) messageEntity.getAnswer().get(answer)).getAid());
			// Records the question as answered and saves the whole map as JSON, so it is kept
			// after restart.
			UserConstants.questionAsAnswer.put(messageEntity.getQaid(), true);
			sendMessage(answerString, 11, "", 0l);
			AppData.setStringData("questionAnswer", new Gson().toJson(UserConstants.questionAsAnswer));
		}
	}

	/**
	 * The dark background is hidden at once. The image and spinner are hidden when the closing
	 * animation ends.
	 */
	private void closePrivateImageView() {
		private_image_black_bg.setVisibility(View.GONE);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_scale_rotate_privateimage);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				private_image_progress.setVisibility(View.GONE);
				private_image_progress.clearAnimation();
				private_image.setVisibility(View.GONE);
				private_image_black_bg.setVisibility(View.GONE);

			}
		});
		private_image.setAnimation(anim);
	}

	/** 按花的数量选择花的颜色并播放下落动画 */
	private void doFallFlower(int number) {
		AppLogs.PrintLog("chatdebug", "doFallFlower()");
		// Fewer than 3 flowers, including zero or negative counts, are orange; 3 or 4 are red; 5
		// or more are gold.
		if (number < 3) {
			flower0.setImageResource(R.drawable.ms_lt_rose_orange);
			fallFlowers0(true);
		} else if (number == 3 || number == 4) {
			flower0.setImageResource(R.drawable.ms_lt_rose_red);
			fallFlowers0(true);
		} else {
			flower0.setImageResource(R.drawable.ms_lt_rose_gold);
			fallFlowers0(true);
		}
	}

	public void fallFlowers0(final boolean refreshListview) {
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.fall_follows0);

		// The fall starts 400 ms later. The listener below is attached before then, so
		// onAnimationStart still makes the flower visible.
		flower0.postDelayed(new Runnable() {
            @Override
            public void run() {
                flower0.startAnimation(anim);
            }
        }, 400);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				flower0.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				flower0.setVisibility(View.INVISIBLE);
				// Clears the current flower message at once but keeps curFlowerAnimationing set
				// for another second, which blocks replay taps during that time.
				if (refreshListview) {
					curFlowerAnimationMsgId = "";
					flower0.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            curFlowerAnimationing = false;
                        }
                    }, 1000);
					mAdapter.notifyDataSetChanged();

				}
				flower0.clearAnimation();
			}
		});
	}

	private ImageView flower0;

	private TextView waveCircleBall_tip;
	private TextView waveCircleBall_tip0;

	public String friendId = "";

	private UserInfo friendInfo = null;

	private ListView mList;

	private ChatMessageDao mChatMessageDao;

	public NewChatListAdapter mAdapter;

	private int relationShip = 0;

	private boolean fromMatch = false;

	private void reSendOperate(ChatMessage misinfo) {
		// Resending is refused offline. Otherwise the state is reset to 0 and redrawn before the
		// send.
		if (NetState.CheckNetConnection()) {
			misinfo.setState(0);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			sendMsgByChatMessage(misinfo, true);
		} else {
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
		}
	}

}
