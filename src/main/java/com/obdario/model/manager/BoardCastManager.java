/*
 * Gives the rest of the app one place to raise broadcast events. Each static method builds an
 * Intent with a fixed action string, attaches its arguments as extras, and hands it to a Context
 * for delivery. Nearly every method sends through the static ApplicationBase.ctx, so that field
 * must be non-null at call time. startSoft, endSoft and sendUserInfoRefreshAction use the Context
 * passed in instead. The class holds no state of its own; the action strings and extra keys are
 * the whole contract with receivers, which must match them exactly.
 */
package com.obdario.model.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obdario.chat.entity.ChatMessage;
import com.obdario.control.init.ApplicationBase;
import com.obdario.dynamic.entity.BlogEntity;
import com.obdario.match.entity.MatchedGirl;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.user.model.UserInfo;

/**
 * Stateless holder of static senders; no instance is ever needed.
 */
public class BoardCastManager {

    /**
     * Sends with no extras and no package restriction, so any receiver registered for this action
     * string can get it, including one in another app; the other three tab methods behave the same
     * way.
     */
    public static void sendMainTab1BoardCast() {
        Intent intent = new Intent("yueliao.weiling.show.main.tab1");
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void sendMainTab2BoardCast() {
        Intent intent = new Intent("yueliao.weiling.show.main.tab2");
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void sendMainTab3BoardCast() {
        Intent intent = new Intent("yueliao.weiling.show.main.tab3");
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void sendMainTab4BoardCast() {
        Intent intent = new Intent("yueliao.weiling.show.main.tab4");
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    /**
     * Uses the caller's Context rather than ApplicationBase.ctx, so it works regardless of that
     * field. The on and off actions differ only in their suffix, so a receiver must register both
     * to see both transitions.
     */
    public static void startSoft(Context context) {
        context.sendBroadcast(new Intent("yueliao.weiling.start.backgroud.on.action"));
    }

    public static void endSoft(Context context) {
        context.sendBroadcast(new Intent("yueliao.weiling.start.backgroud.off.action"));
    }

    public static void checkUploadLocation() {
        Intent intent = new Intent("yueliao.weiling.check.uploadlocation.action");
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void loginWebSuccess() {
        Intent intent = new Intent("yueliao.weiling.login.web.success.action");
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void loginWeb() {
        Intent intent = new Intent("yueliao.weiling.login.web.action");
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    /**
     * The receiver gets the int 8 under "event_tag" and tells events apart by that value.
     */
    public static void showUpdateNotice() {
        Intent intent = new Intent("yueliao.weiling.IICallService.nofince");
        intent.putExtra("event_tag" , 8);
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void checkMorePoint() {
        Intent intent = new Intent("yueliao.weiling.show.more.point");
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void checkRegisterSms(String shownumber) {
        Intent intent = new Intent("yueliao.weiling.userinfo.userreg_2");
        // setPackage limits delivery to receivers inside this app's own package, unlike the
        // unrestricted sends above. The number string is forwarded unchanged, and a null is stored
        // as a null extra.
        intent.setPackage(ApplicationBase.ctx.getPackageName());
        intent.putExtra("number", shownumber);

        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void checkRegister(String shownumber) {
        Intent intent = new Intent("yueliao.weiling.userinfo.userreg");
        intent.setPackage(ApplicationBase.ctx.getPackageName());
        intent.putExtra("number", shownumber);

        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void getWXtoken(String token, String openid) {
        Intent intent = new Intent("yueliao.weiling.login.wx.action");
        // Restricted to this app's package, so the token and openid pair stays with this app's own
        // receivers.
        intent.setPackage(ApplicationBase.ctx.getPackageName());
        intent.putExtra("token", token);
        intent.putExtra("openid", openid);
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void gotoLogin(String erronContact) {
        // The action name, not the extra, is what receivers match on; "erronContact" is just
        // carried along for them to read.
        Intent intent = new Intent("yueliao.weiling.close.maintab");
        intent.setPackage(ApplicationBase.ctx.getPackageName());
        intent.putExtra("erronContact", erronContact);
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void sendUserInfoRefreshAction(Context context, UserInfo info) {
        // A null info sends nothing at all and gives the caller no signal, so callers cannot tell
        // a skipped refresh from a sent one.
        if (info != null) {
            Intent user_info_intent = new Intent("yueliao.weiling.user.info.refresh.action");
            // The package filter comes from the supplied Context, which matches
            // ApplicationBase.ctx only when both belong to this app.
            user_info_intent.setPackage(context.getPackageName());
            user_info_intent.putExtra("userid", info.getUserid());
            user_info_intent.putExtra("avatar", info.getAvatar());
            user_info_intent.putExtra("nickname", info.getNickname());
            user_info_intent.putExtra("distance", info.getDistance());
            user_info_intent.putExtra("signtext", info.getSigntext());
            context.sendBroadcast(user_info_intent);
        }
    }

    public static void sipLoginWeb() {
        Intent intent = new Intent("yueliao.weiling.login.sip.failed.action");
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    /**
     * All four values, including the time, are passed through as strings with no parsing or
     * checks.
     */
    public static void getSipMessage(String sipMessage, String from, String to, String time) {
        Intent intent = new Intent("yueliao.weiling.sip.message.action");
        intent.setPackage(ApplicationBase.ctx.getPackageName());
        intent.putExtra("sipMessage", sipMessage);
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        intent.putExtra("time", time);

        ApplicationBase.ctx.sendBroadcast(intent);
    }

    /**
     * status and scode are forwarded as raw ints; any meaning or range check is left to the
     * receiver.
     */
    public static void sendMessageState(String callid, String to, String body, int status, int scode) {
        Intent intent = new Intent("yueliao.weiling.send.sip.message.state.action");
        intent.setPackage(ApplicationBase.ctx.getPackageName());
        intent.putExtra("call_id", callid);
        intent.putExtra("to", to);
        intent.putExtra("body", body);
        intent.putExtra("status", status);
        intent.putExtra("scode", scode);
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    /**
     * Parameter names differ from the extra keys: comingName is sent as "callerID", userContact as
     * "userNumber", and calllog as "incomingCallId".
     */
    public static void inComingCall(String comingName, String userContact, String calllog, String calltype) {
        Intent callIntent = new Intent("yueliao.weiling.call.coming.action");
        callIntent.setPackage(ApplicationBase.ctx.getPackageName());
        callIntent.putExtra("callerID", comingName);
        callIntent.putExtra("userNumber", userContact);
        callIntent.putExtra("incomingCallId", calllog);
        callIntent.putExtra("callType", calltype);
        ApplicationBase.ctx.sendBroadcast(callIntent);
    }

    /**
     * No package restriction is set here, unlike the incoming-call broadcast, and the state int is
     * not validated.
     */
    public static void callingState(int state) {
        Intent callstate = new Intent("yueliao.weiling.call.state.action");
        callstate.putExtra("callState", state);
        ApplicationBase.ctx.sendBroadcast(callstate);
    }

    public static void callingNetState(int state) {
        Intent callstate = new Intent("yueliao.weiling.call.net.state.action");
        callstate.putExtra("netState", state);
        ApplicationBase.ctx.sendBroadcast(callstate);
    }

    /**
     * Forwards a byte count as an int under "bytes"; the value is neither accumulated nor checked
     * here.
     */
    public static void sendBytesViaWWAN(int bytes) {
        Intent byteIntent = new Intent("yueliao.weiling.receive.bytesviawwan.action");
        byteIntent.putExtra("bytes", bytes);
        ApplicationBase.ctx.sendBroadcast(byteIntent);
    }

    public static void initVoiceFail(boolean enabled) {
        Intent intent = new Intent("yueliao.weiling.calling.voice.action");
        intent.putExtra("enabled", enabled);
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void calledTimeOut() {
        Intent intent = new Intent("yueliao.weiling.call.timeout.action");
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void loginSip() {
        Intent intent = new Intent("yueliao.weiling.loginsip.action");
        ApplicationBase.ctx.sendBroadcast(intent);
    }


    /**
     * 用户匹配成功提示
     */
    public static void userMatchTipsBroad(String userContact) {
        Intent matchIntent = new Intent("yueliao.weiling.user.poptips.action");
        matchIntent.putExtra("contact", userContact);

        ApplicationBase.ctx.sendBroadcast(matchIntent);
    }

    /**
     * 开启音乐
     */
    public static void userMatchMusicBroad(Boolean userContact) {
        // Because the parameter is a boxed Boolean, Java picks the putExtra(String, Serializable)
        // overload, with no unboxing. A null is therefore stored without an exception, and
        // getBooleanExtra then returns the receiver's default.
        Intent matchIntent = new Intent("yueliao.weiling.user.open.music.action");
        matchIntent.putExtra("contact", userContact);

        ApplicationBase.ctx.sendBroadcast(matchIntent);
    }

    public static void userMatchReset() {
        Intent matchIntent = new Intent("yueliao.weiling.user.remote.init.action");

        ApplicationBase.ctx.sendBroadcast(matchIntent);
    }

    /**
     * Delivered only inside this process: receivers registered with Context.registerReceiver never
     * see it, and they must register through LocalBroadcastManager instead.
     */
    public static void sendUpdateCoinNumberBroadcast() {
        Intent intent = new Intent("yueliao.weiling.intent.action.UPDATE_COIN_NUMBER");
        LocalBroadcastManager.getInstance(ApplicationBase.ctx).sendBroadcast(intent);
    }

    public static void sendAddMessageBroadcast(ChatMessage chatMessage) {
        // setPackage keeps the ChatMessage extra within this app's receivers; the extra's key
        // "chat_message" is what they must read.
        ApplicationBase.ctx.sendBroadcast(new Intent("yueliao.weiling.intent.action.ADD_MESSAGE").setPackage(ApplicationBase.ctx.getPackageName()).putExtra("chat_message", chatMessage));
    }

    /**
     * The action string is spelled ALBLUM, and receivers must register that exact spelling; the
     * MYINFO album action uses it too.
     */
    public static void send_OPEN_ALBLUM_ON_NEWCHAT_Broadcast() {
        ApplicationBase.ctx.sendBroadcast(new Intent("yueliao.weiling.intent.action.OPEN_ALBLUM_ON_NEWCHAT"));
    }

    public static void send_OPEN_PRIVATE_IMAGE_ON_NEWCHAT_Broadcast() {
        ApplicationBase.ctx.sendBroadcast(new Intent("yueliao.weiling.intent.action.OPEN_PRIVATE_IMAGE_ON_NEWCHAT"));
    }

    public static void send_OPEN_CAMERA_ON_NEWCHAT_Broadcast() {
        ApplicationBase.ctx.sendBroadcast(new Intent("yueliao.weiling.intent.action.OPEN_CAMERA_ON_NEWCHAT"));
    }

    public static void send_OPEN_ALBLUM_ON_MYINFO_Broadcast() {
        ApplicationBase.ctx.sendBroadcast(new Intent("yueliao.weiling.intent.action.OPEN_ALBLUM_ON_MYINFO"));
    }

    public static void send_OPEN_CAMERA_ON_MYINFO_Broadcast() {
        // The action here reads OPEN_CANERA_ON_MYINFO, while the NEWCHAT variant reads CAMERA; a
        // receiver must use each exact string.
        ApplicationBase.ctx.sendBroadcast(new Intent("yueliao.weiling.intent.action.OPEN_CANERA_ON_MYINFO"));
    }

    public static void send_ACTION_FIRE_MESSAGE_Broadcast(Intent intent) {
        // Sends the caller's Intent as given: action, extras and any package filter are entirely
        // the caller's responsibility.
        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void send_ACTION_REFRESH_NEWCHAT_LIST_Broadcast() {
        ApplicationBase.ctx.sendBroadcast(new Intent("yueliao.weiling.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
    }

    public static void sendPlayGiftAnimationBroadcast(String imageUrl, String repeat, int giftType) {
        // An ordered broadcast, so receivers run one at a time by priority and any of them can
        // abort it before lower ones see it. The null permission means no permission is required
        // to receive it. The repeat count travels as a String under "gift_number".
        ApplicationBase.ctx.sendOrderedBroadcast(new Intent("yueliao.weiling.intent.action.SHOW_GIFT_ANIMATION").putExtra("gift_image_url", imageUrl).putExtra("gift_number", repeat).putExtra("type", giftType), null);
    }

    public static void userHeadAuthPhotoBoardCast() {
        ApplicationBase.ctx.sendBroadcast(new Intent("yueliao.weiling.auth_photo.action"));
    }

    public static void getNewRecommendBoardCast() {
        ApplicationBase.ctx.sendBroadcast(new Intent("yueliao.weiling.get.newcommend.action"));
    }

    public static void sendBlogBoardCast(String taskId) {
        Intent blogSendIntent = new Intent("yueliao.weiling.sendblog.action");
        // The id goes under "blogid", the same key the fail broadcast uses, whereas both success
        // variants use "taskId".
        blogSendIntent.putExtra("blogid", taskId);
        ApplicationBase.ctx.sendBroadcast(blogSendIntent);
    }

    /**
     * Both overloads share one action string. Receivers must expect "blogEntity" and "o_index" to
     * be missing when the short overload sent it; getIntExtra then yields the caller's default for
     * "o_index".
     */
    public static void sendBlogSuccessBoardCast(BlogEntity blogEntity, String taskId, int index) {
        Intent blogSendIntent = new Intent("yueliao.weiling.sendblog.success.action");
        blogSendIntent.putExtra("blogEntity", blogEntity);
        blogSendIntent.putExtra("taskId", taskId);
        blogSendIntent.putExtra("o_index", index);
        ApplicationBase.ctx.sendBroadcast(blogSendIntent);
    }

    /**
     * Carries only the task id, so a receiver cannot rebuild the blog entry from this variant.
     */
    public static void sendBlogSuccessBoardCast(String taskId) {
        Intent blogSendIntent = new Intent("yueliao.weiling.sendblog.success.action");
        blogSendIntent.putExtra("taskId", taskId);
        ApplicationBase.ctx.sendBroadcast(blogSendIntent);
    }


    /**
     * 发送失败的广播
     */
    public static void sendBlogFailBoardCast(String blogid) {
        Intent blogfailIntent = new Intent("yueliao.weiling.sendblog.fail.action");
        blogfailIntent.putExtra("blogid", blogid);
        ApplicationBase.ctx.sendBroadcast(blogfailIntent);
    }

    /**
     * Uses the int 1 under "event_tag", the same tag sendPicUploaded sends under a different
     * action.
     */
    public static void sendPicChoose(String path) {
        Intent intent = new Intent("yueliao.weiling.dynamic.pic.choose.action");
        intent.putExtra("pic_path", path);
        intent.putExtra("event_tag", 1);

        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void sendPicUploaded(DragUserAlbumInfo albumInfo) {
        Intent intent = new Intent("yueliao.weiling.view.photo.uploaded.action");
        // The album info is stored under the key "bumInfo", which receivers must read verbatim.
        intent.putExtra("bumInfo", albumInfo);
        intent.putExtra("event_tag", 1);

        ApplicationBase.ctx.sendBroadcast(intent);
    }

    /**
     * Both ids arrive as strings with no package restriction on delivery.
     */
    public static void sendEndCallFriend(String userId, String friendly) {
        Intent intent = new Intent("yueliao.weiling.view.end.call.add.friendly.action");
        intent.putExtra("userid", userId);
        intent.putExtra("friendly", friendly);

        ApplicationBase.ctx.sendBroadcast(intent);
    }

    public static void sendMatchGirl(MatchedGirl matchedGirl) {
        Intent intent = new Intent("yueliao.weiling.view.match.girl.action");
        // Restricted to this app's package so the MatchedGirl extra reaches only this app's
        // receivers.
        intent.setPackage(ApplicationBase.ctx.getPackageName());

        intent.putExtra("matchedGirl", matchedGirl);

        ApplicationBase.ctx.sendBroadcast(intent);

    }
}
