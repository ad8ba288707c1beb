/*
 * Base activity for the app's fragment screens. Its lifecycle overrides report when the app comes
 * to the foreground and leaves it, release the screen wake lock, and tear down cached toasts and
 * dialogs. The onCreate overloads all end in the three-argument form, which registers a receiver
 * for the gift-animation broadcast. While the activity is resumed, that receiver decodes the
 * cached gift image and lays a full-screen animation view over the content frame. The view is
 * removed when its animation ends or in onDestroy. Each setContentView override captures the root
 * view and rebuilds status bar tinting, and delayed tasks share one static handler that is cleared
 * per instance.
 */
package com.obdario.view;

import android.annotation.TargetApi;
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
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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
import com.calmevik.weihua.sua.MyAudioMng;

import java.io.File;
import java.util.List;

import yueliao.weiling.R;

public class BaseFragmentActivity extends FragmentActivity {
    public static final String ViewCreateKey = "EventChildTag";
    /**
     * Set only by the three-argument onCreate; the shorter overloads pass false.
     */
    public Boolean firstActivity = false;
    /**
     * Cached by GetToast and rebuilt when the requested system-toast mode changes; cancelled and
     * cleared in Dispose.
     */
    MyToast toast = null;
    CustomizeDialogs customizeDialogs = null;
    /**
     * Created lazily by GetProgreeDialogs; Dispose dismisses and clears it, so a later call builds
     * a new one.
     */
    CustomizecProgress progreeDialogs = null;
    DialogMenu ContextMenuM = null;
    private CallBackListener ActivityResultCallBack = null;
    private CallBackListener ActivityKeyDownCallBack = null;
    /**
     * Key codes forwarded to ActivityKeyDownCallBack. If this is null or empty, no key is
     * forwarded even when a callback is set.
     */
    private int[] ListenerKeyDownCode = null;
    public String name = "";
    /**
     * Assigned on each call to isApplicationBroughtToBackgroundByTask, not at creation.
     */
    private ActivityManager activityManager;
    Animation serviceAnimation;
    /**
     * Non-null only between registerHeadsetPlugReceiver and unRegisterHearset.
     */
    private HeadsetPlugReceiver headsetPlugReceiver;

    /**
     * Static, so every instance shares one handler on the looper of the thread that first loads
     * this class. Tasks are posted with the posting instance as token, so onDestroy clears only
     * that instance's pending tasks.
     */
    private static final Handler HANDLER = new Handler();
    /**
     * Registered in the three-argument onCreate and unregistered in onDestroy. It only acts while
     * mOnTop is true, so a paused or stopped activity leaves the broadcast to others.
     * abortBroadcast only takes effect when the broadcast is sent ordered.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent gives a null action, and the equals check then fails without throwing.
            String action = intent == null ? null : intent.getAction();
            if ("yueliao.weiling.intent.action.SHOW_GIFT_ANIMATION".equals(action) && mOnTop) {
                addGiftAnimationView(intent);
                // 不再继续传播，免得在每个Activity弹出礼物动画。
                abortBroadcast();
            }
        }
    };
    /**
     * Once true it is never reset, which makes Dispose run at most once per instance.
     */
    private boolean IsDispose = false;
    private PowerManager.WakeLock MyWakeLock = null; // 全局变量亮屏操作
    /**
     * Mirrors whether a wake lock is held: true after setPowerManagerOpen, false after
     * setPowerManagerClose releases it.
     */
    public Boolean IsPowerWakeLock = false;
    /**
     * Wake lock state: 0 means never opened, 1 means held, 2 means released. Only state 1 makes
     * setPowerManagerClose release the lock.
     */
    private int PowerMangerCode = 0;
    private SystemStatusManager mTintManager;
    /**
     * First child of the content frame, null until a setContentView override has run.
     */
    private View mRootView;
    /**
     * Most recent gift overlay, either a ChatGiftAnimation or a GiftAnimationView; null when none
     * is shown.
     */
    private View mGiftAnimationView;
    /**
     * True from onResume until onPause or onStop; gates the gift receiver.
     */
    private boolean mOnTop;

    /**
     * ApplicationBase.isBackground is set true here and set false in onStop when another package's
     * activity is on top. So startSoft runs only on the first resume after the flag was false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        YouMengTools.operateStart(this);
        if (!ApplicationBase.isBackground) {
            ApplicationBase.isBackground = true;
            BoardCastManager.startSoft(this);
        }
        mOnTop = true;
    }

    /**
     * Null until a setContentView override has run.
     */
    public SystemStatusManager getSystemBarTintManager() {
        return mTintManager;
    }

    public int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int result = 0;
        // Looks up the platform dimension by name. getIdentifier returns 0 when it is absent,
        // which leaves the result at 0 pixels.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Runs after every setContentView, so each layout change builds a new manager and replaces the
     * old reference.
     */
    private void initSystemBarTintManager() {
        mTintManager = new SystemStatusManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(R.color.title_state_bg);
    }

    /**
     * Does nothing below API 19. The flag is ORed into the current attributes so that other window
     * flags are kept.
     */
    public void enableTranslucentStatusBarEffects() {
        if (Build.VERSION.SDK_INT >= 19) {

            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
    }

    /**
     * Clears only the translucent-status flag and leaves the other window flags as they are.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void disableTranslucentStatusBarEffects() {
        if (SystemVersionUtil.hasKitKat()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The view passed to setContentView is child 0 of android.R.id.content. Gift overlays are
     * added later through addContentView, so they come after it and never shift index 0.
     */
    private void initRootView() {
        // 获取Activity的根布局
        mRootView = ((ViewGroup) getWindow().findViewById(android.R.id.content)).getChildAt(0);
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Needs mRootView, so it must run after initRootView; the setContentView overrides keep that
     * order.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setRootViewFitsSystemWindows(boolean fitSystemWindows) {
        if (SystemVersionUtil.hasICS()) {
            mRootView.setFitsSystemWindows(fitSystemWindows);
        }
    }

    /**
     * Hardware acceleration is added to the existing window flags in place. It only works if set
     * before the window's views are attached.
     */
    public void enableHardwareAcceleration() {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        win.setAttributes(winParams);
    }

    /**
     * Clearing mOnTop here makes the gift receiver ignore broadcasts while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        YouMengTools.operateEnd(this);
        mOnTop = false;
    }

    @Override
    protected void onStop() {
        // Any wake lock from setPowerManagerOpen is released on every stop, so callers must reopen
        // it after the activity returns.
        setPowerManagerClose();
        super.onStop();
        // getRunningTasks(1) returns only the top task. If its top activity's package differs from
        // this app's package, the app is treated as sent to the background.
        if (isApplicationBroughtToBackgroundByTask()) {
            // Resets the flag so the next onResume calls startSoft again.
            ApplicationBase.isBackground = false;
            BoardCastManager.endSoft(this);
        }
        mOnTop = false;
    }

    /**
     * Plain platform entry point; it treats the activity as neither the first app activity nor a
     * container and delegates to the longer overloads.
     */
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, false);
    }

    /**
     * Builds a gift overlay from the broadcast extras. It returns with nothing shown if
     * gift_image_url is empty, the image is not in the disk cache, the file fails to decode, or
     * gift_number is not an integer. For example, gift_number "abc" shows nothing, while a missing
     * gift_number counts as "1".
     */
    @SuppressWarnings("ConstantConditions")
    private void addGiftAnimationView(Intent intent) {
        String gift_image_url = intent.getStringExtra("gift_image_url");
        if (TextUtils.isEmpty(gift_image_url)) {
            return;
        }
        // Only the disk cache is read and nothing is fetched, so an image not yet cached produces
        // no animation.
        File cacheFile = Globals.imageLoader.getDiskCache().get(gift_image_url);
        if (cacheFile == null || !cacheFile.exists()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
        if (bitmap == null) {
            return;
        }
        String gift_number = intent.getStringExtra("gift_number");
        if (TextUtils.isEmpty(gift_number)) {
            gift_number = "1";
        }
        int giftCount;
        try {
            giftCount = Integer.parseInt(gift_number);
        } catch (NumberFormatException e) {
            return;
        }
        // A missing type extra defaults to 1, so send is true unless the sender passes another
        // value.
        boolean send = intent.getIntExtra("type", 1) == 1;
        AppLogs.PrintLog(getClass().getSimpleName(), "gift_image_url: " + gift_image_url + "------gift_number: "
                + gift_number + "------send: " + send);
        Bitmap srcBitmap = bitmap;

        // A count of 1 or less, including 0 and negatives, uses the single ChatGiftAnimation. For
        // example, "5" goes to GiftAnimationView with a count of 5.
        if (giftCount <= 1) {
            Bitmap bitmap2 = srcBitmap;
            final ChatGiftAnimation gift_pic = new ChatGiftAnimation(this);
            gift_pic.setGiftResource(bitmap2);
            gift_pic.m_viewCallBack = new FastCallBack() {

                @Override
                public void callback(int eventModel, Object ob) {
                    // 1 表示动画结束
                    if (eventModel == 1) {
                        // If a newer gift has replaced mGiftAnimationView, this older view removes
                        // only itself and leaves the tracked one alone.
                        if (mGiftAnimationView == gift_pic) {
                            removeGiftAnimationView();
                        } else {
                            ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(gift_pic);
                        }
                    }
                }
            };
            final boolean sendValue = send;
            // Posting defers the start until the view has been attached by addContentView below
            // and given a size.
            gift_pic.post(new Runnable() {

                @Override
                public void run() {
                    gift_pic.start(sendValue);
                }
            });
            // Only the latest view is tracked. A gift arriving before the previous one ends
            // replaces this reference; an older view removes itself when its animation ends.
            mGiftAnimationView = gift_pic;
            // addContentView stacks the overlay above the existing layout and fills the content
            // frame.
            addContentView(gift_pic, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

        } else {
            final GiftAnimationView giftAnimationView = new GiftAnimationView(this, srcBitmap,
                    giftCount, send);
            giftAnimationView.setAnimationListener(new GiftAnimationView.AnimationListener() {
                @Override
                public void onAnimationEnd() {
                    // Same rule as the single-gift branch: only the tracked view goes through
                    // removeGiftAnimationView.
                    if (mGiftAnimationView == giftAnimationView) {
                        removeGiftAnimationView();
                    } else {
                        ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(giftAnimationView);
                    }
                }
            });
            giftAnimationView.post(new Runnable() {
                @Override
                public void run() {
                    giftAnimationView.start();
                }
            });
            mGiftAnimationView = giftAnimationView;
            addContentView(giftAnimationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * Does nothing when no overlay is tracked. Clearing the end listener first means a later
     * animation-end event cannot call back into this activity.
     */
    private void removeGiftAnimationView() {
        if (mGiftAnimationView != null) {
            // Anything not a ChatGiftAnimation is cast to GiftAnimationView, the only other type
            // ever stored in mGiftAnimationView.
            if (mGiftAnimationView instanceof ChatGiftAnimation) {
                ((ChatGiftAnimation) mGiftAnimationView).m_viewCallBack = null;
            } else {
                ((GiftAnimationView) mGiftAnimationView).setAnimationListener(null);
            }
            ViewGroup viewGroup = (ViewGroup) getWindow().findViewById(android.R.id.content);
            viewGroup.removeView(mGiftAnimationView);
            mGiftAnimationView = null;
        }
    }

    /**
     *
     * @param savedInstanceState 系统调用参数
     * @param IsContainerActivity 是否容器Activity
     */
    public void onCreate(Bundle savedInstanceState, boolean IsContainerActivity) {
        // The two-argument form always treats the activity as not the first app activity.
        onCreate(savedInstanceState, false, IsContainerActivity);
    }

    /**
     *
     * @param savedInstanceState 系统调用参数
     * @param IsMainLoadActivity 第一次启动APP
     * @param IsContainerActivity 是否容器Activity
     */
    public void onCreate(Bundle savedInstanceState, boolean IsMainLoadActivity, boolean IsContainerActivity) {
        ViewConfig.checkViewConfigInit();
        firstActivity = IsMainLoadActivity;
        super.onCreate(savedInstanceState);
        AppLogs.PrintLog(getClass().getSimpleName(), "onCreate");

        // Applied before any content view is set. The setContentView overrides then make the root
        // view fit system windows, so the layout is padded below the translucent bar.
        enableTranslucentStatusBarEffects();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("yueliao.weiling.intent.action.SHOW_GIFT_ANIMATION");
        // Must run before onDestroy, whose unregisterReceiver throws IllegalArgumentException for
        // a receiver that was never registered.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * All three overrides run the same steps in this order: capture the root view, make it fit
     * system windows (which needs the root view), then build a new tint manager.
     */
    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        initRootView();
        setRootViewFitsSystemWindows(true);
        initSystemBarTintManager();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initRootView();
        setRootViewFitsSystemWindows(true);
        initSystemBarTintManager();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initRootView();
        setRootViewFitsSystemWindows(true);
        initSystemBarTintManager();
    }

    /**
     * Only one result callback is held, and a new one replaces the old. It runs before the
     * superclass handler, which still runs afterwards.
     */
    public void setActivityResultCallBack(CallBackListener ResultCallBack) {
        ActivityResultCallBack = ResultCallBack;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ActivityResultCallBack != null) {
            ActivityResultCallBack
                    .EventActivated(new EventArges(data, requestCode, resultCode));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true, consuming the key, when a key-down callback is set and the key is in
     * ListenerKeyDownCode. For ACTION_DOWN events any listened key is forwarded; for other actions
     * only volume up and down are. Everything else, such as BACK with no listener, goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (ActivityKeyDownCallBack != null && CheckKeyCodeInEvent(keyCode)) {
                ActivityKeyDownCallBack.EventActivated(new EventArges(keyCode, event));
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (ActivityKeyDownCallBack != null && CheckKeyCodeInEvent(keyCode)) {
                ActivityKeyDownCallBack.EventActivated(new EventArges(keyCode, event));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Linear search over the listened codes. A null or empty array yields false, so no key is ever
     * forwarded in that case.
     */
    public boolean CheckKeyCodeInEvent(int keyCode) {
        if (ListenerKeyDownCode != null && ListenerKeyDownCode.length > 0) {
            boolean find = false;
            for (int Temp : ListenerKeyDownCode) {
                if (Temp == keyCode) {
                    find = true;
                    break;
                }
            }
            return find;
        }
        return false;
    }

    /**
     * By default only BACK is forwarded.
     */
    public void setActivityKeyDownListener(CallBackListener KeyDownListener) {
        setActivityKeyDownListener(KeyDownListener, new int[]{KeyEvent.KEYCODE_BACK});
    }

    /**
     * Replaces both the callback and the code list. Passing null for KeyDownListener turns
     * forwarding off.
     */
    public void setActivityKeyDownListener(CallBackListener KeyDownListener, int[] KeyCode) {
        ActivityKeyDownCallBack = KeyDownListener;
        ListenerKeyDownCode = KeyCode;
    }

    /**
     * One MyToast is reused per activity. When the requested mode differs from the cached toast,
     * the old one is cancelled and replaced; for example, GetToast(false) followed by
     * GetToast(true) creates two toasts.
     */
    public MyToast GetToast(Boolean IsSystemToast) {
        if (toast == null) {
            toast = new MyToast(this, IsSystemToast);
        } else if (toast.CheckToastRunSystem() != IsSystemToast) {
            toast.Cancal();
            toast = new MyToast(this, IsSystemToast);
        }
        return toast;
    }

    /**
     * A headset detected by MyRingAudio.checkHeadset overrides the request and keeps both speaker
     * switches off. Otherwise WeihuaInterface and MyAudioMng are both set to isSpeakOn.
     */
    public void setSpeakOn(boolean isSpeakOn) {
        if (MyRingAudio.instance().checkHeadset()) {
            WeihuaInterface.setSpeakerOn(false);
            MyAudioMng.setSpeakerOn(false);
        } else if (isSpeakOn) {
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

    @Override
    protected void onDestroy() {
        // Order: dialogs and the wake lock are freed first, then this activity's pending delayed
        // tasks are dropped, then the gift view is removed, and last the gift receiver is unregistered.
        super.onDestroy();
        AppLogs.PrintLog(getClass().getSimpleName(), "onDestroy");
        Dispose();
        // Drops only tasks posted with this activity as the token through executeDelayTask; other
        // instances' tasks on the shared handler stay queued.
        HANDLER.removeCallbacksAndMessages(this);
        // Removes an overlay still animating and clears its listener before the receiver goes
        // away.
        removeGiftAnimationView();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * View 异步执行
     *
     * @param runable
     */
    public void executeDelayTask(Runnable runable) {
        executeDelayTask(runable, DEFAULT_DELAY);
    }

    public void executeDelayTask(Runnable runable, long delayMillis) {
        // Uses this activity as the token so onDestroy can drop the task. The target time is on
        // the uptime clock, so time spent in deep sleep does not count toward the delay.
        HANDLER.postAtTime(runable, this, SystemClock.uptimeMillis() + delayMillis);
    }

    /**
     * In milliseconds; used by the one-argument executeDelayTask.
     */
    static final private long DEFAULT_DELAY = 200;

    /**
     * overridePendingTransition has to follow finish directly to take effect. finish(boolean)
     * calls super.finish itself, so it skips this transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_out, R.anim.activity_left_to_right);
    }

    /**
     * With false, the dialogs, callbacks and wake lock are released right away; with true, that is
     * left to onDestroy.
     */
    public void finish(boolean DelayDispost) {
        if (!DelayDispost) {
            Dispose();
        }
        super.finish();
    }

    /**
     * 设置默认 Activity 的背景图
     *
     * @param view
     */
    public void SetActivityBackBound(View view) {
        SetActivityBackBound(R.drawable.activity_list_bg, view);
    }

    /**
     * A null view sets the window background; otherwise only that view's background changes.
     */
    public void SetActivityBackBound(int ResourceId, View view) {
        if (view == null) {
            getWindow().setBackgroundDrawableResource(ResourceId);
        } else {
            view.setBackgroundResource(ResourceId);
        }
    }

    /**
     * Runs at most once. For example, finish(false) disposes, and the later onDestroy call returns
     * at once. Callbacks are nulled so that no result or key event reaches them after disposal.
     */
    public void Dispose() {
        if (IsDispose) {
            return;
        }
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

    /**
     * 关闭屏幕操作
     **/
    public void setPowerManagerClose() {

        if (PowerMangerCode == 1) {// 说明电源锁处于开启状态
            if (MyWakeLock != null) {
                MyWakeLock.release();
                // Moving to 2 means repeated close calls find no held lock and do nothing.
                PowerMangerCode = 2;
                MyWakeLock = null;
            }
            IsPowerWakeLock = false;
        }
    }

    /**
     * 打开屏幕操作
     * <p>
     * PowerManager.FULL_WAKE_LOCK 处于亮屏状态，不可关闭屏幕
     * </p>
     * <p>
     * PowerManager.SCREEN_DIM_WAKE_LOCK 防止系统改变屏幕背光，但屏幕可以变暗
     * </p>
     * <p>
     * <p>
     * PowerManager.SCREEN_BRIGHT_WAKE_LOCK 保持屏幕亮度不变,关闭键盘灯
     * </p>
     * <p>
     * PowerManager.PARTIAL_WAKE_LOCK 保持cpu运转，屏幕和键盘灯可关闭
     * </p>
     *
     * @param PowerLockType 亮屏幕的类型(PowerManager.FULL_WAKE_LOCK,
     *                      PowerManager.PARTIAL_WAKE_LOCK,PowerManager.SCREEN_BRIGHT_WAKE_LOCK,PowerManager.SCREEN_DIM_WAKE_LOCK)
     */
    public void setPowerManagerOpen(int PowerLockType) {
        setPowerManagerClose();// 使用前清理上次操作状态
        // The close above leaves the code at 0 or 2, so this branch runs on every call and
        // replaces any old lock with a fresh one of the requested type.
        if (PowerMangerCode != 1) {
            PowerManager MyPowerManager;
            MyPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Tagged with the package name. acquire() without a timeout holds the lock until
            // setPowerManagerClose releases it.
            MyWakeLock = MyPowerManager.newWakeLock(PowerLockType, AppSetting.ThisApplication.getPackageName());
            MyWakeLock.acquire();
            PowerMangerCode = 1;
            IsPowerWakeLock = true;
        }
    }

    /**
     * 执行跳转 Activity操作 扩展多一种跳转动画
     *
     * @param intent
     */
    public void startMyActivity(Intent intent) {
        startActivity(intent);
        // Called straight after startActivity so the custom enter and exit animations replace the
        // default ones.
        overridePendingTransition(R.anim.activity_right_to_left, R.anim.fade_out);
    }

    /**
     * 执行跳转 Activity for result 操作 扩展多一种跳转动画
     *
     * @param intent
     */
    public void startMyActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right_to_left, R.anim.fade_out);
    }

    /**
     * Plays the up-to-down animation once on func_bar and keeps it in serviceAnimation. The view's
     * visibility is not changed here.
     */
    public void hideServiceInAnimation(Context context, View func_bar) {
        serviceAnimation = AnimationUtils.loadAnimation(context, R.anim.view_up_to_down);
        func_bar.startAnimation(serviceAnimation);
    }

    /**
     * Only two values are returned: "wifi" when CheckNetConnection is true, "3G" otherwise.
     */
    public String netState() {
        boolean CustomerNetCode = NetState.CheckNetConnection();
        return CustomerNetCode ? "wifi" : "3G";
    }

    protected void showView(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE.
     */
    protected void hideView(View v) {
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isApplicationBroughtToBackgroundByTask() {
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        // An empty task list returns false, so the app then counts as still in the foreground.
        if (!taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void showShortToast(int msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showShortToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

     /**
      * Each call creates a new receiver and overwrites the field. unRegisterHearset only
      * unregisters the latest one, so calls should be paired one to one.
      */
     public void registerHeadsetPlugReceiver(){
         headsetPlugReceiver = new HeadsetPlugReceiver();
         IntentFilter intentFilter = new IntentFilter();
         intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
         registerReceiver(headsetPlugReceiver, intentFilter);
    }

    /**
     * ACTION_HEADSET_PLUG carries state 0 when a headset is unplugged and 1 when plugged.
     * Unplugging turns the speaker on and acquires the proximity wake lock; plugging turns it off
     * and releases the lock.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        private static final String TAG = "HeadsetPlugReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a state extra are ignored, as are state values other than 0 and 1.
            if (intent.hasExtra("state")){
                if (intent.getIntExtra("state", 0) == 0){
                    WeihuaInterface.setSpeakerOn(true);
                    MyWakeLockManager.getInstance().acquireProximityWakeLock();
                }
                else if (intent.getIntExtra("state", 0) == 1){
                    WeihuaInterface.setSpeakerOn(false);
                    MyWakeLockManager.getInstance().releaseProximityWakeLock();
                }
            }
        }
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void unRegisterHearset(){
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
    }

}
