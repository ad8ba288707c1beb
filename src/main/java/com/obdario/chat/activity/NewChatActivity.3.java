package com.obdario.chat.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.Function;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.WaveViewCircle;
import com.obdario.common.view.WaveViewSquare2;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.sjb.manager.MessageSoundManager;
import com.weihua.interfaces.RecevierMessageInterface;
import com.weihua.tools.Base64;
import com.weihua.tools.SharePreferenceHelp;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

public class NewChatActivity extends ChatBaseActivity implements
        View.OnClickListener, IAscTaskCallBack, ILayoutCallback, AbsListView.OnScrollListener, FunctionPanelFragment.OnFunctionItemClickedListener,
        ExpressPanelFragment.OnExpressItemClickedListener, BigExpressPopWindow.OnBigExpressClickListener,
        CompoundButton.OnCheckedChangeListener, SmallVideoRecorderFragment.OnRecordCompleteListener
{
    /**
     * An empty value means no call is in progress. animHandler case 2 shows the call controls only
     * when this is non-empty.
     */
    public static String curCallingMsgId = "";// 正在呼叫中的消息ID
    private TextView timeShower;
    private ImageButton btn_record;
    private RelativeLayout incomeCallingBoxShadow;
    private RelativeLayout incomeCallingBox;
    private RelativeLayout callUserHead;
    private ImageView callUserHeadBelowAnimation;
    private RelativeLayout refuseCall;
    private RelativeLayout answerCall;
    private ListView mList;
    public boolean m_playing = false;
    private MessageSoundManager mSoundManager = new MessageSoundManager();
    private Timer timer = null;
    private boolean sendFlag = true;
    private boolean photoPanelSwich = false;
    private boolean fromMatch = false;

    private ChatMessageDao mChatMessageDao;
    public NewChatListAdapter mAdapter;

    private TextView waveCircleBall_tip;
    private TextView waveCircleBall_tip0;
    private long totalTime;

    private ToggleButton btn_speakon;
    private ToggleButton btn_mute;
    private WaveViewCircle waveViewCircle;
    private WaveViewSquare2 waveViewSquare2;
    private Button btn_call;
    private TextView tv_record_time;

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        private RelativeLayout.LayoutParams lpTop, lpBottom;
        int lastY = 0;

        int addLenth = 1;
        int oglWidth = AppTool.dip2px(ApplicationBase.ctx, 15);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int ea = event.getAction();

            switch (ea) {
                case MotionEvent.ACTION_DOWN : // 按下
                    callUserHead.clearAnimation();
                    // The original layout params of both buttons are captured once, on the first
                    // touch. layout() calls during dragging change only the bounds, so restoring
                    // these params on release returns the buttons to their original size.
                    if (lpTop == null || lpBottom == null) {
                        lpTop = (RelativeLayout.LayoutParams) refuseCall.getLayoutParams();
                        lpBottom = (RelativeLayout.LayoutParams) answerCall
                                .getLayoutParams();
                    }
                    if (v.getId() == R.id.callUserHead) {
                        lastY = (int) event.getRawY();
                    } else if (v.getId() == R.id.incomeCallingBoxShadow) {

                    }

                    break;
                case MotionEvent.ACTION_UP :// 抬起
                    if (v.getId() == R.id.callUserHead) {

                        // Release zones: a head still between the refuse button's bottom and the
                        // answer button's top snaps back to the vertical centre of the box. A head
                        // above that range refuses the call with 486. A head below it answers with
                        // 200.
                        if (callUserHead.getTop() >= refuseCall.getBottom()
                                && callUserHead.getBottom() <= answerCall
                                        .getTop()) {
                            // 回到原点
                            callUserHead.layout(callUserHead.getLeft(),
                                    incomeCallingBox.getHeight() / 2
                                            - callUserHead.getHeight() / 2,
                                    callUserHead.getRight(), incomeCallingBox
                                            .getHeight()
                                            / 2
                                            + callUserHead.getHeight() / 2);
                            // 恢复button
                            refuseCall.setLayoutParams(lpTop);
                            answerCall.setLayoutParams(lpBottom);
                            refuseCall.setBackgroundResource(R.drawable.ms_lt_call_end);
                            answerCall
                                    .setBackgroundResource(R.drawable.ms_lt_call_answer);

                        } else if (callUserHead.getTop() < refuseCall
                                .getBottom()) {
                            // 拒绝接听
                            answerOrHandUp(486);
                            waitToFinish();
                            
                            // A refused call that came from matching also broadcasts the refusal
                            // tip and clears the match state.
                            if (fromMatch) {
                                BoardCastManager.userMatchTipsBroad("对方拒接");
								resetFromMatch();
							}

                        } else if (callUserHead.getBottom() > answerCall
                                .getTop()) {
                            // 接听
                            
                            callUserHead.setOnTouchListener(null);
                            answerOrHandUp(200);
                            if (photoPanelSwich) {
                                startfaceDownAnim();
                                photoPanelSwich = false;
                            }
                            incomeCallingBox.setVisibility(View.GONE);
                            incomeCallingBoxShadow.setVisibility(View.GONE);
                            callUserHead.setVisibility(View.GONE);
                            refuseCall.setVisibility(View.GONE);
                            answerCall.setVisibility(View.GONE);
                            callUserHeadBelowAnimation.setBackgroundDrawable(null);


                            btn_call.setBackgroundResource(R.drawable.endcall_button_bg);
                            btn_call.setText("结束");
                            waveViewCircle.setVisibility(View.GONE);
                            btn_call.setVisibility(View.VISIBLE);

                            // After answering, the record button no longer responds to touch and
                            // btn_call is rebound to end the call.
                            btn_record.setOnTouchListener(null);
                            btn_call.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.btn_call) {
                                        endCall();
                                    }
                                }
                            });
                            stopPlay();

                        }
                    } else if (v.getId() == R.id.incomeCallingBoxShadow) {

                    }

                    break;
                case MotionEvent.ACTION_MOVE : // 移动
                    if (v.getId() == R.id.callUserHead) {
                        int nowY = (int) event.getRawY();
                        if (nowY >= lastY) {
                            // 下拉
                            callUserHead
                                    .layout(callUserHead.getLeft(),
                                            callUserHead.getTop()
                                                    + (nowY - lastY),
                                            callUserHead.getRight(),
                                            callUserHead.getBottom()
                                                    + (nowY - lastY));
                            // The head's vertical midpoint is compared with half the box height.
                            // In the lower half the answer button reacts; in the upper half the
                            // refuse button does.
                            if (callUserHead.getBottom()
                                    - callUserHead.getHeight() / 2 > incomeCallingBox
                                    .getHeight() / 2) {
                                // 靠近接听
                                AppLogs.PrintLog("devtag", "answerCall.getWidth():"+answerCall.getWidth());
                                // Each move event grows the answer button by addLenth px on every
                                // side, i.e. 2 px wider per event. Once it is wider than 50 dp it
                                // switches to the highlighted drawable instead of growing further.
                                if (answerCall.getWidth() <= AppTool.dip2px(NewChatActivity.this,50)) {
                                    answerCall.layout(answerCall.getLeft()-addLenth, answerCall.getTop()-addLenth, answerCall.getRight()+addLenth, answerCall.getBottom()+addLenth);  
                                }else{
                                    answerCall
                                    .setBackgroundResource(R.drawable.ms_lt_call_answer_zi);
                                }
                            } else {
                                if (refuseCall.getWidth() <= AppTool.dip2px(NewChatActivity.this,50)) {
                                    refuseCall
                                    .setBackgroundResource(R.drawable.ms_lt_call_end);
                                }
                                // Shrinking stops at oglWidth (15 dp), so repeated moves cannot
                                // collapse the button to nothing.
                                if(refuseCall.getWidth()>oglWidth){
                                    refuseCall.layout(refuseCall.getLeft()+addLenth, refuseCall.getTop()+addLenth, refuseCall.getRight()-addLenth, refuseCall.getBottom()-addLenth);
                                }
                            }
                        } else {
                            // 上拉
                            callUserHead
                                    .layout(callUserHead.getLeft(),
                                            callUserHead.getTop()
                                                    - (lastY - nowY),
                                            callUserHead.getRight(),
                                            callUserHead.getBottom()
                                                    - (lastY - nowY));
                            if (callUserHead.getBottom()
                                    - callUserHead.getHeight() / 2 > incomeCallingBox
                                    .getHeight() / 2) {
                                // 远离接听
                                if (answerCall.getWidth() <= AppTool.dip2px(NewChatActivity.this,50)){
                                    answerCall
                                    .setBackgroundResource(R.drawable.ms_lt_call_answer);
                                }
                                if(answerCall.getWidth()>oglWidth){
                                    answerCall.layout(answerCall.getLeft()+addLenth, answerCall.getTop()+addLenth, answerCall.getRight()-addLenth, answerCall.getBottom()-addLenth);
                                }
                            } else {
                                // 靠近拒绝

                                if (refuseCall.getWidth() <= AppTool.dip2px(NewChatActivity.this,50)) {
                                    refuseCall.layout(refuseCall.getLeft()-addLenth, refuseCall.getTop()-addLenth, refuseCall.getRight()+addLenth, refuseCall.getBottom()+addLenth);
                                }else{
                                    refuseCall
                                    .setBackgroundResource(R.drawable.ms_lt_call_end_zi);
                                }
                                
                            }
                        }
                        // lastY is refreshed after every move, so each event moves the head only
                        // by the delta since the previous event.
                        lastY = (int) event.getRawY();
                    } else if (v.getId() == R.id.incomeCallingBoxShadow) {
                    }
                    break;
                default :
                    break;
            }

            // Every event is consumed so that MOVE and UP keep arriving after DOWN.
            return true;
        }

    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 12 : {
                if (msg.obj != null) {
                    Object[] obj = (Object[])msg.obj;
                    if (sendFlag) {
                        // obj[0] is the sound file path and obj[1] the duration in ms as a Long.
                        // Nothing is sent while sendFlag is false.
                        sendSoundMessage(obj[0].toString(), (Long)obj[1]);
                    }
                }
            }
                break;
            case 25 : {
                m_playing = false;
                ChatMessage temp = (ChatMessage) mAdapter.getData().get(mAdapter.playPosition);
                if(temp != null){
                    temp.setPlayFlag(false);
                }
                int oldPlayPosition = mAdapter.playPosition ;
                // playPosition is reset to -1 before the list refreshes, so no row keeps its
                // playing state. The old index is kept for the auto-advance scan.
                mAdapter.playPosition = -1 ;
                
                if (mAdapter != null) {
                    mAdapter.stopSoundAnimation();
                    mAdapter.notifyDataSetChanged();
                }
                MyWakeLockManager.getInstance().releaseProximityWakeLock();
                unRegisterHearset();
                // 自动播放同一天的下一条语音消息
                int position = oldPlayPosition + 1 ;
                // Scans forward from the item after the one that just finished. It picks the first
                // unlocked voice message in state 5 from the same day. The break below ensures at
                // most one follow-up play is scheduled.
                for(int i = position ; i < mAdapter.getData().size() ;i++){
                    final int position2 = i ;
                    ChatMessage cm = (ChatMessage) mAdapter.getData().get(i);
                    if (cm != null && 
                            !mAdapter.needLockMessage.contains(cm.getMsgID()) && 
                            cm.getState() == 5
                            && cm.getCommType() == 2 && mAdapter.playListener != null &&
                            temp.getCreateTime() / 86400000  == cm.getCreateTime() / 86400000) {
                        moveItemToMiddle2(oldPlayPosition,i -  oldPlayPosition) ;
                        final ChatMessage cm2 = cm ;
                        // Playback starts 450 ms after moveItemToMiddle2 has been asked to move
                        // the list. position2 and cm2 are final copies so the Runnable sees this
                        // iteration's values.
                        mList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.curRoundProgressBar = cm2.getCurRoundProgressBar();
                                mAdapter.mDrawWaverView = cm2.getDrawWaverView();
                                playListener.play(cm2 , position2 , mAdapter);
                            }
                        }, 450);
                        break ;
                    } 
                }
                
            }
                break;
            }
        }
    };
    private long lastSendFlowerMessageTime = 0;
    private NewChatListAdapter.PlayListener playListener = new NewChatListAdapter.PlayListener() {

        @Override
        public void play(ChatMessage cm, int position, NewChatListAdapter adapter) {
            // When nothing is playing, messages in state 0 are ignored. The ear-proximity hint is
            // shown only the first time, tracked by the "firstPlaySoundMessage" preference.
            if (!m_playing) {
                if (cm.getState() != 0) {
                    adapter.playPosition = position ;
                    playMessage(cm) ;
                    if(SharePreferenceHelp.getInstance(NewChatActivity.this).getBooleanValue("firstPlaySoundMessage", true)){
                        // Duration 1 is Toast.LENGTH_LONG.
                        Toast toast = Toast.makeText(NewChatActivity.this, "手机贴近耳朵，声音会自动内放", 1);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        showToast(toast, 5);
                        SharePreferenceHelp.getInstance(NewChatActivity.this).setBooleanValue("firstPlaySoundMessage", false);
                    }
                }
            }else{
                // Tapping another voice message while one plays switches to it. Tapping the
                // playing one stops it and resets playPosition to -1.
                if(adapter.playPosition != position){
                    adapter.playPosition = position;
                    playMessage(cm);
                }else{
                    ((ChatMessage) adapter.getData().get(adapter.playPosition)).setPlayFlag(false) ;
                    if (mSoundManager != null && m_playing) {
                        cm.setPlayFlag(false) ;
                        stopPlayMessage() ;
                        adapter.playPosition = -1 ;
                        adapter.stopSoundAnimation();
                        adapter.notifyDataSetChanged() ;
                        m_playing = false ;
                        MyWakeLockManager.getInstance().releaseProximityWakeLock();
                        unRegisterHearset() ;
                    }
                }
            }
        }
    };

    private MessageSoundManager.iMessageSoundCallBack soundCallBack = new MessageSoundManager.iMessageSoundCallBack() {

        @Override
        public void RecordEventActivated(MessageSoundManager.MessageSoundRecord record, boolean bRet) {
            if (bRet) {
                long sountTime = totalTime;
                // Recordings of 1000 ms or less are not sent; message 8 is posted with no text. A
                // failed recording also posts 8, but with the error string.
                if (sountTime > 1000) {
                    Object[] dataObj = { record.getSoundPath(), sountTime };
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(
                                12,
                                dataObj));
                        // totalTime is cleared only after its value has been copied into sountTime
                        // and queued, so the next recording starts from zero.
                        totalTime = 0;
                        mHandler.sendMessage(mHandler.obtainMessage(
                                14, "LOADING"));
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 8;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                Message msg = new Message();
                msg.what = 8;
                msg.obj = Function.getResourcesString(R.string.chating_recording_text2);
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void RecordTimerChange(MessageSoundManager.MessageSoundRecord record, long timer,
                float power) {
            // The timer is in milliseconds and shown in whole seconds, e.g. 2500 becomes 2. UI
            // changes are posted to mHandler so they run on the thread the handler was created on.
            totalTime = timer;
            final long time = totalTime / 1000;
            final float volume = power;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    waveViewSquare2.setAmplitude(volume * 1.5f);
                    tv_record_time.setText(getSoundTime(time));


                }
            });
        }

        @Override
        public void TrackTimerChange(MessageSoundManager.MessageSoundTrack track, final long timer,
                final float volume) {
            AppLogs.PrintLog("devtag", "xls 1");
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    AppLogs.PrintLog("devtag", "xls 2");
                    mAdapter.playSoundAnimation(timer, volume);
                }
            });
        }

        @Override
        public void TrackEventActivated(MessageSoundManager.MessageSoundTrack track, int iRet) {
            // iRet -1 or 2 ends playback: the proximity wake lock is released, the headset
            // receiver is unregistered, and message 25 drives the cleanup and auto-advance. iRet 1
            // marks playback as started.
            if (iRet == -1  || iRet == 2) {
                    MyWakeLockManager.getInstance().releaseProximityWakeLock();
                    unRegisterHearset();
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 25;
                    msg.arg1 = iRet; 
                    mHandler.sendMessage(msg);
                }
            } else if (iRet == 1) {
                // m_playing is set here rather than in play(), so play() treats a message as
                // playing only after this callback.
                m_playing = true;
                MyWakeLockManager.getInstance().acquireProximityWakeLock();
                registerHeadsetPlugReceiver();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(26);
                }
            }
        }
    };

    boolean isclick = false;
    @SuppressLint("HandlerLeak")
    private Handler animHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1 :
                    // Both the hide and show cases act only when the bundle's "time" value is 2.
                    if (msg.getData().getInt("time") == 2) {
                        timeShower.setVisibility(View.GONE);
                        btn_speakon.setVisibility(View.GONE);
                        btn_mute.setVisibility(View.GONE);
                    }
                    break;
                case 2 :
                    if (msg.getData().getInt("time") == 2
                            && !StringUtil.stringEmpty(curCallingMsgId)) {
                        timeShower.setVisibility(View.VISIBLE);
                        btn_speakon.setVisibility(View.VISIBLE);
                        btn_mute.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3 :
                    waveCircleBall_tip.setVisibility(View.GONE);
                    waveCircleBall_tip0.clearAnimation();
                    waveCircleBall_tip0.setVisibility(View.GONE);
                    break;
            }
        }
    };
    
    public RecevierMessageInterface interface1 = new RecevierMessageInterface() {
        
        @Override
        public void getMessgeContact(String fromUser, String toUser, String body,
                int status, int l) {
            // The body is Base64-decoded first. An empty result is ignored. A missing "cmd" or
            // "MsgID" throws JSONException, which is caught and only printed. Only the "ClientMsg"
            // command is acted on.
            String messageStr = Base64.decodeStr(body, 2);
            try {
                if (!StringUtil.stringEmpty(messageStr)) {
                    JSONObject jsonRoot = new JSONObject(messageStr);
                    String cmd = jsonRoot.getString("cmd");
                    if ("ClientMsg".equals(cmd)) {
                        String msgID = jsonRoot.getString("MsgID");
                        int msgState = -1;
                        // Statuses 100, 200 and 202 mark the message delivered (state 2). 408 sets
                        // state 4 only when the stored message exists and is not already in state
                        // 2 or 3; otherwise msgState stays -1. Any other status becomes 4, except
                        // 607, which becomes 2.
                        if (status != 100 && status != 200 && status !=202) {// 不成功
                            if (status == 408) {
                                ChatMessage cm = mChatMessageDao.getMessageByMsgId(msgID);
                                if (cm != null &&
                                        cm.getState() != 2 &&
                                        cm.getState() != 3) {
                                    msgState = 4;
                                }
                            } else {
                                if (status >= 300) {
                                    if (status == 607) {
                                        msgState = 2;
                                    } else {
                                        msgState = 4;
                                    }
                                } else {
                                    msgState = 4;
                                }
                            }
                        } else {
                            AppLogs.PrintLog("devtag", "消息已送达");
                            msgState = 2;
                        }
                        // The decoded result goes to mHandler2 as message 14, carrying msgID, the
                        // raw status and the computed msgState.
                        Message message = new Message();
                        message.what = 14;
                        Bundle bu = new Bundle();
                        bu.putString("msgID", msgID);
                        bu.putInt("status", status);
                        bu.putInt("msgState", msgState);
                        message.setData(bu);
                        mHandler2.sendMessage(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
    };
}
