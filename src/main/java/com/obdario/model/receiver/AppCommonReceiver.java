/*
 * Routes the app's fixed broadcasts by their action string. On boot it starts CommonService. For
 * the SIP and call actions it reads the intent extras, logs them under the "pjsua" tag and hands
 * them to BoardCastManager, CallBiz or PushMessageReceiver. Each branch stands alone, and an
 * action that matches no branch is ignored. Incoming SIP messages are passed on only when a
 * non-empty "token" preference exists, while send-state callbacks are always passed on.
 */
package com.obdario.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdario.callclient.biz.CallBiz;
import com.obdario.common.receiver.PushMessageReceiver;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.manager.BoardCastManager;
import com.weihua.service.CommonService;
import com.weihua.tools.AppLogs;
import com.weihua.tools.SharePreferenceHelp;

/**
 * 应用固定广播接收器
 * 
 */
public class AppCommonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every comparison calls equals on the constant string, so a null action falls through all
        // branches without an exception.
        String action = intent.getAction();

        /** 开机启动 */
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Intent it = new Intent(context, CommonService.class);
            context.startService(it);

        } else if ("yueliao.weiling.login.sip.failed.action".equals(action)) {// 登录失败
             BoardCastManager.loginWeb();

        } else if ("yueliao.weiling.call.coming.action".equals(action)) {// 收到来电
            // The "callerID" extra goes into userid and "incomingCallId" goes into callerID, so
            // CallBiz.receiverCalled gets (callerID extra, incomingCallId extra, callType extra);
            // userNumber is only logged.
            String userid = intent.getStringExtra("callerID");
            String userNumber = intent.getStringExtra("userNumber");
            String callerID = intent.getStringExtra("incomingCallId");
            String callerType = intent.getStringExtra("callType");
            AppLogs.printLog("pjsua", "收到来电:" + userid + "电话号码：" + userNumber);
            CallBiz.receiverCalled(userid, callerID, callerType);

        } else if ("yueliao.weiling.call.net.state.action".equals(action)) {// 当前通话的网络状态。

            // If the extra is missing, CallBiz.sendNetState receives the default 5.
            int netState = intent.getIntExtra("netState", 5);
            AppLogs.printLog("pjsua", "通话中的网络状态:" + netState);
            CallBiz.sendNetState(netState);

        } else if ("yueliao.weiling.call.state.action".equals(action)) {// 呼叫状态

            // If the extra is missing, CallBiz.sendCallState receives the default 0.
            int callState = intent.getIntExtra("callState", 0);
            AppLogs.printLog("pjsua", "呼叫状态:" + callState);
            CallBiz.sendCallState(callState);

        } else if ("yueliao.weiling.call.timeout.action".equals(action)) {// 呼叫超时

            AppLogs.printLog("pjsua", "呼叫超时");
            CallBiz.sendCallTimeOutState();

        } else if ("yueliao.weiling.calling.voice.action".equals(action)) {// 麦克被禁

        	AppLogs.printLog("pjsua", "麦克风被禁");

        } else if ("yueliao.weiling.receive.bytesviawwan.action".equals(action)) {// 一次消耗的移动流量

            // This value is only logged; nothing else reads it.
            Integer bytes = intent.getIntExtra("bytes", 0);
            AppLogs.printLog("pjsua", "通话一次消耗的移动流量:" + bytes);

        } else if ("yueliao.weiling.sip.message.action".equals(action)) {// 收到Sip消息

            String sipMessage = intent.getStringExtra("sipMessage");
            String from = intent.getStringExtra("from");
            String to = intent.getStringExtra("to");

            AppLogs.printLog("pjsua", "收到的Sip消息from:" + from);
            AppLogs.printLog("pjsua", "收到的Sip消息to:" + to);
            
            AppLogs.printLog("pjsua", "收到的Sip消息:" + sipMessage);
            
            // 已有token（已登录）时才转发Sip消息
            if (!StringUtil.stringEmpty(SharePreferenceHelp
                    .getInstance(ApplicationBase.ctx)
                    .getStringValue("token"))) {
                // The original intent is passed on unchanged, so PushMessageReceiver sees the same
                // action and extras this method received.
                PushMessageReceiver.getInstance().onReceive(context, intent);

            }
        } else if ("yueliao.weiling.send.sip.message.state.action".equals(action)) {// Sip消息发送后的回调
            String call_id = intent.getStringExtra("call_id");
            String to = intent.getStringExtra("to");
            String body = intent.getStringExtra("body");
            // These extras fall back to -1 and 0 when absent. Here they are only logged, and the
            // whole intent is passed on below.
            int status = intent.getIntExtra("status", -1);
            int scode = intent.getIntExtra("scode", 0);

            AppLogs.printLog("pjsua", "call_id:" + call_id);
            AppLogs.printLog("pjsua", "to:" + to);
            AppLogs.printLog("pjsua", "body:" + body);
            AppLogs.printLog("pjsua", "status:" + status);
            AppLogs.printLog("pjsua", "scode:" + scode);

            PushMessageReceiver.getInstance().onReceive(context, intent);

        }
    }
}
