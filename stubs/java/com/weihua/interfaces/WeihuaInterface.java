/*
 * Stand-in for the voice SDK's front door (com.weihua, outside code). It hands every call on to
 * the app's SipManager, which drives the pjsua stand-in.
 */
package com.weihua.interfaces;

import android.content.Context;

import com.calmevik.sip.SipManager;
import com.calmevik.weihua.sua.Pjsua;
import com.weihua.contants.Constants;
import com.weihua.http.NetState;

public class WeihuaInterface {
	private static int lastNetType = -1;

	/** Sets up the SDK for this app (account name and key), then registers on a worker thread. */
	public static void init(Context context, String account, String key) {
		Constants.application = context.getApplicationContext();
		Constants.account = account;
		Constants.m_pjSipHelper = new Pjsua();
		lastNetType = NetState.checkPhoneCallNetType();
		SipManager.getInstance().initSip(Constants.m_pjSipHelper);
	}

	/** The network changed: a new network type means a new address. */
	public static void netChange() {
		int type = NetState.checkPhoneCallNetType();
		boolean changed = type != lastNetType;
		lastNetType = type;
		SipManager.getInstance().netChange(changed);
	}

	public static void openSoft(int netType) {
		SipManager.getInstance().receptionSystem(netType);
	}

	public static void closeSoft() {
		SipManager.getInstance().backstageSystem();
	}

	public static void setVoiceAdapter() {
		SipManager.getInstance().setNewVoiceAdaper();
	}

	public static void setMessageCallback(RecevierMessageInterface callback) {
		SipManager.getInstance().setMessageCallBack(callback);
	}

	public static void setSpeakerOn(boolean on) {
		SipManager.getInstance().setSpeakerOn(on);
	}

	public static void setMicMute(boolean mute) {
		SipManager.getInstance().setMicMute(mute);
	}

	/** A plain call; true when it was placed. */
	public static boolean startCall(String userId) {
		return SipManager.getInstance().makeCall(userId) == 0;
	}

	/** A match call, sent with its Call-Type ("R" when empty); true when it was placed. */
	public static boolean startMatch(String userId, String type) {
		return SipManager.getInstance().makeCall2(userId, type) == 0;
	}

	public static void answerCall(int code) {
		SipManager.getInstance().answerCall(code);
	}

	public static void endCall() {
		SipManager.getInstance().endCall();
	}

	public static void playVoice(int rawId) {
		SipManager.getInstance().playRingBackVoice(rawId);
	}

	public static void stopVoice() {
		SipManager.getInstance().stopRingVoice();
	}
}
