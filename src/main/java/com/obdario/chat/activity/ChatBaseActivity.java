/*
 * Base screen for chat activities. It adds itself to PushMessageReceiver's shared handler list in
 * onCreate and removes itself in onDestroy, so subclasses receive push callbacks by overriding the
 * empty handlers. It also caches the logged-in user id, offers centered toast helpers, and keeps
 * ApplicationBase.isBackground in step with the app leaving or returning, firing
 * BoardCastManager.startSoft or endSoft once per transition.
 */
package com.obdario.chat.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.obdario.chat.dao.ChatMessageDao;
import com.obdario.chat.entity.ChatMessage;
import com.obdario.common.receiver.PushMessageReceiver;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.view.BaseFragmentActivity;
import com.weihua.tools.SharePreferenceHelp;

import java.util.List;

public class ChatBaseActivity extends BaseFragmentActivity implements PushMessageReceiver.MessageEventHandler {

	/**
	 * Read once in onCreate; stays empty if nothing is stored under "userid".
	 */
	protected String loginUserid = "";// 当前用户ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushMessageReceiver.mehList.add(this);
		loginUserid = SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid");
	}

	/**
	 * Rereads the user id on every call instead of using loginUserid, so it follows a user change
	 * made after onCreate.
	 */
	public ChatMessageDao getChatMessageDao() {
		String loginUsername = SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid");
		return ChatMessageDao.getInstance(loginUsername);
	}


	/**
	 * All handlers here do nothing; a subclass overrides only the events it needs.
	 */
	@Override
	public void onMessageStatus(String myUserID, String friendUserID, String msgID, int msgState, int chatType) {
	}

	@Override
	public void onReadMessage(String msgID) {
	}

	@Override
	public void onMessage(ChatMessage chatMessage) {
	}

	public void onNotify(String from, String msgBody) {
	}

	@Override
	public void onNetChange(boolean state) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushMessageReceiver.mehList.remove(this);
	}

	/**
	 * Toast 提示
	 */
	public void showShortToast(int resId){
		Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Toast 提示
	 */
	public void showShortToast(String msg){
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Toast 提示
	 */
	public void showLongToast(int resId){
		Toast toast = Toast.makeText(this, resId, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Toast 提示
	 */
	public void showLongToast(String msg){
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 判断栈顶任务是否已不属于本应用（应用被切到后台）
	 */
	private boolean isApplicationBroughtToBackgroundByTask() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; an empty result returns false, so the app is treated as
		// still in the foreground.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 应用回到前台时更新标记并通知
	 */
	@Override
	protected void onResume() {
		// startSoft fires only when the flag is false, which happens after onStop cleared it;
		// moving between screens of the app leaves the flag true and sends nothing.
		if (!ApplicationBase.isBackground) {
			ApplicationBase.isBackground = true;
			BoardCastManager.startSoft(ChatBaseActivity.this);
		}
		super.onResume();
	}

	/**
	 * 应用切到后台时更新标记并通知
	 */
	@Override
	protected void onStop() {
		// The check runs before super.onStop and clears the flag only when the top task belongs to
		// another package, so switching to another screen of this app does not count as leaving.
		if (isApplicationBroughtToBackgroundByTask()) {
			ApplicationBase.isBackground = false;
			BoardCastManager.endSoft(ChatBaseActivity.this);
		}
		super.onStop();
	}
}
