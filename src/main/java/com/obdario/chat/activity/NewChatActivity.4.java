package com.obdario.chat.activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.dao.CallRightDao;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.db.DBManager;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.receiver.PushMessageReceiver;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.SimpleTextWatcher;
import com.obdario.common.util.StringUtil;
import com.obdario.common.util.emoji.ParseEmojiMsgUtil;
import com.obdario.common.view.AutoHeightLayout.AutoHeightLayout;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyRingAudio;
import com.obdario.model.database.DB_UserSet;
import com.obdario.model.entity.UserSet;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.dao.UserBehaviorDao;
import com.obdario.user.dao.UserConfigDao;
import com.obdario.user.model.UserBehavior;
import com.obdario.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sjb.manager.MessageSoundManager;
import com.weihua.parseJson.OperateJson;
import com.weihua.tools.SharePreferenceHelp;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, IAscTaskCallBack,
        ILayoutCallback, AbsListView.OnScrollListener, FunctionPanelFragment.OnFunctionItemClickedListener,
        ExpressPanelFragment.OnExpressItemClickedListener,
        BigExpressPopWindow.OnBigExpressClickListener,
        CompoundButton.OnCheckedChangeListener,SmallVideoRecorderFragment.OnRecordCompleteListener {

    public static NewChatActivity newChatActivity = null;

    public static int screenWidth = 0;

    /**
     * Empty means no call message is in progress. The distance listener below checks this before
     * changing the speaker.
     */
    public static String curCallingMsgId = "";

    public static int lineHeight = 0;

    public static int minLineHeight = 0;

    /**
     * ——————————相对布局——————————
     */
    private RelativeLayout refuseCall, answerCall, incomeCallingBoxShadow,
            incomeCallingBox;
    /** 对方头像 */
    private RelativeLayout callUserHead;

    /**
     * ——————————线性布局——————————
     */
    private LinearLayout bottomBox, private_image_black_bg;

    /**
     * ——————————文本控件——————————
     */
    private TextView tv_add_friendly, tv_title_friendly,
            waveCircleBall_tip, waveCircleBall_tip0;

    /**
     * ——————————按钮控件——————————
     */
    private Button btn_call, btn_record_move;

    /**
     * ——————————Toggle——————————
     */
    private ToggleButton btn_speakon, btn_mute;

    private ImageView fall_head;

    private ImageView flower0, flower1, flower2, flower3, flower4, flower5;

    private ImageView callUserHeadBelowAnimation;
    private MessageSoundManager mSoundManager = new MessageSoundManager();
    private ListView mList;
    public String friendId = "";
    private UserInfo friendInfo = null;
    private int relationShip = 0;
    private String mCamerHeaderPath = null;
    private String mCamerHeaderPathTemp = null;
    private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header)
            .showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
    /** 计时器控件 */
    private TextView timeShower;
    /** 新消息提示 */
    private TextView newMeaasgeCount = null;

    private ImageView root_box;
    private ImageButton btn_record, btn_function;

    /** 是否从匹配界面进来 */
    private boolean fromMatch = false;

    private CallRightDao callRightDao;
    public NewChatListAdapter mAdapter;
    private FragmentManager mFragmentManager;

    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;

    private AbsListView.LayoutParams lp, lp2;
    private LinearLayout ll1, ll2;
    private View mCallTimeLayout;

    /**
     * Receives upload service broadcasts. The upload id is used as the chat message id, so each
     * callback updates the matching message row. Pace holds the progress as a string ("0" to
     * "100"). State 4 marks a failed send and state 1 a sent one.
     */
    private final AbstractUploadServiceReceiver uploadReceiver =
            new AbstractUploadServiceReceiver() {

                @Override
                public void onProgress(String uploadId, int progress) {
                    AppLogs.PrintLog("AbstractUploadServiceReceiver", "The progress of the upload with ID " + uploadId + " is: " + progress);
                    if(!TextUtils.isEmpty(uploadId)) {
                        ChatMessage mChatMessage = mAdapter.getChatMessageByMsgId(uploadId);
                        // Only a message whose id equals the upload id is touched, so broadcasts
                        // for uploads of other messages leave the list unchanged.
                        if (uploadId.equals(mChatMessage.getMsgID())) {
                            mChatMessage.setPace("" + progress);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(String uploadId, Exception exception) {
                    AppLogs.PrintLog("AbstractUploadServiceReceiver", "Error in upload with ID: " + uploadId + ". "
                            + exception.getLocalizedMessage());
                    if(!TextUtils.isEmpty(uploadId)) {
                        ChatMessage mChatMessage = mAdapter.getChatMessageByMsgId(uploadId);
                        if (uploadId.equals(mChatMessage.getMsgID())) {
                            mChatMessage.setPace("0");
                            mChatMessage.setState(4);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
                    AppLogs.PrintLog("AbstractUploadServiceReceiver", "Upload with ID " + uploadId + " has been completed with HTTP "
                            + serverResponseCode + ". Response from server: " + serverResponseMessage);
                    if(!TextUtils.isEmpty(uploadId)) {
                        ChatMessage mChatMessage = mAdapter.getChatMessageByMsgId(uploadId);

                        if (uploadId.equals(mChatMessage.getMsgID())) {
                            // Any HTTP status other than 200 counts as failure, with no parsing of
                            // the body.
                            if (serverResponseCode != 200) {
                                mChatMessage.setPace("0");
                                mChatMessage.setState(4);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                JSONObject doess = OperateJson.ReadJsonString(serverResponseMessage, false);
                                if (doess != null) {
                                    int errno = Integer.parseInt(OperateJson.getString(doess, "errno"));

                                    // Success needs both HTTP 200 and errno 0 in the JSON reply.
                                    // An unparsable reply or a non-zero errno fails the message
                                    // just like a transport error does.
                                    if (errno == 0) {
                                        AppLogs.PrintLog("chatdev", "消息已上传成功");
                                        String mid = "";
                                        try {
                                            mid = doess.getString("mid");
                                        } catch (JSONException e) {
                                            mid = "";
                                        }
                                        // The body is replaced by the server's "mid". If the reply
                                        // lacks it, the body becomes an empty string while the
                                        // message is still marked as sent.
                                        mChatMessage.setBody(mid);
                                        mChatMessage.setPace("100");
                                        mChatMessage.setState(1);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        mChatMessage.setPace("0");
                                        mChatMessage.setState(4);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    mChatMessage.setPace("0");
                                    mChatMessage.setState(4);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            };
    private RecentMessageDao mRecentMessageDao;
    private View mEditTextPanel;
    private AutoHeightLayout mRootView;
    private CheckBox mExpressCheckBox;
    private EditText mEditText;
    private CheckBox mPlusCheckBox;
    private boolean reqQuestionResult = false;
    boolean isSendGiftSuccess = false;
    private boolean isShowTruthHear = false;
    private ImageView private_image;
    private ImageView private_image_progress;
    TextView gift_tips;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        disableTranslucentStatusBarEffects();
        mFragmentManager = getSupportFragmentManager();
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The screen-bright lock also turns the screen on when acquired and keeps it lit briefly
        // after release. Here it is only created.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "TAG");

        registerBoardCast();

        // Stops any incoming-message ring as soon as the chat opens.
        MyRingAudio.instance().imMessagePlayStop();
        setContentView(R.layout.activity_newchat);

        // One-off migration per install. Every contact already in the recent list gets a
        // message-unlock config entry. The flag is written only after the loop, so if the loop is
        // interrupted the migration runs again on the next launch.
        if (!SharePreferenceHelp.getInstance(
                ApplicationBase.ctx).getBooleanValue("doOldDataUnLock", false)) {
            List<RecentMessage> list = RecentMessageDao.getInstance(
                    SharePreferenceHelp.getInstance(ApplicationBase.ctx)
                            .getStringValue("userid")).getRecentMessageList();
            for (RecentMessage rm : list) {
                UserConfigDao.getInstance(
                        SharePreferenceHelp.getInstance(ApplicationBase.ctx)
                                .getStringValue("userid")).addUserMsgUnlockConfig(
                        rm.getUserid(), "true", "0");
            }
            SharePreferenceHelp.getInstance(ApplicationBase.ctx).setBooleanValue(
                    "doOldDataUnLock", true);
        }

        // Opening a chat clears pending push notifications.
        PushMessageReceiver.getInstance().clearNotification();

        mCallTimeLayout = (View)findViewById(R.id.callTimeLayout);

        fall_head = ((ImageView) findViewById(R.id.fall_head));
        ImageView riv_header = ((ImageView) findViewById(R.id.riv_header));
        root_box = ((ImageView) findViewById(R.id.root_box));
        btn_record_move = ((Button) findViewById(R.id.btn_record_move));
        btn_record = ((ImageButton) findViewById(R.id.btn_record));
        waveCircleBall_tip = ((TextView) findViewById(R.id.waveCircleBall_tip));
        waveCircleBall_tip0 = ((TextView) findViewById(R.id.waveCircleBall_tip0));
        btn_call = ((Button) findViewById(R.id.btn_call));
        bottomBox = ((LinearLayout) findViewById(R.id.bottomBox));

        timeShower = ((TextView) findViewById(R.id.timeShower));

        btn_speakon = ((ToggleButton) findViewById(R.id.btn_speakon));
        private_image_black_bg = ((LinearLayout) findViewById(R.id.private_image_black_bg));
        private_image = ((ImageView) findViewById(R.id.private_image));
        private_image_progress = ((ImageView) findViewById(R.id.private_image_progress));
        btn_speakon.setOnClickListener(this);
        btn_mute = ((ToggleButton) findViewById(R.id.btn_mute));
        btn_mute.setOnClickListener(this);
        tv_title_friendly = ((TextView) findViewById(R.id.tv_title_friendly));
        callUserHead = ((RelativeLayout) findViewById(R.id.callUserHead));
        btn_function = (ImageButton)findViewById(R.id.btn_function);
        flower0 = ((ImageView) findViewById(R.id.flower0));
        flower1 = ((ImageView) findViewById(R.id.flower1));
        flower2 = ((ImageView) findViewById(R.id.flower2));
        flower3 = ((ImageView) findViewById(R.id.flower3));
        flower4 = ((ImageView) findViewById(R.id.flower4));
        flower5 = ((ImageView) findViewById(R.id.flower5));
        tv_add_friendly = ((TextView) findViewById(R.id.tv_add_friendly));
        callUserHeadBelowAnimation = ((ImageView) findViewById(R.id.callUserHeadBelowAnimation));
        refuseCall = ((RelativeLayout) findViewById(R.id.refuseCall));
        answerCall = ((RelativeLayout) findViewById(R.id.answerCall));
        newMeaasgeCount = ((TextView) findViewById(R.id. newMeaasgeCount));
        incomeCallingBox = ((RelativeLayout) findViewById(R.id.incomeCallingBox));
        incomeCallingBoxShadow = ((RelativeLayout) findViewById(R.id.incomeCallingBoxShadow));

        // Static handle to the latest instance, so other code can reach the open chat.
        newChatActivity = this;

        callRightDao = new CallRightDao(DBManager.getInstant().getUserDb(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid")), ApplicationBase.ctx);

        mList = (ListView) findViewById(R.id.list);

        if (lp == null)
            lp = new AbsListView.LayoutParams(-1, AppTool.dip2px(this, 168));
        if (lp2 == null)
            lp2 = new AbsListView.LayoutParams(-1, AppTool.dip2px(this, 168));
        if (ll1 == null) {
            ll1 = new LinearLayout(this);
            ll1.setLayoutParams(lp);
        }
        if (ll2 == null) {
            ll2 = new LinearLayout(this);
            ll2.setLayoutParams(lp2);
        }
        // Spacer rows of 168 dp (-1 is MATCH_PARENT) are added as header and footer before any
        // adapter is attached in this method. On platform versions before 4.4, adding headers
        // after setAdapter throws.
        mList.addHeaderView(ll1, null, true);
        mList.addFooterView(ll2, null, true);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);
                hiddenPhotoAndQface();
            }
        });

        mAdapter = new NewChatListAdapter(this, this, mList);

        UserSet m_userSet = DB_UserSet.getUserInfoSet(ApplicationBase.userLoginInfo.getUserid());
        // The custom message style applies only for a VIP level that is non-empty and not "0", and
        // only when the user's setting msg_style is "1".
        if (ApplicationBase.userInfo != null
                && !TextUtils.isEmpty(ApplicationBase.userInfo.getVip_level())
                && !"0".equals(ApplicationBase.userInfo.getVip_level())
                && m_userSet != null
                && "1".equals(m_userSet.msg_style)) {
            mAdapter.setMsgStyle(ApplicationBase.userInfo.getMsg_style());
        }
        mAdapter.setPlayListener(playListener);

        String userid = getIntent().getStringExtra("userid");
        AppLogs.PrintAiliaoLog("==newchat==userid="+userid);

        if(ApplicationBase.userInfo!=null)
            ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(), riv_header,
                    userRoundOptions);
        initAnimationView();
        // Both heights start at 115 dp, e.g. 230 px at density 2.0.
        lineHeight = AppTool.dip2px(this, 115);
        minLineHeight = AppTool.dip2px(this, 115);

        initUI(userid);

        resetTopNewMessageConut();

        // 设置消息播放监听
        mSoundManager.m_messageSoundListener = soundCallBack;

        mCamerHeaderPath = FileManager.IMAGE_PATH + "/"
                + "temp.jpg";
        mCamerHeaderPathTemp = FileManager.TEMP_PATH + "/"
                + "temp.jpg";

        incomeCallingBoxShadow.setOnTouchListener(onTouchListener);
        /** btn_record的触摸事件 */
        btn_record.setOnTouchListener(onTouchListenerx);
        btn_record.setOnClickListener(null );

        getIntentValues();

        DisplayMetrics viewMEtrics = this.getResources().getDisplayMetrics();
        screenWidth = viewMEtrics.widthPixels;

        // The proximity sensor chooses the audio route only while no call message is active
        // (curCallingMsgId empty). Near the ear it uses the earpiece. Away from the ear it uses
        // the speaker, unless a headset is plugged in, in which case it keeps the speaker off.
        MyWakeLockManager.getInstance().setDistanceListener(new MyWakeLockManager.DistanceListener() {
            @Override
            public void onNear() {
                if (StringUtil.stringEmpty(curCallingMsgId))
                    setSpeakOn(false);
            }

            @Override
            public void onFar() {
                if (!MyRingAudio.instance().checkHeadset()) {
                    if (StringUtil.stringEmpty(curCallingMsgId))
                        setSpeakOn(true);
                } else {
                    if (StringUtil.stringEmpty(curCallingMsgId))
                        setSpeakOn(false);
                }
            }
        });

        // The wave tip is shown once per logged-in user. The flag is cleared before the 600 ms
        // delayed show, so leaving quickly still counts as shown.
        if (!fromMatch
                && SharePreferenceHelp.getInstance(ApplicationBase.ctx).getBooleanValue(
                loginUserid + "firstOutWaveTip", true)) {
            SharePreferenceHelp.getInstance(ApplicationBase.ctx).setBooleanValue(
                    loginUserid + "firstOutWaveTip", false);
            waveCircleBall_tip0.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waveCircleBall_tip0.setVisibility(View.VISIBLE);
                    waveCircleBallTipInitAnimation2();
                }
            }, 600);
        }


        // For a non-mutual relation the hint text is set but kept hidden, and any running tip
        // animation is stopped.
        if (relationShip != 1) {
            if (friendInfo != null) {
                if (!fromMatch) {
                    waveCircleBall_tip.setText("互相关注后才能呼叫对方");
                    waveCircleBall_tip.setVisibility(View.GONE);
                    waveCircleBall_tip0.clearAnimation();
                    waveCircleBall_tip0.setVisibility(View.GONE);
                }

            }
        }


        mRootView = (AutoHeightLayout) findViewById(R.id.rootView);
        mExpressCheckBox = (CheckBox) findViewById(R.id.expressCheckBox);
        mEditTextPanel = findViewById(R.id.editTextPanel);
        mEditText = (EditText) findViewById(R.id.editText);
        mPlusCheckBox = (CheckBox) findViewById(R.id.plusCheckBox);
        mExpressCheckBox.setOnCheckedChangeListener(this);
        mPlusCheckBox.setOnCheckedChangeListener(this);
        mRootView.setAutoHeightLayoutView(findViewById(R.id.toolPanel));
        mRootView.setOnResizeListener2(new AutoHeightLayout.SimpleOnResizeListener() {

            // When the keyboard opens, both panel boxes are unchecked so the keyboard is the only
            // thing showing at the bottom, and the list jumps to the newest message.
            @Override
            public void OnSoftPop(final int keyboardHeight) {
                super.OnSoftPop(keyboardHeight);
                mExpressCheckBox.setChecked(false);
                mPlusCheckBox.setChecked(false);
                scollListToTail(true);
            }

            @Override
            public void OnSoftClose(final int keyboardHeight) {
                super.OnSoftClose(keyboardHeight);
                scollListToTail(true);
            }
        });
        final Button sendButton = (Button) findViewById(R.id.sendButton);
        // Exactly one of the send button and the plus box is visible. Empty text shows plus, and
        // any text shows send.
        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                final boolean empty = s.length() == 0;
                sendButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
                mPlusCheckBox.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // Coming from matching in chat mode opens the audio input panel directly. Otherwise the
        // saved draft and its input panel are restored.
        if (fromMatch && UserConstants.getchatMode()) {
            switchToAudioInputPanel();
        } else {
            updateDraft(true);
        }
        setHeadHeight();

        // 礼物提示
        showGiftTips();

    }

    private void showGiftTips() {
        gift_tips = (TextView)findViewById(R.id.show_gift_tips);
        // The listener is attached before the early returns, so a visible tip can always be
        // dismissed.
        gift_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gift_tips.setVisibility(View.GONE);
            }
        });
        int num = AppData.getIntegerData("showTipsNum", 0);
        // The daily counter key is only the day of the month (1 to 31). The same counter is
        // therefore shared by that day number in every month and is never reset. For example, the
        // 3rd of the next month starts from whatever count the 3rd of this month reached.
        int dateNum = AppData.getIntegerData(new Date().getDate()+"", 0);

        // This is a dash-terminated list of friend ids that have already been shown the tip, e.g.
        // "12-34-". Entries are only ever appended.
        String showTipsId = AppData.getStringData("giftTips_userid", "");
        if(ApplicationBase.userInfo == null){
            return;
        }
        // On these early returns the tip keeps its layout-defined visibility, and no counters
        // change.
        if(StringUtil.stringEmpty(ApplicationBase.userInfo.getTuhao_value())){
            return;
        }
        // A user whose value is above 150 never sees the tip. At exactly 150 it can still be
        // shown.
        if(Integer.parseInt(ApplicationBase.userInfo.getTuhao_value()) > 150){
            gift_tips.setVisibility(View.GONE);
            return;
        }

        //最多显示35次
        if(num>=35){
            gift_tips.setVisibility(View.GONE);
            return;
        }
        //每天最多显示5次
        if(dateNum>=5){
            gift_tips.setVisibility(View.GONE);
            return;
        }
        gift_tips.setVisibility(View.VISIBLE);

        boolean isShow = false;
        if(!StringUtil.stringEmpty(showTipsId)){
            String[] userif = showTipsId.split("-");
            for(int i=0;i<userif.length;i++){
                if(userif[i].equals(friendId)){
                    gift_tips.setVisibility(View.GONE);
                    isShow = true;
                    break;
                }
            }
        }
        // A friend already in the list has the tip hidden and no count spent, so each friend costs
        // at most one showing.
        if(!isShow){
            num++;
            dateNum ++;
            AppData.setStringData("giftTips_userid", showTipsId+friendId+"-");
            AppData.setIntegerData(new Date().getDate()+"",dateNum );
            AppData.setIntegerData("showTipsNum", num);
        }
    }


    /**
     * 增加titlebar的高度
     * 要先设置ApplicationBase.screen_height;
     */
    public void setHeadHeight(){
        // The extra title bar height is applied only on API 19 and above. It is 30 px when
        // screen_height is below 1080 and 60 px otherwise. Each call adds to the current height,
        // so calling this twice makes the bar taller twice.
        if(Build.VERSION.SDK_INT >= 19){
            RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.public_titlebar_layout);
            ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
            if(ApplicationBase.screen_height < 1080){
                params.height = params.height + 30;
            }else {
                params.height = params.height + 60;
            }
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            relativeLayout.setLayoutParams(params);
        }
    }


    /**
     * Created lazily for the logged-in user, then reused.
     */
    public RecentMessageDao getRecentMessageDao() {
        if (mRecentMessageDao == null) {
            mRecentMessageDao = RecentMessageDao.getInstance(loginUserid);
        }
        return mRecentMessageDao;
    }

    /**
     * 设置草稿
     *
     * @param switchPanel 是否需要在设置时切换输入面板
     */
    private void updateDraft(final boolean switchPanel) {
        final UserBehaviorDao userBehaviorDao = new UserBehaviorDao(DBManager.getInstant().getUserDb(loginUserid), this);
        final UserBehavior userBehavior = userBehaviorDao.getUserBehavior(friendId);
        if (userBehavior != null) {
            mEditText.setText(ParseEmojiMsgUtil.getExpressionString(
                    this, userBehavior.getDraft()));
            // Moves the cursor to the end of the restored draft so typing continues after it.
            mEditText.setSelection(mEditText.getText().length());
            if (switchPanel) {
                // Input way 0 restores the audio panel, and any other value restores the
                // more-function panel. With no saved behaviour nothing changes.
                if (userBehavior.getInputWay() == 0) {
                    switchToAudioInputPanel();
                } else {
                    switchToMoreFunctionPanel(false);
                }
            }
        }
    }

}
