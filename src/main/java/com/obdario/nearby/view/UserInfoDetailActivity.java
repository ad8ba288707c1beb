/*
 * Shows another user's profile. onCreate wires the views and immediately shows the list-level
 * UserBaseInfo from the intent. onResume, unless needReGet was cleared, starts five background
 * tasks whose results all arrive in doAfterAscTask by task number and fill in the full UserInfo,
 * photos, gifts, guardian and medals. Follow, unfollow and block run further tasks and then update
 * the button or close the page. userInfo stays null until the detail task replies, and the guard,
 * guard-list and unfollow paths depend on it.
 */
package com.obdario.nearby.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.util.DensityUtil;
import com.obdario.common.util.StringUtil;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.dynamic.view.MyBlogActivity;
import com.obdario.more.asynctask.GetMedalListAsyncTask;
import com.obdario.more.entity.MedalEntity;
import com.obdario.more.entity.MedalList;
import com.obdario.nearby.adapter.GridViewGiftAdapter;
import com.obdario.nearby.adapter.GridViewPhotosAdapter;
import com.obdario.nearby.asynctask.AddFocusAsynctask;
import com.obdario.nearby.asynctask.CancelFocusAsynctask;
import com.obdario.nearby.asynctask.DelFriendAsynctask;
import com.obdario.nearby.asynctask.GetUserGiftAsynctask;
import com.obdario.nearby.asynctask.GetUserGuardAsynctask;
import com.obdario.nearby.asynctask.GetUserInfoDetailAsynctask;
import com.obdario.nearby.asynctask.GetUserPhotoAsyntask;
import com.obdario.nearby.entity.MyGift;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.nearby.entity.UserPhoto;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserGuardInfo;
import com.obdario.user.model.UserInfo;
import com.obdario.view.BaseActivity;
import com.obdario.view.activity.GetMedalListActivity;
import com.obdario.view.activity.GuardListActivity;
import com.obdario.view.activity.ReportPhotosDescAcivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 他人资料: 头像, 昵称, 年龄, 距离, 签名, 照片(点开相册), 收到的礼物, 勋章, 守护天使(点开守护列表), 动态;
 * 关注, 聊天, 送礼, 守护, 举报, 拉黑。
 * 参数: userid, userInfo(列表里的资料, 先显示), distance, isBlackList(1为黑名单里的人, 不能聊天、关注和拉黑)
 */
public class UserInfoDetailActivity extends BaseActivity implements View.OnClickListener, IAscTaskCallBack {

	/** 回到本页时是否重新取资料(守护框关闭时置为false, 只跳过一次) */
	public static boolean needReGet = true;

	/**
	 * ASYNC_FOCUS and ASYNC_CANCEL_FOCUS are never passed to their tasks, so doAfterAscTask relies
	 * on AddFocusAsynctask and CancelFocusAsynctask reporting 1 and 2 themselves. All eight
	 * numbers must stay distinct.
	 */
	private static final int ASYNC_FOCUS = 1;
	private static final int ASYNC_CANCEL_FOCUS = 2;
	protected static final int ASYNC_GET_USER_INFO_DETAIL = 3;
	private static final int ASYNC_PHOTOS = 4;
	private static final int ASYNC_BLOCK = 5;
	private static final int ASYNC_GIFTS = 6;
	private static final int ASYNC_GUARDS = 7;
	private static final int ASYNC_MEDALS = 8;
	/** 显示的照片张数(一行) */
	private static final int PHOTO_LIMIT = 4;

	/**
	 * Protected, together with userInfo and getUserInfo, so subclasses can reuse the same loading
	 * path.
	 */
	protected String userid;
	private String distance;
	protected UserInfo userInfo;
	private ImageView img_head;
	private TextView titleTextView, tv_nickname, tv_age, tv_distance, tv_signtext, tv_medal, tv_guard;
	private Button btn_follow;
	private GridView gv_photos, gv_gifts;
	/** 守护天使(没有时为null) */
	private UserGuardInfo angel;
	/** 全部勋章, is_own标出该用户有的(没取到时为null) */
	private List<MedalEntity> medals;

	/**
	 * Shows the default header image both while loading and on failure, and caches avatars in
	 * memory and on disk.
	 */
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
		tv_medal = (TextView) findViewById(R.id.tv_medal);
		tv_guard = (TextView) findViewById(R.id.tv_guard);
		// Every id here must exist in activity_user_info_detail, because setOnClickListener is
		// called on each lookup without a null check.
		int[] buttons = { R.id.leftButton, R.id.btn_follow, R.id.btn_chat, R.id.btn_gift, R.id.btn_guard, R.id.btn_report,
				R.id.btn_black, R.id.tv_medal, R.id.tv_guard, R.id.tv_blog };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		// A missing extra defaults to 0, which is treated as a normal user. Gift, guard, report
		// and the other entries stay visible either way.
		if (getIntent().getIntExtra("isBlackList", 0) == 1) {
			btn_follow.setVisibility(View.GONE);
			findViewById(R.id.btn_chat).setVisibility(View.GONE);
			findViewById(R.id.btn_black).setVisibility(View.GONE);
		}
		gv_photos = (GridView) findViewById(R.id.gv_photos);
		// Both grids start with empty adapters; the task results later replace their data in
		// place.
		gv_photos.setAdapter(new GridViewPhotosAdapter(this, new ArrayList<UserPhoto>()));
		gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 相册页的userid是int
				Intent intent = new Intent(UserInfoDetailActivity.this, UserPhotoActivity.class);
				// userid must be numeric here, since the photo page takes it as an int.
				intent.putExtra("userid", Integer.parseInt(userid));
				startMyActivity(intent);
			}
		});
		gv_gifts = (GridView) findViewById(R.id.gv_gifts);
		gv_gifts.setAdapter(new GridViewGiftAdapter(this, new ArrayList<MyGift>()));
		UserBaseInfo baseInfo = (UserBaseInfo) getIntent().getSerializableExtra("userInfo");
		// Shows the list data from the intent right away so the page is not blank while the detail
		// request runs.
		if (baseInfo != null) {
			showInfo(baseInfo.getNickname(), baseInfo.getAvatar(), baseInfo.getAge(), baseInfo.getSigntext(),
					baseInfo.getIsfollowed());
		}
		// Treats a missing distance extra as blank; the server's distance replaces it when the
		// detail reply arrives.
		tv_distance.setText(StringUtil.stringEmpty(distance) ? "" : distance);
		// needReGet is static and shared by every instance, so it is set to true here to make sure
		// this page fetches on its first resume.
		needReGet = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once needReGet has been cleared, only the next resume skips the fetch, because the flag
		// is set back to true right after.
		if (needReGet) {
			getUserInfo();
		}
		needReGet = true;
	}

	/** 从服务器取资料(带上自己的位置, 算出距离), 照片, 收到的礼物, 守护者和勋章 */
	protected void getUserInfo() {
		// The two location entries are passed in the order GetUserInfoDetailAsynctask reads its
		// arguments, index 1 before index 0.
		Double[] location = ApplicationBase.getLocation();
		new GetUserInfoDetailAsynctask(this, ASYNC_GET_USER_INFO_DETAIL).execute(userid,
				String.valueOf(location[1]), String.valueOf(location[0]));
		// The photo and block tasks go through as() so their results arrive under this page's own
		// task numbers. PHOTO_LIMIT keeps the request in step with the single row that fitRows
		// sizes for.
		new GetUserPhotoAsyntask(as(ASYNC_PHOTOS)).execute(userid, "0", String.valueOf(PHOTO_LIMIT), "0");
		new GetUserGiftAsynctask(this, ASYNC_GIFTS).execute(userid);
		new GetUserGuardAsynctask(this, ASYNC_GUARDS).execute(userid);
		new GetMedalListAsyncTask(this, ASYNC_MEDALS).execute(userid);
	}

	/** 把任务的结果按给定的任务号交给本页(各任务自带的任务号有重复) */
	private IAscTaskCallBack as(final int taskID) {
		// The wrapper ignores the id the task reports and substitutes taskID. Only doAfterAscTask
		// is forwarded; the other stages are dropped.
		return new IAscTaskCallBack() {
			public void dobeforeAscTask(int id, Map<String, Object> data) {
			}

			public void doInAscTask(int id, Map<String, Object> data) {
			}

			public void doAfterAscTask(int id, Map<String, Object> data) {
				UserInfoDetailActivity.this.doAfterAscTask(taskID, data);
			}

			public void doWhenCancelAscTask(int id, Map<String, Object> data) {
			}
		};
	}

	private void showInfo(String nickname, String avatar, String age, String signtext, String isfollowed) {
		titleTextView.setText(nickname);
		tv_nickname.setText(nickname);
		// For example, age "25" shows "25岁", and an empty age shows nothing rather than a bare
		// "岁".
		tv_age.setText(StringUtil.stringEmpty(age) ? "" : age + "岁");
		tv_signtext.setText(signtext);
		// Only "1" shows the unfollow label; an empty or any other value shows the follow label.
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
			// Until the detail reply sets userInfo, a tap always sends a follow; the isfollowed
			// from the intent's UserBaseInfo is only displayed, not kept.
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
			// Passes the text currently on screen, which comes from either the intent or the
			// latest detail reply.
			intent.putExtra("friendShowName", tv_nickname.getText().toString());
			intent.putExtra("distance", tv_distance.getText().toString());
			startMyActivity(intent);
			break;
		case R.id.btn_gift:
			intent = new Intent(this, GiftShopActivity.class);
			// GiftShopActivity receives the id under the key "userId", spelled differently from
			// the "userid" the other pages use.
			intent.putExtra("userId", userid);
			startMyActivity(intent);
			break;
		case R.id.btn_guard:
			// This needs the full UserInfo, so taps before the detail reply do nothing. angel may
			// be null when the user has no guardian.
			if (userInfo != null) {
				intent = new Intent(this, GuardDialogActivity.class);
				intent.putExtra("userinfo", userInfo);
				intent.putExtra("guardInfo", angel);
				startActivity(intent);
			}
			break;
		case R.id.btn_report:
			showReportMenu();
			break;
		case R.id.btn_black:
			showBlackDialog();
			break;
		case R.id.tv_medal:
			// medals stays null until the medal task returns a list, and until then the tap is
			// ignored.
			if (medals != null) {
				intent = new Intent(this, GetMedalListActivity.class);
				intent.putExtra("medalList", new MedalList(tv_nickname.getText().toString(), medals));
				startMyActivity(intent);
			}
			break;
		case R.id.tv_guard:
			if (userInfo != null) {
				intent = new Intent(this, GuardListActivity.class);
				intent.putExtra("UserInfo", userInfo);
				startMyActivity(intent);
			}
			break;
		case R.id.tv_blog:
			intent = new Intent(this, MyBlogActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("userName", tv_nickname.getText().toString());
			intent.putExtra("isFromDetail", true);
			startMyActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 选择举报原因后填写说明 */
	private void showReportMenu() {
		String[] reasons = { "恶意骚扰", "色情信息", "性别不符", "垃圾广告", "盗用他人资料" };
		List<DialogsMenuItemInfo> items = new ArrayList<DialogsMenuItemInfo>();
		// Menu ids are index + 1, so "恶意骚扰" is 1 and "盗用他人资料" is 5. The chosen id is sent as
		// reportType, so reordering the array changes the codes sent.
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

	/** 确认后拉黑 */
	private void showBlackDialog() {
		CustomizeDialogs dialog = new CustomizeDialogs(this);
		dialog.setTitle("确定要拉黑TA吗?");
		dialog.setMessage("拉黑后你将不再收到对方的消息和呼叫，且在好友列表互相看不到对方");
		dialog.setCancelable(true);
		dialog.setButtonText("确认", "取消", null);
		dialog.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
			@Override
			public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1,
					Object Tag2) {
				// Only the ok choice blocks the user; cancel or dismissing the dialog does
				// nothing.
				if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
					new DelFriendAsynctask(as(ASYNC_BLOCK)).execute(userid);
				}
			}
		});
		dialog.show();
	}

	/** 表格高度放下全部项(在可滚动的页里) */
	private void fitRows(GridView grid, int count, int columns, int rowDp) {
		// Ceiling division gives the row count. For example, 6 gifts in 4 columns of 96dp make
		// (6+3)/4 = 2 rows, so the height is 192dp in pixels. Zero items give height 0 and hide
		// the grid.
		grid.getLayoutParams().height = DensityUtil.dip2px(this, rowDp) * ((count + columns - 1) / columns);
		grid.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		grid.requestLayout();
	}

	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> data) {
	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> data) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		if (taskID == ASYNC_PHOTOS) {
			// The keys "resultPhotos" and "list" must match what each task puts in its result map.
			List<UserPhoto> photos = (List<UserPhoto>) data.get("resultPhotos");
			((GridViewPhotosAdapter) gv_photos.getAdapter()).resetPohotoUris(photos);
			((GridViewPhotosAdapter) gv_photos.getAdapter()).notifyDataSetChanged();
			// Photo rows are 84dp tall, and there are PHOTO_LIMIT columns.
			fitRows(gv_photos, photos.size(), PHOTO_LIMIT, 84);
		} else if (taskID == ASYNC_GIFTS) {
			List<MyGift> gifts = (List<MyGift>) data.get("list");
			((GridViewGiftAdapter) gv_gifts.getAdapter()).resetData(gifts);
			((GridViewGiftAdapter) gv_gifts.getAdapter()).notifyDataSetChanged();
			fitRows(gv_gifts, gifts.size(), 4, 96);
		} else if (taskID == ASYNC_GUARDS && data.get("list") != null) {
			// Resetting angel first means a refetch drops a guardian from an earlier reply. A null
			// list skips this whole branch and keeps the old text.
			angel = null;
			for (UserGuardInfo guard : (List<UserGuardInfo>) data.get("list")) {
				// Keeps the last guard whose is_angel is "1"; if no guard has it, angel stays null
				// and the no-guard text is shown.
				angel = "1".equals(guard.getIs_angel()) ? guard : angel;
			}
			tv_guard.setText(angel != null ? getString(R.string.info_detail_angel, angel.getNickname())
					: getString(R.string.info_detail_no_guard));
		} else if (taskID == ASYNC_MEDALS && data.get("list") != null) {
			// For example, if 3 of 12 medals have is_own "1", (3, 12) are passed to the
			// info_detail_medal format string.
			medals = (List<MedalEntity>) data.get("list");
			int owned = 0;
			for (MedalEntity medal : medals) {
				owned += "1".equals(medal.getIs_own()) ? 1 : 0;
			}
			tv_medal.setText(getString(R.string.info_detail_medal, owned, medals.size()));
		} else if (taskID == ASYNC_BLOCK) {
			// "suc" must be present, because the cast unboxes it directly.
			if ((Boolean) data.get("suc")) {
				// On success, the userid is added to the local blacklist with the current time in
				// "yyyy-MM-dd HH:mm:ss" form, and then the page closes.
				new UserBiz().addBlackUser(userid, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				MyToast.SystemToast(this, "拉黑成功", Toast.LENGTH_SHORT);
				finish();
			} else {
				MyToast.SystemToast(this, "网络异常，请检查网络", Toast.LENGTH_SHORT);
			}
		} else if (taskID == ASYNC_GET_USER_INFO_DETAIL) {
			UserInfo info = (UserInfo) data.get("userInfo");
			// A null userInfo keeps the intent data on screen and leaves userInfo unset.
			if (info != null) {
				userInfo = info;
				showInfo(info.getNickname(), info.getAvatar(), info.getAge(), info.getSigntext(), info.getIsfollowed());
				// The server's distance replaces the one from the intent.
				tv_distance.setText(info.getDistance());
				((TextView) findViewById(R.id.tv_level)).setText(StringUtil.stringEmpty(info.getLevel()) ? "" : "Lv" + info.getLevel());
			}
		} else if (taskID == ASYNC_FOCUS || taskID == ASYNC_CANCEL_FOCUS) {
			if ((Boolean) data.get("suc")) {
				// The follow state comes from which task succeeded, not from a new detail reply.
				// userInfo is updated so the next tap sends the opposite request.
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
