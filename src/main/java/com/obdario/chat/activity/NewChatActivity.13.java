package com.obdario.chat.activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.db.DBManager;
import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.NotifyUtil;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.AutoHeightLayout.AutoHeightLayout;
import com.obdario.control.crop.CropPhoto;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.MyToastUtil;
import com.obdario.match.asynctask.StartMatchingAsyncTask;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.model.net.NetState;
import com.obdario.nearby.asynctask.DelFriendAsynctask;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.user.dao.UserBehaviorDao;
import com.obdario.user.model.UserBehavior;
import com.obdario.user.model.UserInfo;
import com.obdario.view.activity.ReportPhotosDescAcivity;
import com.weihua.interfaces.WeihuaInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import yueliao.weiling.R;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, IAscTaskCallBack, ILayoutCallback,
        AbsListView.OnScrollListener, FunctionPanelFragment.OnFunctionItemClickedListener, ExpressPanelFragment.OnExpressItemClickedListener,
        BigExpressPopWindow.OnBigExpressClickListener, CompoundButton.OnCheckedChangeListener, SmallVideoRecorderFragment.OnRecordCompleteListener {
    public static NewChatActivity newChatActivity = null;
    public static String curCallingMsgId = "";
    public static boolean fromNotify = false;
    private AutoHeightLayout mRootView;
    private View mEditTextPanel;
    private EditText mEditText;
    public NewChatListAdapter mAdapter;
    private ChatMessageDao mChatMessageDao;
    private ListView mList;
    public boolean m_playing = false;
    public String friendId = ""; // 好友Id
    private UserInfo friendInfo = null;
    private Timer timer = null;
    private TimerTask task = null;
    public boolean isCalled = false;
    private ImageButton btn_function;
    private String mCamerHeaderPath = null;
    private String mCamerHeaderPathTemp = null;
    private int reportType = 0;
    private ChatMessage removedTarget; //需留一条消息。所以删除指定消息时局部刷新
    private boolean photoPanelSwich=false;
    private boolean fromMatch = false;
    private org.xutils.common.Callback.Cancelable cancelable = null;
    private boolean isOldFriend = false;
    boolean isclick = false;
    private boolean isShowTruthHear = false;
    private void showRightMoreOperate() {
        ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(6);
        longMenuList.clear();
        DialogsMenuItemInfo gminfo2 = new DialogsMenuItemInfo(4, "查看资料");
        DialogsMenuItemInfo gminfo3 = new DialogsMenuItemInfo(7, "清空聊天记录");
        DialogsMenuItemInfo gminfo4 = new DialogsMenuItemInfo(5, "举报");
        DialogsMenuItemInfo gminfo5 = new DialogsMenuItemInfo(6, "拉黑");
        // The verification invite is offered only when the friend's avatar_verify is not "1", and
        // it is placed at the top of the menu.
        if (friendInfo != null && !friendInfo.getAvatar_verify().equals("1")) {
            DialogsMenuItemInfo gminfo6 = new DialogsMenuItemInfo(8, "邀请对方认证");
            longMenuList.add(gminfo6);
        }
        longMenuList.add(gminfo2);
        longMenuList.add(gminfo3);
        longMenuList.add(gminfo4);
        longMenuList.add(gminfo5);
        CustomizeDialogMenu gmlist = new CustomizeDialogMenu(NewChatActivity.this);
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.setItems(longMenuList, false);

        gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
            @Override
            public void CallBack(int MenuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
                switch (MenuId) {

                    case 4:
                        //查看资料
                        if (fromMatch && UserConstants.getchatMode()) {
                            if (isShowTruthHear || isOldFriend) {
                                Intent i = new Intent(NewChatActivity.this, UserInfoDetailActivity.class);
                                i.putExtra("userid", friendId);
                                startActivity(i);
                                thisDiaLogs.dismiss();
                            } else {
                                MyToastUtil.getInstance().showToastOnCenter("通话超过" + callTimeUnlock() + "分钟才能查看资料");
                            }
                        } else {
                            Intent i = new Intent(NewChatActivity.this, UserInfoDetailActivity.class);
                            i.putExtra("userid", friendId);
                            startActivity(i);
                            thisDiaLogs.dismiss();
                        }
                        break;
                    case 7:
                        //清空聊天记录
                        clearAllList();
                        thisDiaLogs.dismiss();
                        break;
                    case 5:
                        //举报此人
                        YouMengTools.setUMeng(36);
                        showReportDialog();
                        thisDiaLogs.dismiss();
                        break;
                    case 6:
                        //拉黑
                        YouMengTools.setUMeng(37);
                        showSecondHintDialog();
                        thisDiaLogs.dismiss();
                        break;

                    case 8:
                        //邀请对方认证
                        if (fromMatch && UserConstants.getchatMode()) {
                            if (isShowTruthHear || isOldFriend) {
                                thisDiaLogs.dismiss();
                                inviteAuth(friendId);
                            } else {
                                MyToastUtil.getInstance().showToastOnCenter("通话超过" + callTimeUnlock() + "分钟才能邀请认证");
                            }
                        } else {
                            thisDiaLogs.dismiss();
                            inviteAuth(friendId);
                        }

                        break;
                }
            }
        });
        gmlist.show();
    }

    /**
     * 显示举报 Dialog
     */
    public void showReportDialog() {

        CustomizeDialogMenu customizeHeadpicMenu = new CustomizeDialogMenu(NewChatActivity.this);
        List<DialogsMenuItemInfo> items = new ArrayList<DialogsMenuItemInfo>();
        DialogsMenuItemInfo dialogsMenuItemInfo1 = new DialogsMenuItemInfo(1, "恶意骚扰");
        DialogsMenuItemInfo dialogsMenuItemInfo2 = new DialogsMenuItemInfo(2, "色情信息");
        DialogsMenuItemInfo dialogsMenuItemInfo3 = new DialogsMenuItemInfo(3, "性别不符");
        DialogsMenuItemInfo dialogsMenuItemInfo4 = new DialogsMenuItemInfo(4, "垃圾广告");
        DialogsMenuItemInfo dialogsMenuItemInfo5 = new DialogsMenuItemInfo(5, "盗用他人资料");
        items.add(dialogsMenuItemInfo1);
        items.add(dialogsMenuItemInfo2);
        items.add(dialogsMenuItemInfo3);
        items.add(dialogsMenuItemInfo4);
        items.add(dialogsMenuItemInfo5);
        customizeHeadpicMenu.setItems(items, false);
        customizeHeadpicMenu.setTitle("选择举报的原因");
        customizeHeadpicMenu.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {

            @Override
            public void CallBack(int menuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
                Intent intent = new Intent(NewChatActivity.this, ReportPhotosDescAcivity.class);
                // The network is checked before the report screen opens. Without a connection a
                // toast is shown and nothing starts.
                if (NetState.CheckNetConnection() == false) {
                    MyToast.SystemToast(NewChatActivity.this, "网络异常，请检查网络", 1);
                } else {
                    // Each reason's menu id is passed on unchanged as reportType (1 to 5), and the
                    // field keeps the last reason chosen.
                    switch (menuId) {
                        case 1:
                            reportType = 1;
                            intent.putExtra("userid", friendId);
                            intent.putExtra("reportType", reportType);
                            startActivity(intent);
                            break;

                        case 2:
                            reportType = 2;
                            intent.putExtra("userid", friendId);
                            intent.putExtra("reportType", reportType);
                            startActivity(intent);
                            break;

                        case 3:
                            reportType = 3;
                            intent.putExtra("userid", friendId);
                            intent.putExtra("reportType", reportType);
                            startActivity(intent);
                            break;

                        case 4:
                            reportType = 4;
                            intent.putExtra("userid", friendId);
                            intent.putExtra("reportType", reportType);
                            startActivity(intent);
                            break;
                        case 5:
                            reportType = 5;
                            intent.putExtra("userid", friendId);
                            intent.putExtra("reportType", reportType);
                            startActivity(intent);
                            break;

                    }

                }
            }
        });

        customizeHeadpicMenu.show();
    }

    public void clearAllList() {
        if (curCallingMsgId.equals("")) {// 不需要保留移动标记位置上的消息
            if (mChatMessageDao != null) {
                mChatMessageDao.delAllMessage(friendId);
            }
            getRecentMessageDao().delContent(friendId);
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
            Intent i = new Intent("yueliao.weiling.msg.refresh.chat.list");
            sendBroadcast(i);
        } else {
            // 需留一条消息。所以删除指定消息时局部刷新
            if (removedTarget != null) {
                // If a target message was already removed, the whole adapter list is cleared
                // instead of keeping the last item.
                mAdapter.getData().clear();
                mAdapter.notifyDataSetChanged();
            } else {
                // With a call in progress, only the newest adapter item is kept. This branch
                // assumes the list is not empty, because get(size - 1) on an empty list throws.
                ChatMessage cm = (ChatMessage) mAdapter.getData().get(mAdapter.getData().size() - 1);
                mAdapter.getData().clear();
                mAdapter.getData().add(cm);
                mAdapter.notifyDataSetChanged();
            }
            // Only the stored messages other than the call's message are deleted here. The
            // recent-list entry is left unchanged and no refresh broadcast is sent.
            mChatMessageDao.delNotThisMsgId(curCallingMsgId);

        }
    }

    /**
     * 显示拉黑确认 Dialog
     */
    public void showSecondHintDialog() {
        final CustomizeDialogs dialoge = new CustomizeDialogs(NewChatActivity.this);
        dialoge.setTitle("确定要拉黑TA吗?");
        dialoge.setMessage("拉黑后你将不再收到对方的消息和呼叫，且在好友列表互相看不到对方");
        dialoge.setCancelable(true);
        dialoge.setButtonText("确认", "取消", null);
        dialoge.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {

            @Override
            public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
                if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
                    // Only the confirm button acts. It runs DelFriendAsynctask with this activity
                    // as the callback.
                    new DelFriendAsynctask(NewChatActivity.this).execute(friendId);
                } else if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {

                }
            }
        });
        dialoge.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WeihuaInterface.setMessageCallback(null);
        MyWakeLockManager.getInstance().releaseProximityWakeLock();
        // The proximity wake lock and distance listener are released here, and the speaker is
        // turned back on, so no call audio state outlives this screen.
        MyWakeLockManager.getInstance().setDistanceListener(null);
        unRegisterHearset();
        setSpeakOn(true);
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        // The pending request is cancelled and the reference dropped, so nothing from it reaches
        // the destroyed activity.
        if (cancelable != null) {
            cancelable.cancel();
            cancelable = null;
        }
        // unregisterReceiver throws if the receiver is not registered, so broadcastReceiver must
        // have been registered before the activity is destroyed.
        unregisterReceiver(broadcastReceiver);
        // These statics are shared by all instances. Clearing them here lets the next chat screen
        // start with no active call and no notification origin.
        newChatActivity = null;
        fromNotify = false;
        curCallingMsgId = "";
        NotifyUtil.cancelNotify(261);
        mAdapter.destroyBitmap();
        // The draft must be saved before the adapter data is cleared below. It reads the edit
        // text, which can still be reached after super.onDestroy().
        saveDraft();
        mAdapter.getData().clear();
        // Matching restarts only for a chat opened from a match in which a call was made.
        if (fromMatch && isCalled) {
            new StartMatchingAsyncTask(NewChatActivity.this).execute("1", "1");
        }
    }

    private void saveDraft() {
        UserBehaviorDao userBehaviorDao = new UserBehaviorDao(DBManager.getInstant().getUserDb(loginUserid),this);
        UserBehavior userBehavior = new UserBehavior();
        userBehavior.setToUserId(friendId);
        // inputWay records 1 when the text input panel is visible and 0 otherwise, so the same
        // input mode can be restored later.
        userBehavior.setInputWay(mEditTextPanel.getVisibility() == View.VISIBLE ? 1 : 0);
        userBehavior.setDraft(mEditText.getText().toString());
        userBehaviorDao.update(userBehavior);
        // A non-empty draft is shown in the recent list. An empty one restores the recent entry to
        // the last message.
        if(! StringUtil.stringEmpty(mEditText.getText().toString()) ){
            addCaogaoToRcent(mEditText.getText().toString());
        }else{
            backRcentMessage();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Back is handled in this order: close the small-video recorder if it is attached,
            // then collapse the auto-height panel, and only then leave.
            case KeyEvent.KEYCODE_BACK:
                Fragment smallVideoRecorderFragment = getSmallVideoRecorderFragment();
                if (smallVideoRecorderFragment != null && smallVideoRecorderFragment.isAdded()) {
                    removeSmallVideoRecorderFragment();
                } else if (mRootView.isAutoViewShowing()) {
                    resetEditPanel();
                } else {
                    finish();
                    result = true;
                }
                break;
            // Volume-up stops playback and returns false without calling super.onKeyDown.
            case KeyEvent.KEYCODE_VOLUME_UP:
                stopPlay();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                stopPlay();
                // falls through to the default key handling
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void finish() {
        // A non-empty curCallingMsgId means a call is in progress, so closing asks first instead
        // of finishing. Since onKeyDown returns true right after calling finish(), Back counts as
        // handled even when only this dialog opens.
        if (!curCallingMsgId.equals("")) {
            final CustomizeDialogs dialoge = new CustomizeDialogs(NewChatActivity.this);
            dialoge.setTitle("通话正在进行");
            dialoge.setMessage("退出将会导致当前通话结束,确定要退出吗?");
            dialoge.setCancelable(true);
            dialoge.setButtonText("再聊聊", "结束并返回", null);
            dialoge.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
                @Override
                public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
                    if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
                        dialoge.dismiss();
                    } else if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {
                        // A calling message in state 12 leaves through waitToFinish(), which also
                        // resets the match state. Any other state, or no message for the id, ends
                        // the call explicitly first.
                        if (mAdapter.getChatMessageByMsgId(curCallingMsgId) != null
                                && mAdapter.getChatMessageByMsgId(curCallingMsgId).getState() == 12) {
                            waitToFinish();
                            if (fromMatch) {
                                BoardCastManager.userMatchTipsBroad("");
                                resetFromMatch();
                            }
                        } else {
                            WeihuaInterface.endCall();
                            waitToFinish3(16);
                            if (fromMatch) {
                                BoardCastManager.userMatchTipsBroad("");
                            }
                        }
                        stopPlayMessage();
                        m_playing = false;
                        WeihuaInterface.setMicMute(false);
                        stopPlay();
                        MyWakeLockManager.getInstance().releaseProximityWakeLock();
                        // This calls the base finish() directly, skipping this override, so the
                        // call prompt does not open again after the user has chosen to end the
                        // call.
                        NewChatActivity.super.finish();


                    }
                }
            });
            dialoge.show();
        } else {
            stopPlayMessage();
            m_playing = false;
            stopPlay();
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED is filtered out, so any other result code reaches the request-code
        // branches. Exceptions in each branch are swallowed, and nothing is sent in that case.
        if (resultCode != RESULT_CANCELED) {
            // Request codes come in pairs. Camera 1 and gallery 2 both crop with code 3 (image
            // message). Camera 4 and gallery 5 both crop with code 6 (private image message).
            if (requestCode == 1) {
                try {
                    startPhotoZoom(Uri.fromFile(new File(mCamerHeaderPath)), 3);
                } catch (Exception e) {

                }
            } else if (requestCode == 4) {
                try {
                    startPhotoZoom(Uri.fromFile(new File(mCamerHeaderPath)), 6);
                } catch (Exception e) {

                }
            } else if (requestCode == 3 || requestCode == 6) {
                if (data == null) {
                    return;
                }
                try {
                    Uri uri = Uri.fromFile(new File(mCamerHeaderPathTemp));
                    if (uri != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(mCamerHeaderPathTemp);
                        final String path = FileManager.IMAGE_PATH + System.currentTimeMillis() + ".jpg";
                        File imageDirPath = new File(FileManager.CONTACT_SYSTEM_HAEDPIC_PATH);
                        if (!imageDirPath.exists()) {
                            imageDirPath.mkdirs();
                        }
                        FileOutputStream b;
                        try {
                            b = new FileOutputStream(path);

                            if (b != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
                            }
                        } catch (FileNotFoundException e) {

                        }
                        if (!StringUtil.stringEmpty(path)) {
                            startButtonAnim2();
                            startfaceDownAnim();
                            photoPanelSwich=false;
                            // Sending waits 250 ms, after the button and panel animations have
                            // started. requestCode is final so the Runnable can read it and pick
                            // the message type.
                            mList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (requestCode == 3) {
                                        sendImageMessage(path, path.length());
                                    }
                                    if(requestCode == 6){
                                        sendPrivateImageMessage(path, path.length());
                                    }
                                }
                            }, 250);
                        }
                    }
                } catch (Exception e) {

                }
            } else if (requestCode == 2) {
                try {
                    if (data != null) {
                        Uri select = data.getData();
                        startPhotoZoom(select, 3);
                    }
                } catch (Exception e) {
                }
            }
            else if(requestCode == 5){
                try {
                    if (data != null) {
                        Uri select = data.getData();
                        startPhotoZoom(select, 6);
                    }
                } catch (Exception e) {
                }
            }
        }

    }


    /**
     * Message type 1 is used for a normal image, and 501 uses type 9 for a private image. The text
     * is empty for both.
     */
    private void sendImageMessage(String fileName, long fileLength) {
        sendMessage("", 1, fileName, fileLength);
    }
    private void sendPrivateImageMessage(String fileName, long fileLength) {
        sendMessage("", 9, fileName, fileLength);
    }


    /**
     * requestType becomes the request code that comes back in onActivityResult, so it must be 3 or
     * 6 for the cropped image to be sent. If no activity handles the intent, nothing happens.
     */
    public void startPhotoZoom(Uri uri, int requestType) {
        // The crop target is square, with both output sides set to the same size from
        // ApplicationBase.
        int size = ApplicationBase.getUserHeaderBigSize();
        try {
            Intent intent = new Intent(NewChatActivity.this, CropPhoto.class);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", false);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
            intent.putExtra("scale", false);
            intent.putExtra("return-data", false);
            intent.putExtra("quality", 85);
            intent.putExtra("confirmBtnText", "发送");
            // Both crop routes share this output file, so a second crop overwrites the first one
            // unless it has already been sent.
            intent.putExtra("output", Uri.fromFile(new File(mCamerHeaderPathTemp)));
            startActivityForResult(intent, requestType);
        } catch (ActivityNotFoundException e) {
        }
    }



    public void startButtonAnim2() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim2);
        btn_function.startAnimation(anim);
        // Fill-after keeps the button at its final rotation. isclick is reset so the next click is
        // seen as a fresh toggle.
        anim.setFillAfter(true);
        isclick=false;
    }

}
