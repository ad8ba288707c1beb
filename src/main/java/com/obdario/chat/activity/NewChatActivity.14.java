package com.obdario.chat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.asynctask.MsgUnlockAsyncTask;
import com.obdario.chat.dao.CallRightDao;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.activity.AlertDialogActivity;
import com.obdario.common.activity.PictureDialogActivity;
import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.InputMethodUtil;
import com.obdario.common.util.SimpleAnimationUtils;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.AutoHeightLayout.AutoHeightLayout;
import com.obdario.control.init.AppData;
import com.obdario.nearby.entity.UserSendImage;
import com.obdario.nearby.entity.UserSendPrivateImage;
import com.obdario.nearby.entity.UserSendVideo;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.model.UserInfo;
import com.weihua.tools.SharePreferenceHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import yueliao.weiling.R;

public class NewChatActivity extends ChatBaseActivity
        implements
        View.OnClickListener,
        IAscTaskCallBack, ILayoutCallback, AbsListView.OnScrollListener,
        FunctionPanelFragment.OnFunctionItemClickedListener,
        ExpressPanelFragment.OnExpressItemClickedListener,
        BigExpressPopWindow.OnBigExpressClickListener,
        CompoundButton.OnCheckedChangeListener,
        SmallVideoRecorderFragment.OnRecordCompleteListener {

    private FragmentManager mFragmentManager;

    public String friendId = ""; // 好友ID

    private UserInfo friendInfo = null;

    private Fragment mCurrentFunctionPanelFragment;

    /* 关系状态 */
    private int relationShip = 0;

    /* 当前通话消息ID */
    public static String curCallingMsgId = "";

    private CallRightDao callRightDao;

    private boolean talking = false; // 记录当前是否是语音输入框

    /* 当前照片路径 */
    private String mCamerHeaderPath = null;

    private boolean photoPanelSwich = false; // 照片选择框是否打开

    private boolean fromMatch = false;// 是否来自配对

    private boolean mCanListScrollToTail = true;

    private boolean reqQuestionResult = false;

    /* 底部操作按钮 */
    private Button btn_call; // 点击bottom的文字按钮
    private TextView waveCircleBall_tip0; // 未聊天引导
    private TextView waveCircleBall_tip; // 未聊天引导

    TextView gift_tips;

    CustomizecLoadingProgress toast1;

    private ImageView flower0;
    private ImageView flower1;
    private ImageView flower2;
    private ImageView flower3;
    private ImageView flower4;
    private ImageView flower5;

    private AutoHeightLayout mRootView;

    private EditText mEditText;
    private CheckBox mExpressCheckBox;
    private CheckBox mPlusCheckBox;

    private BigExpressPopWindow mBigExpressPopWindow;
    private View mEditTextPanel;


    /**
     * Sends three animHandler messages (what = 2), each with an "increase" of 31dp and a "time" of
     * 0, 1 and 2, 10 ms apart. It runs on its own thread so the sleeps never block the UI thread.
     */
    public void startfaceDownAnim() {
        new Thread() {
            @Override
            public void run() {
                // 分三次发送下移动画消息
                for (int i = 0; i < 3; i++) {
                    Message message = new Message();
                    message.what = 2;
                    Bundle bd = new Bundle();
                    bd.putInt("increase", AppTool.dip2px(NewChatActivity.this, 31.0F));
                    bd.putInt("time", i);
                    message.setData(bd);
                    animHandler.sendMessage(message);
                    try {
                        // An interrupt only shortens the gap; the remaining messages are still
                        // sent.
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }.start();
    }

    /**
     * This does nothing unless the photo panel is marked open. Clearing the flag makes a second
     * call a no-op until the panel is opened again.
     */
    public void hiddenPhotoAndQface() {
        if (photoPanelSwich) {
            startButtonAnim2();
            startfaceDownAnim();
            photoPanelSwich = false;
        }
    }

    /**
     * flower0 is centred on (x0, y0) by subtracting half of its 83dp size. The other five are
     * 74dp, so r is half of that. x0 and y0 are unboxed, so a null argument throws.
     */
    public void setFlowerLocation(Float x0, Float y0) {
        int r = AppTool.dip2px(this, 74.0F) / 2;
        ((AbsoluteLayout.LayoutParams) flower0.getLayoutParams()).x = x0.intValue() - AppTool.dip2px(this, 83.0F) / 2;
        ((AbsoluteLayout.LayoutParams) flower0.getLayoutParams()).y = y0.intValue() - AppTool.dip2px(this, 83.0F) / 2;
        // 以中心点为圆心，按72度间隔排列其余五朵花
        for (int i = 0; i < 5; i++) {
            // Angles are 90, 162, 234, 306 and 378 degrees. Each result index maps to one flower:
            // i = 0 is flower1, up to i = 4, which is flower5.
            Float[] followLocation = AppTool.getViewLocation(x0, y0, i * 72 + 90);
            if (i == 0) {
                ((AbsoluteLayout.LayoutParams) flower1.getLayoutParams()).x = followLocation[0].intValue() - r;
                ((AbsoluteLayout.LayoutParams) flower1.getLayoutParams()).y = followLocation[1].intValue() - r;
            } else if (i == 1) {
                ((AbsoluteLayout.LayoutParams) flower2.getLayoutParams()).x = followLocation[0].intValue() - r;
                ((AbsoluteLayout.LayoutParams) flower2.getLayoutParams()).y = followLocation[1].intValue() - r;
            } else if (i == 2) {
                ((AbsoluteLayout.LayoutParams) flower3.getLayoutParams()).x = followLocation[0].intValue() - r;
                ((AbsoluteLayout.LayoutParams) flower3.getLayoutParams()).y = followLocation[1].intValue() - r;
            } else if (i == 3) {
                ((AbsoluteLayout.LayoutParams) flower4.getLayoutParams()).x = followLocation[0].intValue() - r;
                ((AbsoluteLayout.LayoutParams) flower4.getLayoutParams()).y = followLocation[1].intValue() - r;
            } else if (i == 4) {
                ((AbsoluteLayout.LayoutParams) flower5.getLayoutParams()).x = followLocation[0].intValue() - r;
                ((AbsoluteLayout.LayoutParams) flower5.getLayoutParams()).y = followLocation[1].intValue() - r;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Auto-scrolling to the tail is allowed only while the list is idle, so new items do not
        // pull the list away during a fling or drag.
        mCanListScrollToTail = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

        // A finger drag on the list collapses the input panels and the keyboard.
        if (SCROLL_STATE_TOUCH_SCROLL== scrollState) {
            resetEditPanel();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Collapses every input state at once: the voice input, the auto-height panel, both toggles
     * and the soft keyboard.
     */
    private void resetEditPanel() {

        if (talking) {
            switchToAudioInputPanel();
        }

        mRootView.hideAutoView();

        // Listeners are detached first so that unchecking the boxes here does not reach
        // onCheckedChanged. They must be reattached afterwards, or the toggles stop responding.
        mExpressCheckBox.setOnCheckedChangeListener(null);
        mPlusCheckBox.setOnCheckedChangeListener(null);

        mExpressCheckBox.setChecked(false);
        mPlusCheckBox.setChecked(false);

        mExpressCheckBox.setOnCheckedChangeListener(this);
        mPlusCheckBox.setOnCheckedChangeListener(this);

        InputMethodUtil.hideInputMethod(this, mEditText);

    }

    /**
     * Pressing OK starts the unlock task for userid and shows a small loading indicator kept in
     * toast1. Only the cancel branch dismisses this dialog.
     */
    public void showMsgUnlockDialog(final String userid) {
        final CustomizeDialogs dialoge = new CustomizeDialogs(this);
        dialoge.setTitle("解锁");
        dialoge.setMessage(AppData.getStringData("msg_desc", "对方发来一条秘密语音，需要5金币解锁才能收听"));
        dialoge.setCancelable(true);
        dialoge.setButtonText("解锁", "取消", null);
        dialoge.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
            @Override
            public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
                if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {
                    dialoge.dismiss();
                } else if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
                    new MsgUnlockAsyncTask(NewChatActivity.this).execute(userid);
                    toast1 = new CustomizecLoadingProgress(NewChatActivity.this);
                    toast1.setSmallLayout();
                    toast1.showLoading();
                }
            }
        });
        dialoge.show();
    }

    // 功能面板回调
    @Override
    public void onFunctionItemClicked(int position, Map<String, Object> item) {
        Intent intent;

        switch (position) {
            // Opening the gift shop also hides the gift hint.
            case 0://礼物
                gift_tips.setVisibility(View.GONE);
                Intent intentxx = new Intent(this, GiftShopActivity.class);
                intentxx.putExtra("userId", friendId);
                intentxx.putExtra("index", 1);
                startActivity(intentxx);
                break;
            case 1://通话
                // A non-empty static curCallingMsgId means a call is in progress. No second call
                // is started while it is set.
                if (!StringUtil.stringEmpty(curCallingMsgId)) {
                    Toast.makeText(this, "正在通话中", Toast.LENGTH_SHORT).show();
                    return;
                }

                switchToAudioInputPanel();

                waveCircleBall_tip.clearAnimation();
                waveCircleBall_tip.setVisibility(View.GONE);
                waveCircleBall_tip0.clearAnimation();
                waveCircleBall_tip0.setVisibility(View.GONE);


                // The call button is disabled for 1000 ms so that repeated taps cannot start
                // several calls.
                btn_call.setEnabled(false);
                btn_call.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        btn_call.setEnabled(true);
                    }
                }, 1000);

                callOut();
                // The call-right record is updated only for users who are not relationShip 1 and
                // who were not reached through matching.
                if (relationShip != 1 && !fromMatch) {
                    callRightDao.updateIfFlicked(friendId, 0);
                }
                break;
            case 2://私密照片
                openPrivateOperOption();
                break;
            case 3://小视频
                // If the friend's friendliness is below the threshold in the video permission, the
                // gift prompt is shown instead of the recorder. Both values are parsed as floats,
                // so a null or non-numeric string throws. friendInfo must already be loaded.
                UserSendVideo urp2 = friendInfo.getSend_video();
                if (urp2 != null && (Float.parseFloat(friendInfo.getFriendly()) < Float.parseFloat(urp2.getStatus()))) {
                    Intent intent2 = new Intent(this,
                            AlertDialogActivity.class);
                    intent2.putExtra("from", "newChat_buyvip");
                    intent2.putExtra("title", "温馨提示");
                    intent2.putExtra("content", urp2.getContent());
                    intent2.putExtra("ok_text", "送礼物");
                    intent2.putExtra("userid", friendId);
                    intent2.putExtra("cancel_text", "取消");
                    startActivity(intent2);
                    return;
                }
                showSmallVideoRecorderFragment();


                resetEditPanel();

                // The "new" badge is cleared once, on the first use, and the flag stays false
                // afterwards.
                if (AppData.getBooleanData("small_video_new_show", true)) {
                    AppData.setBooleanData("small_video_new_show", false);
                    if (mCurrentFunctionPanelFragment != null && mCurrentFunctionPanelFragment instanceof FunctionPanelFragment) {
                        ((FunctionPanelFragment) mCurrentFunctionPanelFragment).dismissSmallVideoNew(position, item);
                    }
                }
                break;
            case 4://免费真心话
                // While reqQuestionResult is true, a tap does nothing, including the badge update.
                if (!reqQuestionResult) {
                    getTruthQuestion("free", friendId);
                    if (AppData.getBooleanData("small_truth_new_show", true)) {
                        AppData.setBooleanData("small_truth_new_show", false);
                        if (mCurrentFunctionPanelFragment != null && mCurrentFunctionPanelFragment instanceof FunctionPanelFragment) {
                            ((FunctionPanelFragment) mCurrentFunctionPanelFragment).dismissSmallVideoNew(position, item);
                        }
                    }
                }
                break;
            case 5://付费真心话
                // Until firstQuestion is set, a tap only shows the 5-coin cost notice and sends no
                // request.
                if (!AppData.getBooleanData("firstQuestion", false)) {
                    intent = new Intent(this,
                            AlertDialogActivity.class);
                    intent.putExtra("from", "newChat_question");
                    intent.putExtra("title", "温馨提示");
                    intent.putExtra("content", "每发起一次私密真心话需要消耗5金币");
                    intent.putExtra("ok_text", "确定");
                    intent.putExtra("cancel_text", "");
                    startActivity(intent);
                } else {
                    // This break also skips clearing the "new" badge below.
                    if (reqQuestionResult) {
                        break;
                    }
                    getTruthQuestion("charge", friendId);
                }
                if (AppData.getBooleanData("small_private_truth_new_show", true)) {
                    AppData.setBooleanData("small_private_truth_new_show", false);
                    if (mCurrentFunctionPanelFragment != null && mCurrentFunctionPanelFragment instanceof FunctionPanelFragment) {
                        ((FunctionPanelFragment) mCurrentFunctionPanelFragment).dismissSmallVideoNew(position, item);
                    }
                }
                break;
            case 6://普通图片
                openImageMenu();
                break;
            case 7://表情
                showBigExpressPopWindow();

                // The edit panel slides out and becomes GONE only when the animation ends. Any
                // animation still running is cleared first so that the two cannot overlap.
                mEditTextPanel.clearAnimation();
                SimpleAnimationUtils.startAnimation(this, mEditTextPanel, R.anim.slide_up_up, false, true, new SimpleAnimationUtils.SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mEditTextPanel.setVisibility(View.GONE);
                        scollListToTail(true);
                    }
                });

                break;
        }
    }

    /**
     * An existing recorder is reused, found by its class-name tag. Replacing it under that same
     * tag is what lets getSmallVideoRecorderFragment and the remove path find it.
     */
    private void showSmallVideoRecorderFragment() {

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = getSmallVideoRecorderFragment();
        if (fragment == null) {
            fragment = SmallVideoRecorderFragment.newInstance();
        }
        ft.replace(R.id.videoRecorderContainer, fragment, SmallVideoRecorderFragment.class.getName());
        // 提交修改
        ft.commitAllowingStateLoss();

    }

    /**
     * Does nothing when no recorder fragment is attached.
     */
    private void removeSmallVideoRecorderFragment() {

        Fragment fragment = getSmallVideoRecorderFragment();
        if (fragment != null) {

            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

    }

    private Fragment getSmallVideoRecorderFragment() {

        return mFragmentManager.findFragmentByTag(SmallVideoRecorderFragment.class.getName());

    }

    public void openCamera() { // 打开照相机
        // This applies the same friendliness gate as for video, using the image permission. Float
        // parsing throws on null or non-numeric values.
        UserSendImage urp2 = friendInfo.getSend_image();
        if (urp2 != null && (Float.parseFloat(friendInfo.getFriendly()) < Float.parseFloat(urp2.getStatus()))) {
            Intent intent2 = new Intent(this,
                    AlertDialogActivity.class);
            intent2.putExtra("from", "newChat_buyvip");
            intent2.putExtra("title", "温馨提示");
            intent2.putExtra("content", urp2.getContent());
            intent2.putExtra("userid", friendId);
            intent2.putExtra("ok_text", "送礼物");
            intent2.putExtra("cancel_text", "取消");
            startActivity(intent2);
            return;
        }
        // Until "showedsendpicdialog" is true, PictureDialogActivity is shown instead, with
        // opentype "2" for the camera. The capture itself does not start here in that case.
        if (!SharePreferenceHelp.getInstance(this).getBooleanValue("showedsendpicdialog", false)) {// 还没有弹出过
            Intent intent = new Intent(NewChatActivity.this,
                    PictureDialogActivity.class);
            intent.putExtra("from", "NewChatActivity");
            intent.putExtra("opentype", "2");
            startActivity(intent);
        } else {
            Intent intent2 = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // mCamerHeaderPath must be set before this point, because new File(null) throws.
            // Request code 1 marks a normal camera capture for onActivityResult.
            intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(mCamerHeaderPath)));//传递路径
            startActivityForResult(intent2,
                    1);
        }
    }

    /**
     * Has no friendliness check of its own, since the gate is in openPrivateOperOption. Request
     * code 4 marks a private camera capture. The same path rule as openCamera applies.
     */
    public void openPrivateCamera() { // 打开私密照片的拍照
        Intent intent2 = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(mCamerHeaderPath)));
        startActivityForResult(intent2, 4);
    }

    /**
     * The gate uses the private-image permission. The intro dialog is sent with
     * "NewChatActivity_private" and no opentype.
     */
    public void openPrivateOperOption() {
        UserSendPrivateImage urp2 = friendInfo.getSend_private_image();
        if (urp2 != null && Float.parseFloat(friendInfo.getFriendly()) < Float.parseFloat(urp2.getStatus())) {
            Intent intent2 = new Intent(this, AlertDialogActivity.class);
            intent2.putExtra("from", "newChat_buyvip");
            intent2.putExtra("title", "温馨提示");
            intent2.putExtra("content", urp2.getContent());
            intent2.putExtra("userid", friendId);
            intent2.putExtra("ok_text", "送礼物");
            intent2.putExtra("cancel_text", "取消");
            startActivity(intent2);
            return;
        }
        if (!SharePreferenceHelp.getInstance(this).getBooleanValue("showedsendpicdialog", false)) {// 还没有弹出过
            Intent intent = new Intent(NewChatActivity.this, PictureDialogActivity.class);
            intent.putExtra("from", "NewChatActivity_private");
            startActivity(intent);
        } else {
            openPrivateImageMenu();
        }
    }

    private void openPrivateImageMenu() {
        ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(4);
        longMenuList.add(new DialogsMenuItemInfo(0, "本地图片"));
        longMenuList.add(new DialogsMenuItemInfo(1, "手机拍摄"));
        CustomizeDialogMenu gmlist = new CustomizeDialogMenu(this);
        gmlist.setTitle("发送私照");
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.setItems(longMenuList);
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
            @Override
            public void CallBack(int MenuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
                // The menu ids match the items above: 0 is the local album and 1 is the camera.
                switch (MenuId) {
                    case 0:
                        openPrivateAlblum();
                        break;
                    case 1:
                        openPrivateCamera();
                        break;
                }
            }
        });
        gmlist.show();

    }

    private void openImageMenu() {
        ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(4);
        longMenuList.add(new DialogsMenuItemInfo(0, "本地图片"));
        longMenuList.add(new DialogsMenuItemInfo(1, "手机拍摄"));
        CustomizeDialogMenu gmlist = new CustomizeDialogMenu(this);
        gmlist.setTitle("发送图片");
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.setItems(longMenuList);
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
            @Override
            public void CallBack(int MenuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
                switch (MenuId) {
                    case 0:
                        openAlblum();
                        break;
                    case 1:
                        openCamera();
                        break;
                }
            }
        });
        gmlist.show();

    }

    public void openPrivateAlblum() { // 打开私密相册
        // Request code 5 marks a private album pick.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getResources()
                .getString(R.string.public_user_head_set_photo)), 5);
    }

    /**
     * The gate and intro rules are the same as openCamera, with opentype "1" for the album.
     * Request code 2 marks a normal album pick.
     */
    public void openAlblum() { // 打开相册
        UserSendImage urp2 = friendInfo.getSend_image();
        if (urp2 != null && Float.parseFloat(friendInfo.getFriendly()) < Float.parseFloat(urp2.getStatus())) {
            Intent intent2 = new Intent(this, AlertDialogActivity.class);
            intent2.putExtra("from", "newChat_buyvip");
            intent2.putExtra("title", "温馨提示");
            intent2.putExtra("content", urp2.getContent());
            intent2.putExtra("userid", friendId);
            intent2.putExtra("ok_text", "送礼物");
            intent2.putExtra("cancel_text", "取消");
            startActivity(intent2);
            return;
        }
        if (!SharePreferenceHelp.getInstance(this).getBooleanValue("showedsendpicdialog", false)) {// 还没有弹出过
            Intent intent = new Intent(NewChatActivity.this, PictureDialogActivity.class);
            intent.putExtra("from", "NewChatActivity");
            intent.putExtra("opentype", "1");
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.public_user_head_set_photo)), 2);
        }
    }


    /**
     * The window and its listeners are created only once and reused on later calls.
     */
    private void showBigExpressPopWindow() {

        if (mBigExpressPopWindow == null) {

            mBigExpressPopWindow = new BigExpressPopWindow(this);

            mBigExpressPopWindow.setOnBigExpressClickListener(this);
            mBigExpressPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                    // The panel is made visible before the slide-in starts, because the earlier
                    // slide-out left it GONE and an animation on a GONE view would not show.
                    mEditTextPanel.setVisibility(View.VISIBLE);

                    SimpleAnimationUtils.startAnimation(NewChatActivity.this, mEditTextPanel, R.anim.slide_up_in, true, true, new SimpleAnimationUtils.SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mEditTextPanel.clearAnimation();
                            scollListToTail(true);
                        }
                    });

                }
            });

        }

        mBigExpressPopWindow.show(mRootView);
    }

    private void dismissBigExpressPopWindow() {

        // Safe to call before the window has ever been created.
        if (mBigExpressPopWindow != null) {
            mBigExpressPopWindow.dismiss();
        }
    }

}
