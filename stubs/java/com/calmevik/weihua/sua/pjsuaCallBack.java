/*
 * Stand-in for the callback interface of the voice SDK's native SIP stack (pjsua). The Pjsua
 * stand-in calls it with SIP codes: register 200/401/408, message status 200/202/404/408,
 * incoming calls and call states.
 */
package com.calmevik.weihua.sua;

public interface pjsuaCallBack {
	boolean onRegisterStateNotify(int regState);

	boolean onIncomingCallNotify(String callerID, String displayName, String incomingCallId, String usersNames, String calltype);

	boolean onCallStateNotify(int callState, String stateText);

	boolean onNetStateReportDuringCall(int netStateLevel);

	boolean onLog(int level, String logStr);

	boolean onMessageStatus(String call_id, String to, String body, int status, int scode);

	boolean onCallBpsNotify(float Bps);

	boolean onCallNetworkDataSendAndReceive(int bytesViaWiFi, int bytesViaWWAN);

	boolean onMessageRecieved(String from, String to, String messageBody, String timestr);

	boolean onTalkingID(String uids);

	boolean onMakecallReturn(int call_id);
}
