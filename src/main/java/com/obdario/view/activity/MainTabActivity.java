/*
 * Builds a five-tab main screen (ranking, dynamic, match, chat, more) and keeps it in step with
 * the rest of the app through local broadcasts. The match tab opens one of two pages depending on
 * the stored "isGirl" flag. A single receiver, registered in onCreate and removed in onDestroy,
 * switches tabs, refreshes the chat unread badge and the more tab's dot, or logs the user out. The
 * badge and dot views are captured while the tabs are added, so both refresh methods only work
 * after the addTab calls. A launch or new intent carrying "newMessage" true selects the chat tab.
 */
package com.obdario.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calmevik.sip.SipManager;
import com.obdario.chat.activity.RecentChatActivity;
import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.chat.entity.RecentMessage;
import com.obdario.control.init.AppData;
import com.obdario.control.util.StringUtil;
import com.obdario.dynamic.view.DynamicActivity;
import com.obdario.match.activity.BoyStartMatchActivity;
import com.obdario.match.activity.GirlOnlineAcitivity;
import com.obdario.more.util.NewPointUtil;
import com.obdario.view.BaseTabActivity;
import com.weihua.tools.SharePreferenceHelp;

import java.util.List;

import yueliao.weiling.R;

/**
 * 主界面：底部标签切换附近/排行、动态、匹配、消息、我。
 */
public class MainTabActivity extends BaseTabActivity {

	/**
	 * Each tag is the key for both newTabSpec and setCurrentTabByTag; TAB_MORE is not in
	 * TAB_ORDER, so no show.main.tab broadcast can select it.
	 */
	private static final String TAB_RANKING = "ranking";
	private static final String TAB_DYNAMIC = "dynamic";
	private static final String TAB_MATCH = "match";
	private static final String TAB_CHAT = "chat";
	private static final String TAB_MORE = "more";
	/** 广播 show.main.tab1..4 对应的标签 */
	private static final String[] TAB_ORDER = { TAB_RANKING, TAB_DYNAMIC, TAB_MATCH, TAB_CHAT };

	/**
	 * tabHost is set in onCreate before any addTab call, because addTab and the receiver use it.
	 */
	private TabHost tabHost;
	/**
	 * chatCount and morePoint stay null until addTab reaches the chat and more tags; the refresh
	 * methods return early while they are null.
	 */
	private TextView chatCount;
	private ImageView morePoint;

	/**
	 * The receiver handles only the actions added to the filter in onCreate; any other action
	 * matches no tab index and changes nothing.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("yueliao.weiling.close.maintab".equals(action)) {
				// The stored session ends with the SIP registration, so the next start shows login.
				SharePreferenceHelp.getInstance(MainTabActivity.this).setStringValue("token", "");
				SipManager.getInstance().logoutSip();
				Intent login = new Intent(MainTabActivity.this, LoginActivity.class);
				// The "erronContact" extra is passed unchanged from the close broadcast to the
				// login screen.
				login.putExtra("erronContact", intent.getStringExtra("erronContact"));
				startActivity(login);
				// Finishing here takes the main screen off the back stack, so pressing back on the
				// login screen does not return to it.
				finish();
			} else if ("yueliao.weiling.show.more.point".equals(action)) {
				refreshMorePoint();
			} else if ("yueliao.weiling.msg.refresh.chatmessage.count".equals(action)) {
				refreshChatCount();
			} else {
				// The tab number in the action is the index plus one:
				// "yueliao.weiling.show.main.tab2" matches at i = 1 and selects TAB_DYNAMIC.
				for (int i = 0; i < TAB_ORDER.length; i++) {
					if (("yueliao.weiling.show.main.tab" + (i + 1)).equals(action))
						tabHost.setCurrentTabByTag(TAB_ORDER[i]);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		tabHost = getTabHost();
		addTab(TAB_RANKING, R.string.main_tab_ranking, R.drawable.main_tab_ranking, RankingActivity.class);
		addTab(TAB_DYNAMIC, R.string.main_tab_dynamic, R.drawable.main_tab_dynamic, DynamicActivity.class);
		// isGirl defaults to true, so when the value is unset the girl's online page is shown.
		addTab(TAB_MATCH, R.string.main_tab_match, R.drawable.main_tab_match,
				AppData.getBooleanData("isGirl", true) ? GirlOnlineAcitivity.class : BoyStartMatchActivity.class);
		addTab(TAB_CHAT, R.string.main_tab_chat, R.drawable.main_tab_chat, RecentChatActivity.class);
		addTab(TAB_MORE, R.string.main_tab_more, R.drawable.main_tab_more, MoreSetActivity.class);

		// The four tab actions come from the same TAB_ORDER loop that onReceive checks, so the
		// filter and the handler cannot drift apart.
		IntentFilter filter = new IntentFilter();
		for (int i = 0; i < TAB_ORDER.length; i++)
			filter.addAction("yueliao.weiling.show.main.tab" + (i + 1));
		filter.addAction("yueliao.weiling.close.maintab");
		filter.addAction("yueliao.weiling.show.more.point");
		filter.addAction("yueliao.weiling.msg.refresh.chatmessage.count");
		// On API 33 and later the receiver is registered as not exported, so only broadcasts sent
		// from within the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// Both badges are filled after every tab exists, so their views are no longer null here.
		refreshChatCount();
		refreshMorePoint();
		showNewMessage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent rather than the one that
		// started the activity.
		setIntent(intent);
		showNewMessage(intent);
	}

	@Override
	protected void onDestroy() {
		// This matches the registration in onCreate; the receiver is removed before the activity
		// is torn down.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 加入一个标签页，其指示器带未读数和红点
	 */
	private void addTab(String tag, int textId, int iconId, Class<?> page) {
		// The indicator is inflated without a parent; the tab host attaches it when the spec is
		// added.
		View indicator = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
		((ImageView) indicator.findViewById(R.id.main_tab_icon)).setImageResource(iconId);
		((TextView) indicator.findViewById(R.id.main_tab_text)).setText(textId);
		// Only the chat and more indicators keep a reference to a badge view; every other tab
		// leaves its count and dot views untouched.
		if (TAB_CHAT.equals(tag))
			chatCount = (TextView) indicator.findViewById(R.id.main_tab_count);
		if (TAB_MORE.equals(tag))
			morePoint = (ImageView) indicator.findViewById(R.id.main_tab_point);
		// Each tab's content is an Intent, so every page runs as its own activity embedded in this
		// tab activity.
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, page)));
	}

	/** 推送消息打开主界面时(newMessage)切到消息页 */
	private void showNewMessage(Intent intent) {
		// A null intent or a missing extra leaves the current tab as it is.
		if (intent != null && intent.getBooleanExtra("newMessage", false))
			tabHost.setCurrentTabByTag(TAB_CHAT);
	}

	/** 消息页标签上的未读数：各会话未读数之和 */
	private void refreshChatCount() {
		// This returns early if called before the chat tab has been added.
		if (chatCount == null)
			return;
		int count = 0;
		// With no stored userid the count stays 0, and the badge is hidden.
		String userid = SharePreferenceHelp.getInstance(this).getStringValue("userid");
		if (!StringUtil.stringEmpty(userid)) {
			List<RecentMessage> list = RecentMessageDao.getInstance(userid).getRecentMessageList();
			if (list != null) {
				for (RecentMessage rm : list)
					count += rm.getNewNum();
			}
		}
		// For example, two sessions with 60 and 45 unread give 105, shown as "99+"; a total of 0
		// hides the badge.
		chatCount.setText(count > 99 ? "99+" : String.valueOf(count));
		chatCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** "我"标签上的红点：与 MoreSetActivity 中各项新提示一致 */
	private void refreshMorePoint() {
		if (morePoint == null)
			return;
		NewPointUtil point = new NewPointUtil();
		// The first three checks are negated and the last two are not, so the dot shows when any
		// of the first three is false or either of the last two is true.
		boolean show = !point.isPhotoAuth() || !point.isVipNew() || !point.isSharePoint()
				|| point.isDailyTaskPoint() || point.isNewbieTaskPoint();
		morePoint.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
