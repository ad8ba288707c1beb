package com.obdario.chat.activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.MyRing;
import com.obdario.common.util.NotifyUtil;
import com.obdario.common.view.WaveViewCircle;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.view.activity.SetNotDisturbActivity;
import com.weihua.interfaces.WeihuaInterface;
import com.weihua.tools.SharePreferenceHelp;
import java.util.Timer;
import java.util.TimerTask;

import yueliao.weiling.R;

/**
 * <strong>Description: </strong> 新的聊天界面<br>
 */
public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener,IAscTaskCallBack,ILayoutCallback,
        AbsListView.OnScrollListener, FunctionPanelFragment.OnFunctionItemClickedListener, ExpressPanelFragment.OnExpressItemClickedListener,
        BigExpressPopWindow.OnBigExpressClickListener, CompoundButton.OnCheckedChangeListener, SmallVideoRecorderFragment.OnRecordCompleteListener {

    // UI define
    private Button btn_call;
    private ImageButton btn_record;
    private TextView waveCircleBall_tip;
    private TextView waveCircleBall_tip0;
    private RelativeLayout callUserHead;// 呼入呼出用户头像
    private ImageView fall_head;
    private WaveViewCircle waveViewCircle;
    private TextView timeShower;// 通话时长控件

    public NewChatListAdapter mAdapter;

    private RelativeLayout refuseCall;// 拒接按钮
    private RelativeLayout answerCall;// 接听按钮
    private RelativeLayout incomeCallingBox;
    private RelativeLayout incomeCallingBoxShadow;
    private ToggleButton btn_mute;// 静音按钮
    private ToggleButton btn_speakon;// 扬声器按钮

    public static String curCallingMsgId = ""; // 当前正在通话的msg的id
    public String friendId = "";// 当前通话方的id

    private ChatMessageDao mChatMessageDao;// 存取本地数据库

    private Timer timer = null;//通话计时
    private TimerTask task = null;// 判断通话是否开始的timertask
    private int relationShip = 0;//双方的想爱程度
    private boolean talking = false;//是否正在通话

    //----新版送礼物引导逻辑--------------------------------------------------------
    private boolean fromMatch = false;//是否是从匹配页面过来的
    private boolean isOldFriend = false;// 互听界面从好友列表跳转过来为true，默认false
    private boolean isShowTruthHear = false;// 是否是从互动界面跳转而来,默认为false

    private ChatMessage removedTarget;

    //新版送礼物引导逻辑----结束---------------------------------------------------

    private PowerManager.WakeLock wakeLock;

    /**
     * One receiver handles all of these actions. The custom actions match by exact string, so
     * senders must use the same spelling.
     */
    public void registerBoardCast() {
        IntentFilter intfilter = new IntentFilter();
        intfilter.addAction("yueliao.weiling.calling.state.net.acaion");
        intfilter.addAction("yueliao.weiling.calling.state.acaion");
        intfilter.addAction("yueliao.weiling.calling.time.out.state.acaion");
        intfilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intfilter.addAction(Intent.ACTION_SCREEN_OFF);
        intfilter.addAction(Intent.ACTION_SCREEN_ON);
        intfilter.addAction("yueliao.weiling.calling.finish.view.acaion");
        intfilter.addAction("yueliao.weiling.intent.action.ACTION_FIRE_MESSAGE");
        intfilter.addAction("yueliao.weiling.intent.action.ACTION_REFRESH_NEWCHAT_LIST");
        intfilter.addAction("yueliao.weiling.intent.action.ADD_MESSAGE");
        intfilter.addAction("yueliao.weiling.intent.action.OPEN_ALBLUM_ON_NEWCHAT");
        intfilter.addAction("yueliao.weiling.intent.action.OPEN_PRIVATE_IMAGE_ON_NEWCHAT");
        intfilter.addAction("yueliao.weiling.intent.action.OPEN_CAMERA_ON_NEWCHAT");
        intfilter.addAction("yueliao.weiling.seng.blog.gift.action");
        intfilter.addAction("yueliao.weiling.view.end.call.add.friendly.action");//通话结束记录添加挡板新中断消息
        registerReceiver(broadcastReceiver, intfilter);
    }

    /**
     * The message is handed to mHandler2, and what and obj are read by its handler.
     */
    public void sendMessage(int what, Object obj) {
        Message m1 = new Message();
        m1.what = what;
        m1.obj = obj;
        mHandler2.sendMessage(m1);
    }

    /**
     * 挂断了：3,播放归位动画
     */
    public void waitToFinish() {
        waveCircleBall_tip0.clearAnimation();
        waveCircleBall_tip0.setVisibility(View.GONE);
        quiteCheckCalltimeoutTask();
        WeihuaInterface.stopVoice();
        MyRing.stop(NewChatActivity.this);
        setSpeakOn(true);
        talking = false;
        // The listener is removed before cancel, because cancel can still deliver the end callback
        // and rerun call-state logic during teardown.
        Animation an = fall_head.getAnimation();
        if (an != null) {
            AppLogs.PrintLog("zhaopei", "an is null" + (an == null));
            an.setAnimationListener(null);
            an.cancel();
        }
        fall_head.clearAnimation();
        fall_head.setVisibility(View.GONE);
        btn_call.setText("");
        btn_call.setBackgroundResource(R.drawable.call_button_bg);
        btn_record.setImageResource(R.drawable.chat_record_bg);
        // The record button goes back to touch-driven recording, and the click listener is dropped
        // so the two do not both fire.
        btn_record.setOnTouchListener(onTouchListenerx);
        btn_record.setOnClickListener(null);
        refuseCall.setVisibility(View.VISIBLE);
        answerCall.setVisibility(View.VISIBLE);
        refuseCall.setBackgroundResource(R.drawable.ms_lt_call_end);
        answerCall.setBackgroundResource(R.drawable.ms_lt_call_answer);
        callUserHead.setVisibility(View.VISIBLE);
        // This centres the head vertically in the incoming-call box. With a 400 px box and a 100
        // px head, top is 150 and bottom is 250.
        callUserHead.layout(callUserHead.getLeft(), incomeCallingBox
                        .getHeight() / 2 - callUserHead.getHeight() / 2,
                callUserHead.getRight(), incomeCallingBox.getHeight() / 2
                        + callUserHead.getHeight() / 2);
        incomeCallingBox.setVisibility(View.GONE);
        incomeCallingBoxShadow.setVisibility(View.GONE);
        btn_call.setOnClickListener(this);

        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }

        stopPlay();
        mChatMessageDao.updataMessageState(curCallingMsgId, 15);
        // This reads the duration text while it is still shown. The delayed runnable below clears
        // it 500 ms later.
        mChatMessageDao.updataMessageBody(curCallingMsgId, timeShower.getText().toString());
        mAdapter.getChatMessageByMsgId(curCallingMsgId).setBody(timeShower.getText().toString());

        // The duration text and the speaker and mute buttons stay visible for 500 ms after the
        // hang-up.
        timeShower.postDelayed(new Runnable() {// 延时清掉通话时间并隐藏扬声器、静音按钮
            public void run() {
                timeShower.setText("");
            btn_speakon.setVisibility(View.GONE);
            btn_mute.setVisibility(View.GONE);

                    }

        }, 500);

        mAdapter.getChatMessageByMsgId(curCallingMsgId).setState(15);
        MyWakeLockManager.getInstance().releaseProximityWakeLock();
        // This is static and shared by every instance. It must stay set until the DAO and adapter
        // calls above have used it, and an empty string means no call is in progress.
        curCallingMsgId = "";
        mAdapter.notifyDataSetChanged();

        // When relationShip is 1, the plain call button is shown instead of the wave circle.
        if (relationShip == 1) {
            waveCircleBall_tip.setVisibility(View.GONE);
            waveCircleBall_tip0.clearAnimation();
            waveCircleBall_tip0.setVisibility(View.GONE);
            btn_call.setVisibility(View.VISIBLE);
            waveViewCircle.setVisibility(View.GONE);
        } else {
            showWaveCicleByCallRight();
        }

        Intent intent2 = new Intent(
                "yueliao.weiling.msg.refresh.chat.list");

        // The user id extra is added only for a match in chat mode that did not come from the
        // friend list or the interaction screen.
        if (fromMatch && UserConstants.getchatMode()){
            if (!isOldFriend && !isShowTruthHear) {
                intent2.putExtra("userid", friendId);
            }
        }
        sendBroadcast(intent2);

        //----新版送礼物引导逻辑--------------------------------------------------------
        removedTarget = null;


        // The key is the login user id followed by "popoutCallPreventTip". Once it is true, this
        // whole block is skipped for that user, so the prompt appears at most once per account.
        if (!SharePreferenceHelp.getInstance(ApplicationBase.ctx).getBooleanValue(
                SharePreferenceHelp.getInstance(ApplicationBase.ctx)
                        .getStringValue("userid")
                        + "popoutCallPreventTip", false)) {

            long lastRefuseCallTime = SharePreferenceHelp.getInstance(ApplicationBase.ctx).getLongValue(
                    SharePreferenceHelp.getInstance(ApplicationBase.ctx)
                            .getStringValue("userid")
                            + "lastRefuseCallTime");

            /**
             * 判断系统时间和上一次弹框标准时间的差距是否满足了要求
             */
            long curtime = System.currentTimeMillis();


            // The window is 10 * 60 * 1000 = 600000 ms. If the stored time is t, a hang-up at t +
            // 9 minutes shows the prompt. A hang-up at t + 11 minutes only moves the stored time
            // to now. The stored time is never moved while inside the window.
            if (curtime - lastRefuseCallTime < 10 * 60 * 1000) {
                final CustomizeDialogs dialoge = new CustomizeDialogs(NewChatActivity.this);
                dialoge.setTitle("你被打扰了吗?");
                dialoge.setMessage("如果觉得被打扰了,你可以点击下方的“设置免打扰”前往开启免打扰功能.");
                dialoge.setCancelable(true);
                dialoge.setButtonText("取消", "设置免打扰", null);
                dialoge.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
                    @Override
                    public void EventActivated(CustomzieHelp.DialogPick pick_btn, CustomizeDialogs ThisDialogs, Object tagObject1, Object tagObject2) {
                        // DialogPick.ok only dismisses. DialogPick.cancel opens the do-not-disturb
                        // settings screen.
                        if (pick_btn.equals(CustomzieHelp.DialogPick.ok)) {
                            dialoge.dismiss();
                        } else if (pick_btn.equals(CustomzieHelp.DialogPick.cancel)) {
                            Intent intent = new Intent(NewChatActivity.this,SetNotDisturbActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                dialoge.show();
                // The flag is set as soon as the dialog is shown, whichever button is picked
                // later.
                SharePreferenceHelp.getInstance(ApplicationBase.ctx).setBooleanValue(
                        SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue(
                                "userid") + "popoutCallPreventTip", true);
            } else {
                //更新标准时间戳
                SharePreferenceHelp.getInstance(ApplicationBase.ctx).setLongValue(
                        SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue(
                                "userid") + "lastRefuseCallTime", curtime);
            }
        }

        AppLogs.PrintLog("zhaopei", "fromMatch:" + fromMatch);
        //新版送礼物引导逻辑----结束---------------------------------------------------
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        NotifyUtil.cancelNotify(123456789);
        // The toggles and mic mute are reset so the next call starts unmuted.
        btn_speakon.setChecked(false);
        btn_mute.setChecked(false);
        WeihuaInterface.setMicMute(false);

    }

    /**
     * This acts only when fromMatch is set. Outside chat mode it clears the flag. In chat mode it
     * calls the parent's finish directly, and the wave-circle update below still runs afterwards.
     */
    private void resetFromMatch() {
        if (fromMatch) {
            if (!UserConstants.getchatMode()) {
                fromMatch = false;
            }

            if (UserConstants.getchatMode()) {
                if (!isOldFriend && !isShowTruthHear) {
                    // The list is emptied only when the match is neither an old friend nor from
                    // the interaction screen.
                    mAdapter.getData().clear();
                }
                super.finish();
            }
            if (relationShip != 1) {
                showWaveCicleByCallRight();
            } else {
                waveCircleBall_tip.setVisibility(View.GONE);
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);
                btn_call.setVisibility(View.VISIBLE);
                waveViewCircle.setVisibility(View.GONE);
            }

        }
    }


    /**
     * 通话结束时运行
     */
    public void waitToFinish2() {
        // This ends a call and puts the removed call record back as the newest item. Unlike
        // waitToFinish, it only changes the state when the stored state is 14.
        waveCircleBall_tip0.clearAnimation();
        waveCircleBall_tip0.setVisibility(View.GONE);
        quiteCheckCalltimeoutTask();
        WeihuaInterface.stopVoice();
        MyRing.stop(NewChatActivity.this);
        setSpeakOn(true);
        talking = false;
        AppLogs.PrintLog("zhaopei", "waitToFinish2()");
        Animation an = fall_head.getAnimation();
        if (an != null) {

            AppLogs.PrintLog("zhaopei", "an is null" + (an == null));
            an.setAnimationListener(null);
            an.cancel();
        }
        fall_head.clearAnimation();
        fall_head.setVisibility(View.GONE);
        btn_call.setBackgroundResource(R.drawable.call_button_bg);
        btn_call.setText("");
        btn_record.setImageResource(R.drawable.chat_record_bg);
        btn_record.setOnTouchListener(onTouchListenerx);
        btn_record.setOnClickListener(null);
        refuseCall.setVisibility(View.VISIBLE);
        answerCall.setVisibility(View.VISIBLE);
        refuseCall.setBackgroundResource(R.drawable.ms_lt_call_end);
        answerCall.setBackgroundResource(R.drawable.ms_lt_call_answer);
        callUserHead.setVisibility(View.VISIBLE);
        callUserHead.layout(callUserHead.getLeft(), incomeCallingBox
                        .getHeight() / 2 - callUserHead.getHeight() / 2,
                callUserHead.getRight(), incomeCallingBox.getHeight() / 2
                        + callUserHead.getHeight() / 2);
        incomeCallingBox.setVisibility(View.GONE);
        incomeCallingBoxShadow.setVisibility(View.GONE);
        btn_call.setOnClickListener(this);

        mChatMessageDao.updataMessageBody(curCallingMsgId, timeShower.getText().toString());
        // The duration text is copied here, before the delayed runnable clears it.
        if (removedTarget != null) {
            removedTarget.setBody(timeShower.getText().toString());
        }



        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }

        stopPlay();
        timeShower.postDelayed(new Runnable() {// 延时清掉通话时间并隐藏扬声器、静音按钮
            public void run() {
                timeShower.setText("");
                btn_speakon.setVisibility(View.GONE);
                btn_mute.setVisibility(View.GONE);
            }

        }, 500);

        //----新版送礼物引导逻辑--------------------------------------------------------
        if (fromMatch && UserConstants.getchatMode()){
            if (isOldFriend || isShowTruthHear) {
                if (removedTarget != null) {
                    if (mChatMessageDao.getChatMessageByMsgID(curCallingMsgId) != null && mChatMessageDao.getChatMessageByMsgID(curCallingMsgId).getState() == 14) {
                        // The duration is in whole seconds: a record created 75000 ms ago gives
                        // 75.
                        mChatMessageDao.updataMessageState(curCallingMsgId, 16, (System.currentTimeMillis() - removedTarget.getCreateTime()) / 1000L);
                        removedTarget.setState(16);
                    }
                    removedTarget.setFileLength((System.currentTimeMillis() - removedTarget.getCreateTime()) / 1000L);
                    // The creation time is reset to now and the record is moved to the end in both
                    // the adapter and the database, so it sorts as the latest message.
                    removedTarget.setCreateTime(System.currentTimeMillis());
                    mAdapter.getData().add(removedTarget);
                    mChatMessageDao.moveToEnd(curCallingMsgId);
                }
            }
        } else {
            if (removedTarget != null) {
                if (mChatMessageDao.getChatMessageByMsgID(curCallingMsgId) != null && mChatMessageDao.getChatMessageByMsgID(curCallingMsgId).getState() == 14) {
                    mChatMessageDao.updataMessageState(curCallingMsgId, 16, (System.currentTimeMillis() - removedTarget.getCreateTime()) / 1000L);
                    removedTarget.setState(16);
                }
                removedTarget.setFileLength((System.currentTimeMillis() - removedTarget.getCreateTime()) / 1000L);
                removedTarget.setCreateTime(System.currentTimeMillis());
                mAdapter.getData().add(removedTarget);
                mChatMessageDao.moveToEnd(curCallingMsgId);
            }
        }

        //---------------------------------------------------------------------------------------------
        MyWakeLockManager.getInstance().releaseProximityWakeLock();
        // This is cleared only after every DAO call that uses the id. Moving it earlier would make
        // those updates target an empty id.
        curCallingMsgId = "";
        mAdapter.notifyDataSetChanged();
        // The list scrolls so the re-added record and any tip are visible.
        scollListToTail(false);
        startMusic(30);

        if (relationShip == 1) {
            waveCircleBall_tip.setVisibility(View.GONE);
            waveCircleBall_tip0.clearAnimation();
            waveCircleBall_tip0.setVisibility(View.GONE);
            btn_call.setVisibility(View.VISIBLE);
            waveViewCircle.setVisibility(View.GONE);

        } else {
            showWaveCicleByCallRight();
        }


        NotifyUtil.cancelNotify(123456789);
        Intent intent2 = new Intent(
                "yueliao.weiling.msg.refresh.chat.list");
        if (fromMatch && UserConstants.getchatMode()){
            if (!isOldFriend && !isShowTruthHear) {
                intent2.putExtra("userid", friendId);
            }
        }
        sendBroadcast(intent2);

        //----新版送礼物引导逻辑--------------------------------------------------------

        if (fromMatch && UserConstants.getchatMode()){
            // The gift tip needs a call of at least 60 seconds: 75 adds it, 59 does not. It reads
            // the fileLength set above, so removedTarget must not be cleared before this point.
            if ((isOldFriend || isShowTruthHear) && removedTarget != null && removedTarget.getFileLength() >= 60) {
                ChatMessage tipMessage = new ChatMessage();
                // The id is the login user id followed by the current time in milliseconds.
                tipMessage.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid") + String.valueOf(System.currentTimeMillis()));
                tipMessage.setCommType(8);
                AppLogs.PrintLog("zhaopei", "error 2");
                tipMessage.setState(6);
                tipMessage.setFromUserid(friendId);
                tipMessage.setToUserid(loginUserid);
                tipMessage.setMsgSendType("receiver");
                tipMessage.setAck(0);
                // The body carries a tag element whose url opens the gift shop for friendId.
                tipMessage.setBody("觉得对方不错，送个礼物则增加下亲密度吧~ <tag url=\"" + "obdario://giftshop?userid=" + friendId + "\"" + ">送礼物</tag>");

                mChatMessageDao.add(tipMessage);
                mAdapter.getData().add(tipMessage);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (removedTarget != null && removedTarget.getFileLength() >= 60) {
                ChatMessage tipMessage = new ChatMessage();
                tipMessage.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid") + String.valueOf(System.currentTimeMillis()));
                tipMessage.setCommType(8);
                AppLogs.PrintLog("zhaopei", "error 2");
                tipMessage.setState(6);
                tipMessage.setFromUserid(friendId);
                tipMessage.setToUserid(loginUserid);
                tipMessage.setMsgSendType("receiver");
                tipMessage.setAck(0);
                tipMessage.setBody("觉得对方不错，送个礼物则增加下亲密度吧~ <tag url=\"" + "obdario://giftshop?userid=" + friendId + "\"" + ">送礼物</tag>");

                mChatMessageDao.add(tipMessage);
                mAdapter.getData().add(tipMessage);
                mAdapter.notifyDataSetChanged();
            }
        }

        // removedTarget is cleared only after the tip check, which depends on it.
        removedTarget = null;
        //新版送礼物引导逻辑----结束---------------------------------------------------

        AppLogs.PrintLog("zhaopei", "fromMatch:" + fromMatch);

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        NotifyUtil.cancelNotify(123456789);
        btn_speakon.setChecked(false);
        btn_mute.setChecked(false);
        WeihuaInterface.setMicMute(false);

    }


}
