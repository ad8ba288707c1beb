/*
 * Sends a gift through the server on the worker thread, reading the receiver id, count, gift
 * object and optional blog id from the intent; a missing receiver, count or gift ends the call
 * silently. The parsed errno goes to handleResult on the main thread, after the request values are
 * copied into the fields that handleResult and sendGiftMessage read. On success the stored coin
 * balance is reduced, the chat screen and listeners are notified, and either a gift chat message
 * is recorded or only the animation plays. Error codes show a dialog or a toast.
 */
package com.obdario.chat.asynctask;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdario.chat.activity.NewChatActivity;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.Gift;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.chat.manager.ChatMessageManager;
import com.obdario.common.Globals;
import com.obdario.common.activity.AlertDialogActivity;
import com.obdario.common.service.BaseTaskIntentService;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.weihua.tools.SharePreferenceHelp;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

/**
 * gift sending service
 */
public class SendGiftIntentService extends BaseTaskIntentService {

	private static final String TAG = "SendGiftIntentService";

	/**
	 * Extra keys callers must use; the count is passed as a String and later read with
	 * Integer.parseInt, so it must hold digits.
	 */
	public static final String KEY_USER_ID 			= "userId";
	public static final String KEY_GIFT_NUMBER 		= "gift_number";
	public static final String KEY_GIFT 			= "gift";
	public static final String KEY_BLOG_ID 			= "mBlog_id";

	private String mReceiverUserId;
	private String mNumber;
	private Gift mGift;
	/**
	 * Overwritten on every call by getStringExtra, which yields null when the blog id extra is
	 * absent; the value is forwarded unchanged to sendGift.
	 */
	private String mBlog_id = "";
	
	/**
	 * Constructor
	 */
	public SendGiftIntentService() {
		super("SendGiftIntentService");
	}

	/*
	 * (non-Javadoc)
	 * @see com.obdario.common.service.BaseTaskIntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// 得到收礼人ID
		final String receiverUserId = intent.getStringExtra(KEY_USER_ID);
		if (TextUtils.isEmpty(receiverUserId)) {
			return;
		}
		// 得到礼物数量
		final String number = intent.getStringExtra(KEY_GIFT_NUMBER);
		if (TextUtils.isEmpty(number)) {
			return;
		}
		// 得到要发送的礼物对象
		final Gift gift = (Gift) intent.getSerializableExtra(KEY_GIFT);
		if (gift == null) {
			return;
		}
		mBlog_id = intent.getStringExtra(KEY_BLOG_ID);

		// 发送礼物
		HttpNet.RequestCallBackInfo rcbi = HttpInterfaceUri.sendGift(receiverUserId, gift.getId(), number,mBlog_id);
		AppLogs.PrintLog(TAG, rcbi.ServerCallBackInfo);
		if (rcbi.RequestStatus) {
			if (rcbi.ServerStatusCode == 200) {
				if (rcbi.ServerCallBackInfo != null) {
					JSONObject jo = null;
					// Stays -1 when the body fails to parse or has no errno, which handleResult
					// treats as the default failure toast.
					int errno = -1;
					try {
						jo = new JSONObject(rcbi.ServerCallBackInfo);
					} catch (JSONException e) {
						jo = null;
						AppLogs.PrintLog(TAG, "json data parse failed.");
					}
					if (jo != null){
						errno = jo.optInt("errno", -1);
					}
					final int _errno = errno;
					// handleResult shows toasts and calls NewChatActivity, so it runs on the main
					// thread; the fields are assigned inside the Runnable just before use. A
					// failed request, a non-200 status or a null body shows nothing.
					runOnMainThread(new Runnable() {
						public void run() {
							mReceiverUserId = receiverUserId;
							mNumber = number;
							mGift = gift;
							handleResult(_errno);
						}
					});
					return;
				}
			}
		}
	}
	
	private void handleResult(int errno) {
		AppLogs.PrintLog("zhaopei", "送礼时间2" + System.currentTimeMillis());
		switch (errno) {
			// Deducts count times price from the "goldcoin" setting, e.g. balance "100", count
			// "2", price "10" stores "80"; the broadcast then lets views refresh the coin number.
			case 0: {
				// 发送成功
				ApplicationBase.settings.edit().putString(
					"goldcoin",
					(StringUtil.cInt(ApplicationBase.settings.getString(
						"goldcoin", "0")) - Integer.parseInt(mNumber) * StringUtil
						.cInt(mGift.getPrice())) + "").commit();
				BoardCastManager.sendUpdateCoinNumberBroadcast();
				//通知ChatView更新礼物信息
				if (NewChatActivity.getIntance() != null
					&& NewChatActivity.getIntance().isTalking()
					&& NewChatActivity.getIntance().getFriendInfo() != null) {
					if (!NewChatActivity.getIntance().isCalled) {
						NewChatActivity.getIntance().sendGiftSuccess(true);
					}
				}
				//发送广播，通知礼物信息
				Intent gift_Intent = new Intent("yueliao.weiling.seng.blog.gift.action");
				// The friendly value is scaled by the count, e.g. friendly "1.5" and count "3" put
				// 4.5; it is added only when getIndexFrom() is 1.
				if (mGift!=null && mGift.getIndexFrom()==1 && StringUtil.stringNotEmpty(mGift.getFriendly())) {
					gift_Intent.putExtra("friendly",Float.parseFloat(mGift.getFriendly())*Integer.parseInt(mNumber));
				}
				sendBroadcast(gift_Intent);
				//判断是否发给自己的礼物，发给自己的礼物就不再添加到聊天表中
				if (!mReceiverUserId.equals(ApplicationBase.userLoginInfo.getUserid())) {
					sendGiftMessage(mGift);
					break;
				}
				//发给自己的礼物不添加到聊天表中，但是播放自己送礼动画
				BoardCastManager.sendPlayGiftAnimationBroadcast(mGift.getImage(), mNumber, 1);
				break;
			}
			// Code 502 opens the dialog activity; 503 and every other code show a short toast.
			case 502:
				// 金币不足
				showLackCoinsTipDialog();
				break;
			case 503:
				// 礼物不存在或下线
				Toast.makeText(SendGiftIntentService.this, R.string.gift_unavailable, Toast.LENGTH_SHORT).show();
				break;
			default:
				// 其他错误
				Toast.makeText(SendGiftIntentService.this, R.string.send_gift_failed, Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * send gift message
	 * @param gift
	 */
	private void sendGiftMessage(Gift gift) {
		String mUserid = SharePreferenceHelp.getInstance(ApplicationBase.ctx)
				.getStringValue("userid");
		
		// Both DAOs are fetched for the user id read from preferences, so records land in that
		// user's store.
		ChatMessageDao mChatMessageDao = ChatMessageDao.getInstance(mUserid);
		RecentMessageDao mRecentMessageDao = RecentMessageDao.getInstance(mUserid);
		
		//新建请求
		String requstBody = null;
		// A receiver id of "8000" gets no chat message, stored record or recent entry, but the
		// animation below still plays.
		if (!mReceiverUserId.equals("8000")) {
			//新建一条聊天消息
			ChatMessage rawMessage = new ChatMessage();
			requstBody = Globals.gson.toJson(gift);
			rawMessage.setBody(requstBody);
			rawMessage.setCreateTime(new Date().getTime());
			// The message id is the sender id followed by the current milliseconds, and the gift
			// count is carried in the file length field.
			rawMessage.setMsgID(mUserid + System.currentTimeMillis());
			rawMessage.setState(2);
			rawMessage.setCommType(6);
			rawMessage.setFromUserid(mUserid);
			rawMessage.setToUserid(mReceiverUserId);
			rawMessage.setMsgSendType("send");
			rawMessage.setShowName(ApplicationBase.userInfo.getNickname());
			rawMessage.setLocalFileName("played");
			rawMessage.setFileLength(Integer.parseInt(mNumber));
	        // send message
			ChatMessageManager.sendMessage("gift", ChatMessageManager.createMessageGiftJson(rawMessage), mReceiverUserId);
			//添加记录
			mChatMessageDao.add(rawMessage);
			//发送广播通知收方
			BoardCastManager.sendAddMessageBroadcast(rawMessage);
			//更新最近聊天记录
			RecentMessage rm = new RecentMessage();
			rm.setMsgID(rawMessage.getMsgID());
			rm.setMessage(rawMessage.getBody());
			rm.setUserid(mReceiverUserId);
			rm.setNewNum(0);
			rm.setCreateTime(rawMessage.getCreateTime());
			rm.setCommType(rawMessage.getCommType());
			mRecentMessageDao.save(rm);
			//刷新聊天列表
			sendBroadcast(new Intent("yueliao.weiling.msg.refresh.chat.list"));
		}
		BoardCastManager.sendPlayGiftAnimationBroadcast(gift.getImage(), mNumber, 1);
	}
	
	public void showLackCoinsTipDialog() {
		AppLogs.PrintLog("zhaopei", "弹出AlertDialogActivity");
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service context,
		// not an Activity.
		startActivity(new Intent(this,AlertDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("from", "giftDetail"));
	}
}
