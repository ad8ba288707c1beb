/*
 * Base activity for the app's screens. onCreate registers a receiver for the gift-animation
 * action. While mOnTop is true (set in onResume, cleared in onPause and onStop) that receiver lays
 * a full-size gift animation view over the content and aborts the broadcast. The setContentView
 * overloads capture the inflated root view and build the status-bar tint manager afterwards, so
 * getRootView and getSystemBarTintManager return null until a content view is set. The class also
 * holds lazily created toasts and dialogs, a wake lock tracked by a three-state code, and
 * listeners for activity results and key presses. Dispose releases these once; onDestroy calls it,
 * then cancels this instance's delayed tasks and unregisters the receiver.
 */
package com.obdario.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obdario.chat.view.ChatGiftAnimation;
import com.obdario.chat.view.GiftAnimationView;
import com.obdario.common.Globals;
import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.view.SystemStatusManager;
import com.obdario.common.view.SystemVersionUtil;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.CallBack.FastCallBack;
import com.obdario.control.dialogs.CustomizeDialogs;
import com.obdario.control.dialogs.CustomizecProgress;
import com.obdario.control.dialogs.DialogMenu;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.AppSetting;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.MyRingAudio;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.NetState;
import com.weihua.interfaces.WeihuaInterface;
import com.weihua.tools.SharePreferenceHelp;
import com.calmevik.weihua.sua.MyAudioMng;

import java.io.File;
import java.util.List;

import yueliao.weiling.R;

public class BaseActivity extends Activity {

    /**
     * Read by addGiftAnimationView: the int 1, which is also the default when the extra is
     * missing, gives send = true; any other value gives false.
     */
    public static final String KEY_ANIMATION_TYPE = "type";
    /**
     * Gift count, carried as a string: missing or empty counts as 1, and text that does not parse
     * as an int drops the animation.
     */
    public static final String KEY_GIFT_NUMBER = "gift_number";
    /**
     * Looked up in the image loader's disk cache; nothing is shown unless a cached file exists and
     * decodes to a bitmap.
     */
    public static final String KEY_GIFT_IMAGE_URL = "gift_image_url";
    public static final String ViewCreateKey = "EventChildTag";

    /**
     * Delay in milliseconds used by the one-argument executeDelayTask.
     */
    public static final long DEFAULT_DELAY = 200;

    /**
     * Static, so every BaseActivity posts to this same handler. Tasks are posted with the
     * activity as token, so onDestroy clears only the delayed tasks queued by this instance.
     */
    private static final Handler HANDLER = new Handler();

    private SystemStatusManager mTintManager;
    private View mRootView;
    private ActivityManager activityManager;
    /**
     * Set from IsMainLoadActivity in the three-argument onCreate; the one- and two-argument
     * overloads pass false.
     */
    public Boolean firstActivity = false;
    /**
     * Created lazily by GetToast and replaced when the requested system or custom mode differs;
     * Dispose cancels and clears it.
     */
    MyToast toast = null;
    /**
     * Package-visible so other code can assign it; Dispose dismisses and clears it if set.
     */
    CustomizeDialogs customizeDialogs = null;
    CustomizecProgress progreeDialogs = null;
    /**
     * Created and shown by GetLoadingProgress(0), dismissed and cleared by GetLoadingProgress(1);
     * Dispose does not touch it.
     */
    CustomizecLoadingProgress toast1 = null;
    DialogMenu ContextMenuM = null;
    /**
     * Receives every onActivityResult before super runs; Dispose sets it to null.
     */
    private CallBackListener ActivityResultCallBack = null;
    private CallBackListener ActivityKeyDownCallBack = null;
    /**
     * Key codes routed to ActivityKeyDownCallBack; null or an empty array means no key is
     * intercepted.
     */
    private int[] ListenerKeyDownCode = null;
    public String name = "";
    /**
     * Acts only on the gift action and only while mOnTop is true, so a paused instance leaves the
     * broadcast alone. When it handles one it aborts it, so that receivers later in an ordered
     * broadcast do not animate it too.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent yields a null action, and the constant-first equals then simply fails
            // the match.
            String action = intent == null ? null : intent.getAction();
            //礼物动画通知
            if ("yueliao.weiling.intent.action.SHOW_GIFT_ANIMATION".equals(action) && mOnTop) {
                addGiftAnimationView(intent);
                abortBroadcast();
            }
        }
    };
    private boolean IsDispose = false;//是否已经调用过dispose
    private PowerManager.WakeLock MyWakeLock = null;//锁屏
    public Boolean IsPowerWakeLock = false;
    private int PowerMangerCode = 0;//0=可锁屏1=锁屏中2=锁屏已经解除

    // 防止页面不在顶层却响应动画
    private boolean mOnTop;
    /**
     * The single gift overlay currently attached; a new gift replaces it, and removal detaches its
     * end callback first.
     */
    private View mGiftAnimationView;

    /**
     * 友盟分析
     */
    protected void onResume() {
        super.onResume();
        YouMengTools.operateStart(this);
        // ApplicationBase.isBackground is set here and cleared in onStop only when another
        // package's task is on top. BoardCastManager.startSoft therefore runs once per return to
        // the app, not on every activity resume.
        if (!ApplicationBase.isBackground) {
            ApplicationBase.isBackground = true;
            BoardCastManager.startSoft(BaseActivity.this);
        }
        // Enables gift handling in the receiver for this instance.
        mOnTop = true;
    }

    public SystemStatusManager getSystemBarTintManager() {
        return mTintManager;
    }

    /**
     * 获取状态栏高度
     */
    @SuppressWarnings("JavadocReference")
    public int getStatusBarHeight(Context context) {

        Resources resources = context.getResources();
        // Looks up the platform dimen by name; getIdentifier returns 0 when it is not found, in
        // which case the height stays 0, otherwise the size is in pixels.
        int resourceId = resources.getIdentifier(
                "status_bar_height",
                "dimen",
                "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 初始化状态栏管理器
     */
    private void initSystemBarTintManager() {
        // Runs from each setContentView overload, so every call creates a new manager tinted with
        // title_state_bg.
        mTintManager = new SystemStatusManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(R.color.title_state_bg);
    }

    /**
     * @category 设置4.4+半透明状态栏
     */
    public void enableTranslucentStatusBarEffects() {
        // Tests the raw API level 19; on lower levels the window is left unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // ORs the flag into the current attributes so the other window flags stay set;
            // setAttributes is what applies the change.
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
    }

    /**
     * @category 禁用半透明状态栏
     */
    @TargetApi(19)
    public void disableTranslucentStatusBarEffects() {
        if (SystemVersionUtil.hasKitKat()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 初始化根View
     */
    private void initRootView() {
        // The first child of the content frame is the layout passed to setContentView; getChildAt
        // returns null while the frame is empty.
        mRootView = ((ViewGroup) getWindow().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * 获取根View
     */
    public View getRootView() {
        return mRootView;
    }

    @TargetApi(14)
    public void setRootViewFitsSystemWindows(boolean fitSystemWindows) {
        if (SystemVersionUtil.hasICS()) {
            // Dereferences mRootView, so it must run after initRootView, as the setContentView
            // overloads ensure.
            mRootView.setFitsSystemWindows(fitSystemWindows);
        }
    }

    /**
     * @category 启动硬件加速
     */
    public void enableHardwareAcceleration() {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Same read-modify-write of the window flags as the translucent status bar.
        final int bits = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        winParams.flags |= bits;
        win.setAttributes(winParams);
    }

    protected void onPause() {
        super.onPause();
        YouMengTools.operateEnd(this);
        // Clearing mOnTop makes the gift receiver ignore broadcasts while this activity is paused.
        mOnTop = false;
    }

    @Override
    protected void onStop() {
        // Releases a held wake lock before stopping, so the lock does not outlast the visible
        // activity.
        setPowerManagerClose();
        super.onStop();
        // Moving between this app's own activities leaves the flag set; only a foreign top task
        // counts as going to the background.
        if (isApplicationBroughtToBackgroundByTask()) {
            ApplicationBase.isBackground = false;
            BoardCastManager.endSoft(this);
        }
        mOnTop = false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Passes false as IsContainerActivity through the two-argument overload, which in turn
        // passes false as IsMainLoadActivity.
        onCreate(savedInstanceState, false);
    }

    /**
     * 添加礼物动画View
     */
    private void addGiftAnimationView(Intent intent) {
        String picurl = intent.getStringExtra(KEY_GIFT_IMAGE_URL);

        // Without a URL nothing happens; only a file already returned by the disk cache is decoded
        // here.
        if (!TextUtils.isEmpty(picurl)) {
            File bmpFile = Globals.imageLoader.getDiskCache().get(picurl);

            if (bmpFile == null || !bmpFile.exists()) {
                return;
            }

            // decodeFile returns null for an unreadable or non-image file, which skips the
            // animation without any message.
            Bitmap bitmap = BitmapFactory.decodeFile(bmpFile.getPath());

            if (bitmap != null) {
                String number = intent.getStringExtra(KEY_GIFT_NUMBER);
                // Example: a missing or empty value becomes "1"; " 3 " trims to 3 and takes the
                // multi-gift path; "abc" throws, and the method returns before any view is removed
                // or added.
                if (TextUtils.isEmpty(number)) {
                    number = "1";
                }
                int giftCount;
                try {
                    giftCount = Integer.parseInt(number.trim());
                } catch (NumberFormatException e) {
                    return;
                }

                boolean send = intent.getIntExtra(KEY_ANIMATION_TYPE, 1) == 1;
                AppLogs.PrintLog(getClass().getSimpleName(), "gift_image_url: " + picurl + "------" + "gift_number: " + number + "------" + "send: " + send);
                Bitmap srcBitmap = bitmap;
                // Any overlay that is still attached is removed first, so at most one gift view is
                // attached at a time.
                removeGiftAnimationView();
                //单个礼物
                if (giftCount <= 1) {
                    final ChatGiftAnimation gift_pic = new ChatGiftAnimation(BaseActivity.this);
                    gift_pic.setGiftResource(srcBitmap);
                    // Event model 1 from the view is treated as the end of the animation and
                    // detaches the view.
                    gift_pic.m_viewCallBack = new FastCallBack() {
                        @Override
                        public void callback(int eventModel, Object ob) {
                            if (eventModel == 1) {
                                removeGiftAnimationView();
                            }
                        }
                    };
                    final boolean sendFlag = send;
                    // Runnables posted to a view that is not yet attached run once it is attached,
                    // so start runs after addContentView below.
                    gift_pic.post(new Runnable() {
                        @Override
                        public void run() {
                            gift_pic.start(sendFlag);
                        }
                    });
                    // addContentView puts the overlay over the existing content at full size,
                    // inside the content frame that removeGiftAnimationView removes it from.
                    addContentView(gift_pic, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    mGiftAnimationView = gift_pic;

                } else {//多个礼物
                    // Here the count and the send flag go to the constructor, while start() takes
                    // no arguments.
                    final GiftAnimationView giftAnimationView = new GiftAnimationView(BaseActivity.this, srcBitmap,
                            giftCount, send);
                    giftAnimationView.setAnimationListener(new GiftAnimationView.AnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            removeGiftAnimationView();
                        }
                    });

                    giftAnimationView.post(new Runnable() {
                        @Override
                        public void run() {
                            giftAnimationView.start();
                        }
                    });

                    addContentView(giftAnimationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    mGiftAnimationView = giftAnimationView;
                }
            }
        }
    }

    /**
     * 移除礼物动画View
     */
    private void removeGiftAnimationView() {
        if (mGiftAnimationView != null) {
            // The callback is detached before removal, so a late end event cannot call back into
            // this method. Any view that is not a ChatGiftAnimation is cast to GiftAnimationView,
            // the only other type assigned to mGiftAnimationView.
            if (mGiftAnimationView instanceof ChatGiftAnimation) {
                ((ChatGiftAnimation) mGiftAnimationView).m_viewCallBack = null;
            } else {
                ((GiftAnimationView) mGiftAnimationView).setAnimationListener(null);
            }
            ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(mGiftAnimationView);
            mGiftAnimationView = null;
        }
    }

    public void onCreate(Bundle savedInstanceState, boolean IsContainerActivity) {
        // The flag is passed on as IsContainerActivity, with false for IsMainLoadActivity.
        onCreate(savedInstanceState, false, IsContainerActivity);
    }

    @SuppressWarnings({"rawtypes", "static-access"})
    public void onCreate(Bundle savedInstanceState, boolean IsMainLoadActivity, boolean IsContainerActivity) {
        ViewConfig.checkViewConfigInit();
        this.firstActivity = IsMainLoadActivity;
        super.onCreate(savedInstanceState);
        AppLogs.PrintLog(getClass().getSimpleName(), "onCreate");
        // The translucent flag is set before any setContentView call a subclass makes after
        // super.onCreate.
        enableTranslucentStatusBarEffects();
        IntentFilter filter = new IntentFilter();

        filter.addAction("yueliao.weiling.intent.action.SHOW_GIFT_ANIMATION");

        // Registered once per onCreate and unregistered in onDestroy.
        registerReceiver(broadcastReceiver, filter);
    }

    public void setContentView(int layoutResID) {
        // super runs first because initRootView reads the child this call just inflated. Fitting
        // system windows then keeps content clear of the translucent status bar, and the tint
        // manager is built last.
        super.setContentView(layoutResID);
        initRootView();
        setRootViewFitsSystemWindows(true);
        initSystemBarTintManager();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        initRootView();
        setRootViewFitsSystemWindows(true);
        initSystemBarTintManager();
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initRootView();
        setRootViewFitsSystemWindows(true);
        initSystemBarTintManager();
    }

    /**
     * @param ResultCallBack
     * @category 设置activity回调函数
     */
    public void setActivityResultCallBack(CallBackListener ResultCallBack) {
        ActivityResultCallBack = ResultCallBack;
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     * @category 页面回调
     */
    @SuppressWarnings({"rawtypes", "unused"})
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ActivityResultCallBack != null) {
            // The listener runs before super.onActivityResult. After Dispose clears it, only super
            // handles results.
            ActivityResultCallBack.EventActivated(new EventArges(data, requestCode, resultCode));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param keyCode
     * @param event
     * @category 快捷键回调
     */
    @SuppressWarnings("rawtypes")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A handled key returns true, which skips the default handling, for example back finishing
        // the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (ActivityKeyDownCallBack != null && (CheckKeyCodeInEvent(keyCode))) {
                //控制回发用户操作
                ActivityKeyDownCallBack.EventActivated(new EventArges(keyCode, event));
                return true;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (ActivityKeyDownCallBack != null && (CheckKeyCodeInEvent(keyCode))) {
                    //控制回发用户操作 
                    ActivityKeyDownCallBack.EventActivated(new EventArges(keyCode, event));
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @param keyCode
     * @category 判断keyCode是否在事件中
     */
    public boolean CheckKeyCodeInEvent(int keyCode) {
        // Linear scan; it returns false for a null or empty array, so a listener registered with
        // no codes never intercepts a key.
        if (ListenerKeyDownCode != null && ListenerKeyDownCode.length > 0) {
            for (int key : ListenerKeyDownCode) {
                //找到对应的keycode
                if (key == keyCode) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * @param KeyDownListener
     * @category 注册回调函数
     */
    public void setActivityKeyDownListener(CallBackListener KeyDownListener) {
        // Defaults the intercepted keys to back only.
        setActivityKeyDownListener(KeyDownListener, new int[]{KeyEvent.KEYCODE_BACK});
    }

    /**
     * @param KeyDownListener
     * @param KeyCode         事件注册的keycode
     */
    public void setActivityKeyDownListener(CallBackListener KeyDownListener, int[] KeyCode) {
        ActivityKeyDownCallBack = KeyDownListener;
        // The array is kept by reference, so later changes to it by the caller change which keys
        // are intercepted.
        ListenerKeyDownCode = KeyCode;
    }

    public MyToast GetToast(Boolean IsSystemToast) {
        // One MyToast is reused per activity. A request in the other mode cancels it and creates a
        // new one; for example, GetToast(true) followed by GetToast(false) makes two toasts and
        // cancels the first.
        if (toast == null) {
            toast = new MyToast(this, IsSystemToast);
        } else if (toast.CheckToastRunSystem() != IsSystemToast) {
            toast.Cancal();
            toast = new MyToast(this, IsSystemToast);
        }
        return toast;
    }

    public void setSpeakOn(boolean isSpeakOn) {
        // A detected headset overrides the request and turns the speaker off on both
        // WeihuaInterface and MyAudioMng. Otherwise both receive the same isSpeakOn value.
        if (MyRingAudio.instance().checkHeadset()) {
            WeihuaInterface.setSpeakerOn(false);
            MyAudioMng.setSpeakerOn(false);
            return;
        }
        if (isSpeakOn) {
            WeihuaInterface.setSpeakerOn(true);
            MyAudioMng.setSpeakerOn(true);
        } else {
            WeihuaInterface.setSpeakerOn(false);
            MyAudioMng.setSpeakerOn(false);
        }
    }

    public CustomizecProgress GetProgreeDialogs() {
        if (progreeDialogs == null) {
            progreeDialogs = new CustomizecProgress(this);
        }
        return progreeDialogs;
    }

    /**
     * @category 提供一个加载框
     */
    public void GetLoadingProgress(int index) {
        // Index 0 shows the loading box, creating it if needed; 1 dismisses it and drops the
        // instance; any other value does nothing.
        if (index == 0) {
            if (toast1 == null) {
                toast1 = new CustomizecLoadingProgress(this);
            }
            toast1.setSmallLayout();
            toast1.showLoading();
        } else if (index == 1) {
            if (toast1 != null) {
                toast1.dismiss();
                toast1 = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogs.PrintLog(getClass().getSimpleName(), "onDestroy");
        // Dispose is guarded by IsDispose, so an earlier finish(false) does not make this a second
        // release.
        Dispose();
        HANDLER.removeCallbacksAndMessages(this);
        removeGiftAnimationView();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    public void executeDelayTask(Runnable runnable) {
        executeDelayTask(runnable, DEFAULT_DELAY);
    }

    public void executeDelayTask(Runnable runnable, long delay) {
        // Using the activity as token is what lets onDestroy cancel only these tasks; uptimeMillis
        // does not advance during deep sleep, so the delay counts awake time.
        HANDLER.postAtTime(runnable, this, SystemClock.uptimeMillis() + delay);
    }

    /**
     * 关闭窗口动画
     */
    public void finish() {
        super.finish();
        // Only this plain finish applies the custom exit transition; finish(boolean) calls
        // super.finish directly and keeps the default one.
        overridePendingTransition(R.anim.activity_fade_out, R.anim.activity_left_to_right);
    }

    /**
     * @param DelayDispost 是否延迟释放所有控件
     * @category 结束当前activity
     */
    public void finish(boolean DelayDispost) {
        // false disposes immediately; true leaves disposal to onDestroy.
        if (!DelayDispost) {
            Dispose();
        }
        super.finish();
    }

    /**
     * @param view
     * @category 设置默认背景图片
     */
    public void SetActivityBackBound(View view) {
        SetActivityBackBound(R.drawable.activity_list_bg, view);
    }

    /**
     * @param ResourceId
     * @param view
     * @category 设置背景图片
     */
    public void SetActivityBackBound(int ResourceId, View view) {
        // A null view sets the window background instead of a view background.
        if (view == null) {
            getWindow().setBackgroundDrawableResource(ResourceId);
        } else {
            view.setBackgroundResource(ResourceId);
        }
    }

    /**
     * 关闭所有的控件:回收所有控件
     */
    public void Dispose() {
        // IsDispose makes this run once even when both finish(false) and onDestroy call it; the
        // loading box and the gift overlay are released elsewhere.
        if (!IsDispose) {
            setPowerManagerClose();
            if (toast != null) {
                toast.Cancal();
                toast = null;
            }
            if (customizeDialogs != null) {
                customizeDialogs.dismiss();
                customizeDialogs = null;
            }
            if (progreeDialogs != null) {
                progreeDialogs.dismiss();
                progreeDialogs = null;
            }
            if (ContextMenuM != null) {
                ContextMenuM.dismiss();
                ContextMenuM = null;
            }
            ActivityResultCallBack = null;
            ActivityKeyDownCallBack = null;
            IsDispose = true;
        }
    }

    /**
     * 关闭PowerManager的唤醒
     */
    public void setPowerManagerClose() {
        // Only state 1 (holding) releases the lock; it then moves to 2, and later calls do nothing
        // until a lock is opened again.
        if (PowerMangerCode == 1) {
            if (MyWakeLock != null) {
                MyWakeLock.release();
                PowerMangerCode = 2;
                MyWakeLock = null;
            }
            IsPowerWakeLock = false;
        }
    }

    /**
     * 添加唤醒到PowerManager
     */
    public void setPowerManagerOpen(int PowerLockType) {
        // Any held lock is released first, so one lock at a time is held per activity. It is
        // acquired without a timeout and tagged with the package name until setPowerManagerClose
        // releases it.
        setPowerManagerClose();
        if (PowerMangerCode != 1) {
            PowerManager MyPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            MyWakeLock = MyPowerManager.newWakeLock(PowerLockType, AppSetting.ThisApplication.getPackageName());
            MyWakeLock.acquire();
            PowerMangerCode = 1;
            IsPowerWakeLock = true;
        }
    }

    /**
     * 右清屏切换Activity切换的方向与其他功能不一样
     *
     * @param intent
     */
    public void startMyActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.activity_right_to_left, R.anim.fade_out);
    }

    /**
     * Holds the last animation started by hideServiceInAnimation.
     */
    Animation serviceAnimation;

    /**
     * 适用于 从上往下进入页面，然后下去向上出去的动画。主要用于分享
     * @param intent
     */
    public void startShareActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.activity_up_to_down, R.anim.activity_down_to_up);
    }

    /**
     * 右清屏切换Activity切换的方向与其他功能不一样
     *
     * @param intent
     * @param requestCode
     */
    public void startMyActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right_to_left, R.anim.fade_out);
    }

    /**
     * 为view播放从上往下的动画
     * @param context
     * @param view
     */
    public void hideServiceInAnimation(Context context, View view) {
        serviceAnimation = AnimationUtils.loadAnimation(context, R.anim.view_up_to_down);
        view.startAnimation(serviceAnimation);

    }

    /**
     * 网络状态判断
     */
    public String netState() {
        String net = "3G";
        // The label depends only on CheckNetConnection: true gives "wifi", false gives "3G".
        if (NetState.CheckNetConnection()) {
            net = "wifi";
        }
        return net;
    }

    /**
     * Inner class, so each receiver holds a reference to its activity; registerHeadsetPlugReceiver
     * registers it and unRegisterHearset removes it.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        private static final String TAG = "HeadsetPlugReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a state extra are ignored. State 0 turns the speaker on and acquires
            // the proximity wake lock, state 1 does the reverse, and other values change nothing.
            if (intent.hasExtra("state")) {
                // 有线耳机
                if (intent.getIntExtra("state", 0) == 0) {
                    WeihuaInterface.setSpeakerOn(true);
                    MyWakeLockManager.getInstance().acquireProximityWakeLock();
                    // 耳机拔出
                } else if (intent.getIntExtra("state", 0) == 1) {
                    WeihuaInterface.setSpeakerOn(false);
                    MyWakeLockManager.getInstance().releaseProximityWakeLock();
                    // 耳机插入
                }
            }
        }
    }

    protected void showView(View v) {
        if (null != v) {
            v.setVisibility(View.VISIBLE);
        }
    }

    protected void hideView(View v) {
        if (null != v) {
            // INVISIBLE keeps the view's layout space, unlike GONE.
            v.setVisibility(View.INVISIBLE);
        }
    }

    private HeadsetPlugReceiver headsetPlugReceiver;

    /**
     * 判断应用程序是否是被用户切到后台
     */
    @SuppressWarnings("deprecation")
    private boolean isApplicationBroughtToBackgroundByTask() {
        activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one task, the most recent, and compares the package of its top activity with
        // this app's.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (!tasksInfo.isEmpty()) {
            ComponentName topActivity = tasksInfo.get(0).topActivity;
            // An empty task list counts as not backgrounded.
            if (!topActivity.getPackageName().equals(getPackageName())) {
                // 程序切换到后台
                return true;

            }
        }
        return false;

    }

    public void showShortToast(int resId) {
        Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showShortToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void registerHeadsetPlugReceiver() {
        // The field keeps only the most recently registered receiver, which is the one
        // unRegisterHearset removes.
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG); //系统headset插入广播
        registerReceiver(headsetPlugReceiver, intentFilter);
    }

    public void unRegisterHearset() {
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
    }

    public boolean checkSHowPlayToast() {
        boolean showPlay = true;
        // While the stored FirstPlay value reads false, the centered hint is shown and true is
        // stored, so later calls return false without showing it.
        boolean firstPlay = SharePreferenceHelp.getInstance(this).getBooleanValue("FirstPlay");
        if (!firstPlay) {
            Toast toast = MyToast.GetSystemToast(this, "\u624b\u673a\u8d34\u8fd1\u8033\u6735\uff0c\u58f0\u97f3\u4f1a\u81ea\u52a8\u5185\u653e", 1);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // Kept visible for about five seconds by re-showing it once a second.
            showToast(toast, 5);

            SharePreferenceHelp.getInstance(this).setBooleanValue("FirstPlay", true);
        } else {
            showPlay = false;
        }
        return showPlay;
    }

    private void showToast(final Toast toast, final int second) {
        new Thread(new Runnable() {
            // Counts the shows: with second = 5 the toast is shown five times about one second
            // apart, then cancelled; an interrupt only cuts that one wait short.
            int tempSecond = 0;

            @Override
            public void run() {
                while (tempSecond < second) {
                    toast.show();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    tempSecond++;
                }
                toast.cancel();
            }
        }).start();
    }
}
