package com.obdario.chat.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.dao.CallRightDao;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.effect.EffectHelper;
import com.obdario.chat.effect.EffectScaleCenter;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.chat.view.RoundImageView;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.util.Function;
import com.obdario.common.util.ImageUtils;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.WaveViewCircle;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyRingAudio;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.biz.UserConfigBiz;
import com.obdario.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.util.LinkedList;
import java.util.Map;

import yueliao.weiling.R;

public class NewChatActivity extends ChatBaseActivity implements
        View.OnClickListener, IAscTaskCallBack, ILayoutCallback,
        AbsListView.OnScrollListener, FunctionPanelFragment.OnFunctionItemClickedListener, ExpressPanelFragment.OnExpressItemClickedListener, BigExpressPopWindow.OnBigExpressClickListener, CompoundButton.OnCheckedChangeListener, SmallVideoRecorderFragment.OnRecordCompleteListener {

    public static int screenWidth = 0;
    public static String curCallingMsgId = "";
    public static boolean fromNotify = false;
    public static int middleListHeight = 0;
    public static int lineHeight = 0;
    public static int minLineHeight = 0;
    public String friendId = "";
    /**视频通话字段 开始*/

    private TextView tv_title_friendly;
    private WaveViewCircle waveViewCircle;
    private TextView waveCircleBall_tip, waveCircleBall_tip0;
    private Button btn_call;
    private TextView tv_title1, tv_title2;

    private ImageView root_box;
    private ImageView fall_head;
    private RelativeLayout callUserHead;

    private Bitmap bm = null;
    private Bitmap bm1 = null;
    private boolean isShowTruthHear = false;

    /**数据库*/
    private CallRightDao callRightDao;

    /** 好友的信息*/
    private String distance   = "0km";
    private String friendShowName = "";
    private UserInfo friendInfo    = null;

    private ChatMessageDao mChatMessageDao;
    private RecentMessageDao mRecentMessageDao;

    private ListView mList;
    private AbsListView.LayoutParams lp;
    private AbsListView.LayoutParams lp2;
    public  NewChatListAdapter mAdapter;
    private boolean initListSel = false;
    private LinearLayout ll1, ll2;
    private boolean backCallingView = false;

    private int relationShip = 0;

    /**返回视频等级数值**/
    private int callRight = 0;

    /** 头像加载选项*/
    private DisplayImageOptions userRoundOptions = new DisplayImageOptions
            .Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header)
            .showImageOnFail(R.drawable.ms_common_def_header)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**从匹配进入**/
    private boolean fromMatch = false;

    /**历史好友*/
    private boolean isOldFriend = false;
    public Map<String,String> userMsgConfig;


    /**
     * mList, mAdapter, lp, lp2, ll1, ll2, callRightDao and the title and wave views must already
     * be assigned before this runs. mChatMessageDao is used unguarded further down.
     */
    private void initUI(final String contactId) {

        initListSel = false;
        if (!StringUtil.stringEmpty(loginUserid)) {
            mChatMessageDao   = ChatMessageDao.getInstance(loginUserid);
            mRecentMessageDao = RecentMessageDao.getInstance(loginUserid);
            // An empty contactId keeps the previous friendId.
            if (!StringUtil.stringEmpty(contactId))
                this.friendId = contactId;
            mChatMessageDao.getMessageByMsgMinId(friendId, friendId);
        }

        LinkedList<ChatMessage> mMessageList = new LinkedList<ChatMessage>();
        if (mChatMessageDao != null) {
            mChatMessageDao.firedSendOutVideoMessage();
            // At most 1000 messages are loaded, from offset 0.
            LinkedList<ChatMessage> list = mChatMessageDao.getMessageArray(
                    friendId, friendId, 0, 1000);
            mMessageList.addAll(list);
        }


        EffectHelper mEffectHelper = new EffectHelper();
        mEffectHelper.init(mList, NewChatActivity.this, mAdapter);
        mAdapter.setData(mMessageList);
        mList.setAdapter(mAdapter);

        scollListToTail(true);
        mList.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // onGlobalLayout fires on every layout pass and the listener is never
                        // removed, so this flag limits the sizing work to the first pass after
                        // each initUI call; initUI resets it at the top.
                        if (!initListSel) {
                            // Half the list height, shared through a static field, is also the y
                            // position passed to setFlowerLocation, with x at half the screen
                            // width.
                            middleListHeight = mList.getHeight() / 2;
                            mAdapter.setEffect(new EffectScaleCenter(mList
                                    .getHeight()));
                            initListSel = true;
                            // Each spacer takes half of what is left after one line height. For
                            // example, a 1000 px list with lineHeight 120 gives ll1 a height of
                            // 440, and with minLineHeight 60 gives ll2 a height of 470.
                            lp.height = (mList.getHeight() - lineHeight) / 2;
                            lp2.height = (mList.getHeight() - minLineHeight) / 2;

                            ll1.setLayoutParams(lp);
                            ll2.setLayoutParams(lp2);

                            setFlowerLocation(
                                    screenWidth / 2.0F,
                                    (float) (middleListHeight));
                            doReadCheck();
                            mAdapter.notifyDataSetChanged();
                            // The spacer heights change the list's content height, so the list is
                            // scrolled to the tail again after they are applied.
                            scollListToTail(true);
                        }
                    }
                });

        /****视频数据设置开始****/
        tv_title1 = findViewById(R.id.tv_title1);
        tv_title2 = findViewById(R.id.tv_title2);
        distance = getIntent().getStringExtra("distance");
        // Only the exact string "0.0km" is raised to "0.01km". Other zero forms are shown as
        // given.
        if ("0.0km".equals(distance)) {
            distance = "0.01km";
        }
        friendShowName = getIntent().getStringExtra("friendShowName");
        if (!StringUtil.stringEmpty(friendId)) {
            // In match mode friendInfo is not loaded from the local store, and keeps whatever
            // value it already holds.
            if (!fromMatch) {
                friendInfo = new UserBiz().selectUserInfo(friendId);
            }
            if (friendInfo != null) {
                relationShip = StringUtil.cInt(friendInfo.getAllow_call());
                AppLogs.PrintAiliaoLog("====friendInfo.getFriendly()==="+friendInfo.getFriendly());
                if(StringUtil.stringNotEmpty(friendInfo.getFriendly())){
                    tv_title_friendly.setText(Function.getResourcesString(R.string.chating_friendly_text, friendInfo.getFriendly()));
                    // Only values strictly between 100 and 1000 get friendly_color_100, and only
                    // values above 1000 get redTxt. Exactly 100, exactly 1000 and anything lower
                    // fall to white text. A value that is not a number makes parseDouble throw
                    // NumberFormatException.
                    if(Double.parseDouble(friendInfo.getFriendly())>100&&
                            Double.parseDouble(friendInfo.getFriendly())<1000){
                        SpannableStringBuilder builder = new SpannableStringBuilder(tv_title_friendly.getText().toString());
                        ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.friendly_color_100));
                        // The colour starts at character 4 and runs to the end of the text, so the
                        // formatted friendly string must be at least four characters long, or
                        // setSpan throws.
                        builder.setSpan(Span, 4, tv_title_friendly.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_title_friendly.setText(builder);
                    } else if (Double.parseDouble(friendInfo.getFriendly())>1000){
                        SpannableStringBuilder builder = new SpannableStringBuilder(tv_title_friendly.getText().toString());
                        ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.redTxt));
                        builder.setSpan(Span, 4, tv_title_friendly.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_title_friendly.setText(builder);
                    } else {
                        tv_title_friendly.setTextColor(getResources().getColor(R.color.white));
                    }

                }
                // An allow_call value of 1 shows the call button directly, without the wave
                // progress.
                if (1 != relationShip && !fromMatch) {
                    showWaveCicleByCallRight();
                } else {
                    waveCircleBall_tip.setVisibility(View.GONE);
                    waveCircleBall_tip0.clearAnimation();
                    waveCircleBall_tip0.setVisibility(View.GONE);
                    btn_call.setVisibility(View.VISIBLE);
                    waveViewCircle.setVisibility(View.GONE);
                }
                // The nickname wins over the username. If both are empty, the name from the intent
                // is kept.
                if (friendInfo != null && !StringUtil.stringEmpty(friendInfo.getNickname())) {
                    friendShowName = friendInfo.getNickname();
                } else if (friendInfo != null && !StringUtil.stringEmpty(friendInfo.getUsername())) {
                    friendShowName = friendInfo.getUsername();
                }
                mAdapter.setFriendInfo(friendInfo);
            }

            getUserInfoDetail();
        }
        // In match mode with chat mode on, the literal placeholder title is shown instead of the
        // name, unless isShowTruthHear or isOldFriend is set.
        if (fromMatch) {
            if (UserConstants.getchatMode()) {//有缘人
                if(isShowTruthHear || isOldFriend) {
                    tv_title1.setText(friendShowName);
                }else
                tv_title1.setText("有缘人");
            } else
                tv_title1.setText(friendShowName);
        } else {
            tv_title1.setText(friendShowName);
        }
        tv_title2.setText(distance);
        setUserImage();
        /** 清除消息通知*/
        getRecentMessageDao().updateNewNum(friendId, 0);
        Intent intent2 = new Intent("yueliao.weiling.msg.refresh.chat.list");
        sendBroadcast(intent2);
        sendBroadcast(new Intent("yueliao.weiling.msg.refresh.chatmessage.count"));

        // A value of -1 means nothing is stored for this friend. The right is then seeded from the
        // number of matching messages, for example 3 messages store 3. A count of 0 is not stored,
        // so the count is taken again on the next open.
        callRight = callRightDao.getCallRight(friendId);
        if (callRight == -1) {
            int rightx = mChatMessageDao.getNotCallChatMessageByUserid(friendId).size();
            if(rightx>0){
                callRightDao.addCallRight(friendId, rightx);
            }
            callRight = rightx;
        }
        AppLogs.PrintLog("zhaopei", "初始化的callRight:" + callRight);
        // The first decision was made before callRight was known. This repeat also requires
        // friendInfo, so without it the call button is shown directly.
        if (1 != relationShip && null != friendInfo && !fromMatch) {
            showWaveCicleByCallRight();
        } else {
            waveCircleBall_tip.setVisibility(View.GONE);
            waveCircleBall_tip0.clearAnimation();
            waveCircleBall_tip0.setVisibility(View.GONE);
            btn_call.setVisibility(View.VISIBLE);
            waveViewCircle.setVisibility(View.GONE);
        }
        /****视频数据设置结束****/

        userMsgConfig =  new UserConfigBiz().checkUserUnlockConfig( friendId );

        scollListToTail(true);
    }


    /**
     * 设置图片
     */
    public void setUserImage() {
        if (friendInfo != null && !StringUtil.stringEmpty(friendInfo.getAvatar())) {
            ImageLoader.getInstance().loadImage(friendInfo.getAvatar(), userRoundOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String arg0, View arg1) {

                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    // On failure the default call background is blurred with radius 4 instead.
                    // This local bm leaves the field untouched.
                    Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.ms_call_bg);
                    bm = ImageUtils.fastblur(NewChatActivity.this, bm, 4);
                    root_box.setImageBitmap(bm);
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    ((RoundImageView)callUserHead.getChildAt(0)).setImageBitmap(arg2);
                    // Keeps the loaded avatar in the field.
                    bm1 = arg2;
                    // A hidden match partner gets the frame with the flag set to true and a blur
                    // radius of 50. Everyone else gets false and a radius of 4.
                    if (fromMatch && UserConstants.getchatMode()) {//有缘人
                        if (!isShowTruthHear && !isOldFriend) {
                            fall_head.setImageBitmap(ImageUtils.createBitmapWithRoundFrame(true, arg2, Math.min(fall_head.getWidth(), fall_head.getHeight()),
                                    getResources().getDimensionPixelSize(R.dimen.head_image_pop_round_stroke_width), Color.WHITE));
                            bm = ImageUtils.fastblur(NewChatActivity.this, arg2, 50);
                            root_box.setImageBitmap(bm);
                        } else {
                            fall_head.setImageBitmap(ImageUtils.createBitmapWithRoundFrame(false, arg2, Math.min(fall_head.getWidth(), fall_head.getHeight()),
                                    getResources().getDimensionPixelSize(R.dimen.head_image_pop_round_stroke_width), Color.WHITE));
                            bm = ImageUtils.fastblur(NewChatActivity.this, arg2, 4);
                            root_box.setImageBitmap(bm);
                        }
                    } else {
                        fall_head.setImageBitmap(ImageUtils.createBitmapWithRoundFrame(false, arg2, Math.min(fall_head.getWidth(), fall_head.getHeight()),
                                getResources().getDimensionPixelSize(R.dimen.head_image_pop_round_stroke_width), Color.WHITE));
                        bm = ImageUtils.fastblur(NewChatActivity.this, arg2, 4);
                        root_box.setImageBitmap(bm);
                    }

                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                }
            });
        } else {
            Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.ms_call_bg);
            bm = ImageUtils.fastblur(NewChatActivity.this, bm, 4);
            root_box.setImageBitmap(bm);
        }
    }

    /**
     * 按照返回的视频等级显示
     */
    public void showWaveCicleByCallRight() {
        // This re-reads from the DAO and overwrites callRight. A zero count that was never stored
        // comes back as -1 and is shown the same way as 0.
        callRight = callRightDao.getCallRight(friendId);
        AppLogs.PrintLog("zhaopei", "当前呼叫权限:" + callRight);
        // While curCallingMsgId is non-empty, none of these views are changed.
        if (StringUtil.stringEmpty(curCallingMsgId)) {//视频通话界面关闭了
            // A value of 0 or -1 shows progress 10 and a value of 1 shows progress 50. Every other
            // value, including other negatives, hides the wave and shows the call button.
            if (callRight == 0 || callRight == -1) {
                // 进度条10
                waveCircleBall_tip.setVisibility(View.GONE);
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);
                waveViewCircle.setProgress(10);
                waveViewCircle.setVisibility(View.VISIBLE);
                btn_call.setVisibility(View.GONE);
            } else if (callRight == 1) {
                // 进度条50
                waveCircleBall_tip.setVisibility(View.GONE);
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);
                waveViewCircle.setProgress(50);
                waveViewCircle.setVisibility(View.VISIBLE);
                btn_call.setVisibility(View.GONE);
            } else {//显示呼叫按钮
                waveCircleBall_tip.setVisibility(View.GONE);
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);
                btn_call.setVisibility(View.VISIBLE);
                waveViewCircle.setVisibility(View.GONE);
                waveViewCircle.setProgress(100);
                if (curCallingMsgId.equals("")) {
                    // The flash runs at most once per friend, because the flag is set to 1 right
                    // after. Six reversing repeats of 300 ms give seven passes, about 2.1 s,
                    // ending at full alpha. setAnimation starts it on the view's next draw.
                    if(callRightDao.getIfFlicked(friendId)==0){//是否闪烁
                        Animation animation = new AlphaAnimation(0.2f, 1.0f);
                        animation.setDuration(300);
                        animation.setRepeatCount(6);
                        animation.setRepeatMode(Animation.REVERSE);
                        btn_call.setAnimation(animation);
                        callRightDao.updateIfFlicked(friendId, 1);
                    }
                }

            }
        }
    }

    private void waveCircleBallTipInitAnimation2() {
        waveCircleBall_tip0.clearAnimation();
        Animation aa = AnimationUtils.loadAnimation(this, R.anim.wavetip_int_no_tdismiss);
        // Keeps the views in the animation's final state after it ends.
        aa.setFillAfter(true);
        waveCircleBall_tip0.startAnimation(aa);
    }

    private void waveCircleBallTipInitAnimation() {
        waveCircleBall_tip.clearAnimation();
        Animation aa = AnimationUtils.loadAnimation(this, R.anim.wavetip_in);
        waveCircleBall_tip.startAnimation(aa);
        // The listener is attached after startAnimation, which still works because the animation
        // only advances on later frames. At its end both tip views are hidden.
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                waveCircleBall_tip.setVisibility(View.GONE);
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        MyRingAudio.instance().imMessagePlayStop();
        // A static fromNotify flag makes the next new intent be ignored and clears the flag, so
        // exactly one intent is skipped. Ring playback is stopped in both cases.
        if (!fromNotify) {
            AppLogs.PrintLog("zhaopei", "onNewIntent()");
            backCallingView = false;
            // The intent is replaced before getIntentValues so that later getIntent() calls read
            // the new extras.
            setIntent(intent);
            getIntentValues();
        } else
            fromNotify = false;
        super.onNewIntent(intent);
    }

    /**
     * Only types 30–33 and 38–43 play anything. Any other type leaves the current sound playing.
     * Each listed type stops the current sound first so two sounds never overlap.
     */
    public void startMusic(int type) {
        switch (type) {
            case 30:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(30);
                break;
            case 31:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(31);
                break;
            case 32:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(32);
                break;
            case 33:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(33);
                break;
            case 38:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(38);
                break;
            case 39:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(39);
                break;
            case 40:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(40);
                break;
            case 41:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(41);
                break;
            case 42:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(42);
                break;
            case 43:
                MyRingAudio.instance().imMessagePlayStop();
                MyRingAudio.instance().imMessagePlay(43);
                break;
        }

    }

}
