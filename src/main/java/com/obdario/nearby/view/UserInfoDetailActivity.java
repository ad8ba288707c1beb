package com.obdario.nearby.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdario.chat.activity.ChatActivity;
import com.obdario.chat.activity.GiftShopActivity;
import com.obdario.chat.activity.NewChatActivity;
import com.obdario.common.activity.GuardDialogActivity;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.util.StringUtil;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.nearby.asynctask.AddFocusAsynctask;
import com.obdario.nearby.asynctask.CancelFocusAsynctask;
import com.obdario.nearby.asynctask.GetUserInfoDetailAsynctask;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.model.UserInfo;
import com.obdario.view.BaseActivity;
import com.obdario.view.activity.ReportPhotosDescAcivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 他人资料: 头像, 昵称, 年龄, 距离, 签名; 关注, 聊天, 送礼, 守护, 举报。
 * 参数: userid, userInfo(列表里的资料, 先显示), distance, isBlackList(1为黑名单里的人, 不能聊天和关注)
 */
public class UserInfoDetailActivity extends BaseActivity implements View.OnClickListener, IAscTaskCallBack {

	/** 回到本页时是否重新取资料(守护框关闭时置为false, 只跳过一次) */
	public static boolean needReGet = true;

	private static final int ASYNC_FOCUS = 1;
	private static final int ASYNC_CANCEL_FOCUS = 2;
	private static final int ASYNC_GET_USER_INFO_DETAIL = 3;

	private String userid;
	private String distance;
	private UserInfo userInfo;
	private ImageView img_head;
	private TextView titleTextView, tv_nickname, tv_age, tv_distance, tv_signtext;
	private Button btn_follow;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_detail);
		userid = getIntent().getStringExtra("userid");
		distance = getIntent().getStringExtra("distance");
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		img_head = (ImageView) findViewById(R.id.img_head);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_signtext = (TextView) findViewById(R.id.tv_signtext);
		btn_follow = (Button) findViewById(R.id.btn_follow);
		int[] buttons = { R.id.leftButton, R.id.btn_follow, R.id.btn_chat, R.id.btn_gift, R.id.btn_guard, R.id.btn_report };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		if (getIntent().getIntExtra("isBlackList", 0) == 1) {
			btn_follow.setVisibility(View.GONE);
			findViewById(R.id.btn_chat).setVisibility(View.GONE);
		}
		UserBaseInfo baseInfo = (UserBaseInfo) getIntent().getSerializableExtra("userInfo");
		if (baseInfo != null) {
			showInfo(baseInfo.getNickname(), baseInfo.getAvatar(), baseInfo.getAge(), baseInfo.getSigntext(),
					baseInfo.getIsfollowed());
		}
		tv_distance.setText(StringUtil.stringEmpty(distance) ? "" : distance);
		needReGet = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needReGet) {
			getUserInfo();
		}
		needReGet = true;
	}

	/** 从服务器取资料(带上自己的位置, 算出距离) */
	protected void getUserInfo() {
		Double[] location = ApplicationBase.getLocation();
		new GetUserInfoDetailAsynctask(this, ASYNC_GET_USER_INFO_DETAIL).execute(userid,
				String.valueOf(location[1]), String.valueOf(location[0]));
	}

	private void showInfo(String nickname, String avatar, String age, String signtext, String isfollowed) {
		titleTextView.setText(nickname);
		tv_nickname.setText(nickname);
		tv_age.setText(StringUtil.stringEmpty(age) ? "" : age + "岁");
		tv_signtext.setText(signtext);
		btn_follow.setText("1".equals(isfollowed) ? "取消关注" : "关注");
		ImageLoader.getInstance().displayImage(avatar, img_head, options);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.btn_follow:
			if (userInfo != null && "1".equals(userInfo.getIsfollowed())) {
				new CancelFocusAsynctask(this).execute(userid);
			} else {
				new AddFocusAsynctask(this).execute(userid);
			}
			break;
		case R.id.btn_chat:
			// 小秘书用老的聊天页, 其他人用新的
			intent = new Intent(this, UserConstants.secretaryID.contains(userid) ? ChatActivity.class : NewChatActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("friendShowName", tv_nickname.getText().toString());
			intent.putExtra("distance", tv_distance.getText().toString());
			startMyActivity(intent);
			break;
		case R.id.btn_gift:
			intent = new Intent(this, GiftShopActivity.class);
			intent.putExtra("userId", userid);
			startMyActivity(intent);
			break;
		case R.id.btn_guard:
			if (userInfo != null) {
				intent = new Intent(this, GuardDialogActivity.class);
				intent.putExtra("userinfo", userInfo);
				startActivity(intent);
			}
			break;
		case R.id.btn_report:
			showReportMenu();
			break;
		default:
			break;
		}
	}

	/** 选择举报原因后填写说明 */
	private void showReportMenu() {
		String[] reasons = { "恶意骚扰", "色情信息", "性别不符", "垃圾广告", "盗用他人资料" };
		List<DialogsMenuItemInfo> items = new ArrayList<DialogsMenuItemInfo>();
		for (int i = 0; i < reasons.length; i++) {
			items.add(new DialogsMenuItemInfo(i + 1, reasons[i]));
		}
		CustomizeDialogMenu menu = new CustomizeDialogMenu(this);
		menu.setItems(items, false);
		menu.setTitle("选择举报的原因");
		menu.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
			@Override
			public void CallBack(int menuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
				Intent intent = new Intent(UserInfoDetailActivity.this, ReportPhotosDescAcivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("reportType", menuId);
				startMyActivity(intent);
			}
		});
		menu.show();
	}

	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> data) {
	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> data) {
	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		if (taskID == ASYNC_GET_USER_INFO_DETAIL) {
			UserInfo info = (UserInfo) data.get("userInfo");
			if (info != null) {
				userInfo = info;
				showInfo(info.getNickname(), info.getAvatar(), info.getAge(), info.getSigntext(), info.getIsfollowed());
				tv_distance.setText(info.getDistance());
				((TextView) findViewById(R.id.tv_level)).setText(StringUtil.stringEmpty(info.getLevel()) ? "" : "Lv" + info.getLevel());
			}
		} else if (taskID == ASYNC_FOCUS || taskID == ASYNC_CANCEL_FOCUS) {
			if ((Boolean) data.get("suc")) {
				String followed = taskID == ASYNC_FOCUS ? "1" : "0";
				if (userInfo != null) {
					userInfo.setIsfollowed(followed);
				}
				btn_follow.setText("1".equals(followed) ? "取消关注" : "关注");
			} else {
				MyToast.SystemToast(this, "网络异常，请检查网络", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {
	}
}
