/*
 * Starts NewChatActivity for incoming and outgoing calls and broadcasts call, network and timeout
 * states for it to listen to. Everything goes through ApplicationBase.ctx, so the callers need no
 * Activity of their own. Incoming calls carry the caller's id and call id; outgoing ones set
 * callout. Receivers must register the same action strings used here.
 */
package com.obdario.callclient.biz;

import android.content.Intent;

import com.obdario.chat.activity.NewChatActivity;
import com.obdario.control.init.ApplicationBase;
import com.obdario.user.model.UserInfo;

/**
 * 通话业务：发起呼叫、来电，以及把SIP的通话广播转给聊天页面
 */
public class CallBiz {

	/**
	 * 来电：打开聊天页面接听。Call-Type "R" 是速配的呼叫。
	 */
	public static void receiverCalled(String userid, String callId, String callType) {
		Intent intent = new Intent(ApplicationBase.ctx, NewChatActivity.class);
		// Android needs this flag to start an activity from a context that is not an Activity,
		// which the shared application context may be.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("userid", userid);
		// The caller id goes under both keys, so the chat page finds the peer the same way as for
		// an outgoing call and also knows the call is incoming.
		intent.putExtra("called_userid", userid);
		intent.putExtra("called_callid", callId);
		// fromMatch is true only for the exact type "R"; a null or any other callType gives false.
		intent.putExtra("fromMatch", "R".equals(callType));
		ApplicationBase.ctx.startActivity(intent);
	}

	/**
	 * 呼叫对方：聊天页面打开后拨出
	 */
	public static void startCalling(UserInfo userInfo) {
		startCalling(userInfo, false);
	}

	public static void startCalling(UserInfo userInfo, boolean fromMatch) {
		Intent intent = new Intent(ApplicationBase.ctx, NewChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("callout", true);
		intent.putExtra("userid", userInfo.getUserid());
		intent.putExtra("fromMatch", fromMatch);
		ApplicationBase.ctx.startActivity(intent);
	}

	/** 通话状态 */
	public static void sendCallState(int state) {
		// The action string must match the receiver's filter character for character, or the state
		// is silently dropped.
		Intent intent = new Intent("yueliao.weiling.calling.state.acaion");
		intent.putExtra("calling_state", state);
		ApplicationBase.ctx.sendBroadcast(intent);
	}

	/** 通话中的网络状态 */
	public static void sendNetState(int state) {
		Intent intent = new Intent("yueliao.weiling.calling.state.net.acaion");
		intent.putExtra("calling_net_state", state);
		ApplicationBase.ctx.sendBroadcast(intent);
	}

	/** 呼叫超时 */
	public static void sendCallTimeOutState() {
		ApplicationBase.ctx.sendBroadcast(new Intent("yueliao.weiling.calling.time.out.state.acaion"));
	}
}
