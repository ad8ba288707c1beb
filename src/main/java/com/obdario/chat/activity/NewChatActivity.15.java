package com.obdario.chat.activity;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import com.obdario.chat.activity.fragment.ExpressPanelFragment;
import com.obdario.chat.activity.fragment.FunctionPanelFragment;
import com.obdario.chat.activity.fragment.SmallVideoRecorderFragment;
import com.obdario.chat.adapter.NewChatListAdapter;
import com.obdario.chat.asynctask.GetAnswerAsyncTask;
import com.obdario.chat.asynctask.GetQuestionAsyncTask;
import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.chat.view.BigExpressPopWindow;
import com.obdario.chat.view.face.FaceUtil;
import com.obdario.chat.view.gif.FaceListInfo;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.util.InputMethodUtil;
import com.obdario.common.util.StringUtil;
import com.obdario.common.util.emoji.EmojiParser;
import com.obdario.common.view.AutoHeightLayout.AutoHeightLayout;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.model.UserInfo;
import com.weihua.tools.SharePreferenceHelp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, IAscTaskCallBack, ILayoutCallback,
        AbsListView.OnScrollListener, FunctionPanelFragment.OnFunctionItemClickedListener,
        ExpressPanelFragment.OnExpressItemClickedListener, BigExpressPopWindow.OnBigExpressClickListener,
        CompoundButton.OnCheckedChangeListener, SmallVideoRecorderFragment.OnRecordCompleteListener {

    private boolean reqQuestionResult = false;
    private AutoHeightLayout mRootView;
    private CheckBox mPlusCheckBox;
    private CheckBox mExpressCheckBox;
    private EditText mEditText;
    private ChatMessageDao mChatMessageDao;
    public String friendId = "";
    private String distance = "0km";
    /**
     * Static, so destroy threads are kept across activity instances and keyed by message id.
     */
    public static Map<String, Thread> privateMessageMap = new HashMap<String, Thread>();

    private void showToast(final Toast toast, final int second) {
        // Shows the toast again every second for the given number of seconds, then cancels it. A
        // count of 0 only cancels.
        new Thread(new Runnable() {
            int tempSecond = 0;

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

    @Override
    public void onExpressItemClicked(int expressType, FaceListInfo faceInfo) {
        if (faceInfo != null) {
            // Face ids that start with "DE" act as the delete entry and insert nothing.
            if (faceInfo.FaceId.startsWith("DE")) {
                FaceUtil.removeEditTextFaceString(mEditText, true, null);
            } else {
                String msgText = FaceUtil.getFaceFormatData(faceInfo.FaceId);
                // For type 1, ids found in the internal emoji array are inserted as an image span
                // at the cursor. All other faces are inserted as their formatted text.
                if (expressType == 1) {
                    List<String> emojiStrs = Arrays.asList(getResources().getStringArray(R.array.internal_emoji_strings));
                    if (emojiStrs.contains(faceInfo.FaceId)) {
                        SpannableString emojiStr = EmojiParser.addFace(NewChatActivity.this, FaceUtil.GetFace(faceInfo.FaceId, FaceUtil.FaceType.WXFace), msgText);
                        mEditText.getText().insert(mEditText.getSelectionStart(), emojiStr);
                        return;
                    }
                }
                mEditText.getText().insert(mEditText.getSelectionStart(), msgText);
            }
        }
    }

    public class PrivateMessageDestroyThread extends Thread {

        private String msgId = "";

        public int second = 10;

        public PrivateMessageDestroyThread(String msgId) {
            super();
            this.msgId = msgId;
        }

        public void run() {
            try {
                // Counts down one tick per second and broadcasts a list refresh on each tick. The
                // countdown length is the public second field, so it can be changed before or
                // while the thread runs.
                while (second > 0) {
                    Thread.sleep(1000);
                    second--;
                    BoardCastManager.send_ACTION_REFRESH_NEWCHAT_LIST_Broadcast();
                }
            } catch (InterruptedException e) {
            }

            ChatMessageDao mChatMessageDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx)
                    .getStringValue("userid"));
            mChatMessageDao.updataMessageState(msgId, 6);

            Intent intent = new Intent("yueliao.weiling.intent.action.ACTION_FIRE_MESSAGE");
            intent.putExtra("msgId", msgId);
            BoardCastManager.send_ACTION_FIRE_MESSAGE_Broadcast(intent);
            // The shared static map is keyed by message id. Its entry is removed only after the
            // message has been destroyed.
            privateMessageMap.remove(msgId);
        }

    }


    public UserInfo getFriendInfo() {
        return friendInfo;
    }

    public boolean isTalking() {
        return talking;
    }

    private boolean talking = false;


    public NewChatListAdapter mAdapter;

    boolean isSendGiftSuccess = false;


    private boolean isShowTruthHear = false;

    public boolean isShowTruthHear() {
        return isShowTruthHear;
    }

    private boolean fromMatch = false;

    public boolean isFromMatch() {
        return fromMatch;
    }

    private UserInfo friendInfo = null;

    private boolean isOldFriend = false;

    /**
     * 通话解锁时间
     *
     * @return 时间单位：分钟（向上取整）
     */
    private int callTimeUnlock() {
        // The source value is divided by 60 and rounded up to minutes, so 90 gives ceil(1.5) = 2
        // and 60 gives 1. A zero value returns 0.
        if (UserConstants.getUnlockTime().doubleValue() != 0) {
            return (int) Math.ceil(UserConstants.getUnlockTime().doubleValue() / 60);
        } else {
            return 0;
        }
    }

    private void backRcentMessage() {
        if (mAdapter.getData().size() > 0) {
            for (int i = mAdapter.getData().size() - 1; i >= 0; i--) {
                ChatMessage chatMessage = (ChatMessage) mAdapter.getData().get(i);
                if (chatMessage == null) {
                    continue;
                }
                // Picks the newest usable message, walking from the end of the list: null entries
                // and comm type 8 are skipped, and the loop stops after the first save. If every
                // entry is skipped, nothing is saved or deleted.
                if (chatMessage.getCommType() == 8) {
                    continue;
                }

                if (distance == null) {
                    distance = "0.0";
                }

                RecentMessage recentMessage = new RecentMessage();
                recentMessage.setMsgID(chatMessage.getMsgID());
                recentMessage.setMessage(chatMessage.getBody());
                recentMessage.setUserid(friendId);
                recentMessage.setNewNum(0);
                // Strips the comparison marks and unit before parsing, so ">1.5km" becomes "1.5"
                // and then 1.5. A null distance was already replaced with "0.0" above.
                recentMessage.setDistance(StringUtil.cDouble(distance.replace(">", "").replace("<", "").replaceAll("km", "")));
                recentMessage.setCreateTime(chatMessage.getCreateTime());
                recentMessage.setCommType(chatMessage.getCommType());

                // Comm type 3 keeps its own state. Other types map it: a sent message in state 2
                // gives 0, any other sent state gives 3, and a received one gives -1.
                if (chatMessage.getCommType() != 3) {

                    if (chatMessage.getMsgSendType().equals("send")) {
                        if (chatMessage.getState() == 2) {
                            recentMessage.setState(0);
                        } else if (chatMessage.getState() == 4) {
                            recentMessage.setState(3);
                        } else {
                            recentMessage.setState(3);
                        }
                    } else {
                        recentMessage.setState(-1);
                    }

                    // A sent message with ack 1 overrides the mapping above with state 1.
                    if (chatMessage.getAck() == 1 && chatMessage.getMsgSendType().equals("send")) {
                        recentMessage.setState(1);
                    }

                } else {
                    recentMessage.setState(chatMessage.getState());
                }

                getRecentMessageDao().save(recentMessage);
                break;
            }

        } else {
            // An empty conversation drops its recent-message entry instead of leaving a stale
            // preview.
            getRecentMessageDao().delete(friendId);
        }

        // The chat list is asked to refresh in both branches.
        Intent intent2 = new Intent("yueliao.weiling.msg.refresh.chat.list");
        sendBroadcast(intent2);
    }



    @Override
    public void onBigExpressClicked(FaceListInfo info) {
        if (info != null) {
            sendMessage(FaceUtil.getFaceFormatData(info.FaceId), 0, "", 0);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.plusCheckBox:
                if (isChecked) {
                    mRootView.showAutoView(); // 显示功能面板
                    switchFunctionPanelFragment(FunctionPanelFragment.class);
                    // Detaches the listener while clearing the other box, so its unchecked branch
                    // does not run and reopen the input method. The listener is reattached right
                    // after.
                    mExpressCheckBox.setOnCheckedChangeListener(null);
                    mExpressCheckBox.setChecked(false);
                    mExpressCheckBox.setOnCheckedChangeListener(this);
                    InputMethodUtil.hideInputMethod(this, mEditText);
                } else {
                    InputMethodUtil.showInputMethod(this, mEditText);
                }
                scollListToTail(true);
                break;

            case R.id.expressCheckBox:
                if (isChecked) {
                    mRootView.showAutoView(); // 显示表情面板
                    switchFunctionPanelFragment(ExpressPanelFragment.class);
                    // Same detach, clear and reattach as for the plus box, in the other direction.
                    mPlusCheckBox.setOnCheckedChangeListener(null);
                    mPlusCheckBox.setChecked(false);
                    mPlusCheckBox.setOnCheckedChangeListener(this);
                    InputMethodUtil.hideInputMethod(this, mEditText);
                } else {
                    InputMethodUtil.showInputMethod(this, mEditText);
                }
                scollListToTail(true);
                break;
        }
    }

    /**
     * 小视频录制完成的回调
     */
    @Override
    public void onRecordComplete(final String path) {
        sendVideoMessage(path, 0);
    }


    public void hanlerRemoteDownloadVideoComplete(String msgId, String filePath) {
        ChatMessage item = mAdapter.getChatMessageByMsgId(msgId);
        // The database is updated to state 5 even when the message is not in the adapter.
        if (item != null) {
            item.setState(5);
            item.setLocalFileName(filePath);
        }
        // 更新数据库
        ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx)
                .getStringValue("userid")).updataMessageState(msgId, 5, filePath);
    }

    /**
     * 获取真心话问题
     */
    private void getTruthQuestion(String type, String touid) {
        // The flag is set before the task starts, so it is already true when the callback runs.
        this.reqQuestionResult = true;
        new GetQuestionAsyncTask(this).execute(new String[]{type, touid});
    }

    /**
     * 获取回答结果
     */
    private void getTruthQuestionAnswer(String questionId, String answerId) {
        new GetAnswerAsyncTask(this).execute(new String[]{questionId, answerId});
    }


    /**
     * 设置是否送礼标志位
     */
    public void sendGiftSuccess(boolean sendSuccess) {
        this.isSendGiftSuccess = sendSuccess;
    }

    public boolean getIsOldFriend() {
        return isOldFriend;
    }
}
