/*
 * Shows the current user's guardian screen: a header card for the one guarding entry, plus two
 * lists of other entries. onCreate binds the views and adapters first, then shows the JSON list
 * cached in shared preferences. Each onResume starts a server task, and doAfterAscTask replaces
 * the list with its result. getWatchType sorts entries by is_angel into watchmeEntity,
 * watchSoonList and watchEverList, fills the views and updates visibility. The two sub-lists are
 * the adapters' backing lists, so they are only cleared and refilled, never reassigned.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.display.CircleBitmapDisplayer;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.SpringProgressView;
import com.obdario.common.view.StrokeTextView;
import com.obdario.control.init.ApplicationBase;
import com.obdario.more.adapter.WatchMeAdapter;
import com.obdario.more.asynctask.GetWatchListAsynctask;
import com.obdario.more.entity.WatchEntity;
import com.obdario.nearby.entity.GsonObject;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.weihua.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 *守护我 - 详情
 *
 */
public class WatchActivity extends BaseActivity implements IAscTaskCallBack,View.OnClickListener{
	// 经验光环
	RelativeLayout watch_title;// 光环信息
	ImageView watch_angel_head_img;// 天使头像
	RelativeLayout layout_watch_angle_bg;// 头像框
	TextView tv_watch_desc;// 守护宣言
	StrokeTextView tv_watch_leve;// 光环等级
	TextView experience_num;// 经验值
	TextView tv_watch_name;// 光环名称
	SpringProgressView experience_progressBar;// 经验进度
	TextView tv_never_watch;// 您还没有天使

	ScrollView sl_content;// 内容滚动容器
	TextView tv_watch_soon_title,tv_watch_ever_title;
	RelativeLayout layout_watch_soon, layout_watch_ever;
	ListView lv_watch_soon, lv_watch_ever;
	private WatchMeAdapter watchSoonAdapter, watchEverAdapter;
	/**
	 * Created during field initialisation; getWatchData and getWatchType read and write per-user
	 * keys through it, built by appending the login user id.
	 */
	SharePreferenceHelp preferenceHelp = SharePreferenceHelp.getInstance(WatchActivity.this);
	/**
	 * Replaced as a whole by the cached list or the server list; getWatchType only reads it.
	 */
	List<WatchEntity> watchlist = new ArrayList<WatchEntity>();
	/**
	 * The same object is handed to watchSoonAdapter in initUI, so reassigning this field would
	 * leave the adapter showing the old list.
	 */
	List<WatchEntity> watchSoonList = new ArrayList<WatchEntity>();
	List<WatchEntity> watchEverList = new ArrayList<WatchEntity>();
	/**
	 * Holds the entry with is_angel "1"; if several entries have "1", the last one in the list
	 * wins.
	 */
	WatchEntity watchmeEntity;
	/**
	 * Shows the angel background drawable while loading and on failure, and crops the avatar into
	 * a circle.
	 */
	private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_details_angel_bj)
			.showImageOnFail(R.drawable.ms_details_angel_bj).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new CircleBitmapDisplayer())
			.imageScaleType(ImageScaleType.EXACTLY).build();
	FrameLayout layout_watch_angel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_list);
		// Must run before getWatchData, because getWatchType writes into these views and notifies
		// these adapters.
		initUI();
		getWatchData();
	}
		
	private void initUI() {
		sl_content = (ScrollView) findViewById(R.id.sl_content);		
		watch_title = (RelativeLayout) findViewById(R.id.watch_title);// 顶部天使数据
		layout_watch_angle_bg = (RelativeLayout) findViewById(R.id.layout_watch_angle_bg);// 头像框
		layout_watch_angel = (FrameLayout) findViewById(R.id.layout_watch_angel);// 守护者头像
		watch_angel_head_img = (ImageView) findViewById(R.id.watch_angel_head_img);
		tv_watch_desc = (TextView) findViewById(R.id.tv_watch_desc);
		tv_watch_leve = (StrokeTextView) findViewById(R.id.tv_watch_leve);
		tv_watch_leve.setStrokColor(Color.parseColor("#00000000"));
		tv_watch_leve.setTextColor(Color.parseColor("#E01941"));
		experience_num = (TextView) findViewById(R.id.experience_num);
		tv_never_watch = (TextView) findViewById(R.id.tv_never_watch);
		tv_watch_name = (TextView) findViewById(R.id.tv_watch_name);
		tv_watch_soon_title = (TextView) findViewById(R.id.tv_watch_soon_title);
		tv_watch_ever_title = (TextView) findViewById(R.id.tv_watch_ever_title);
		experience_progressBar = (SpringProgressView) findViewById(R.id.experience_progressBar);
		layout_watch_soon = (RelativeLayout) findViewById(R.id.layout_watch_soon);
		layout_watch_ever = (RelativeLayout) findViewById(R.id.layout_watch_ever);
		lv_watch_soon = (ListView) findViewById(R.id.lv_watch_soon);
		lv_watch_ever = (ListView) findViewById(R.id.lv_watch_ever);
		// Both adapters are given the field lists themselves, so refilling those lists plus
		// notifyDataSetChanged is enough to refresh the rows.
		watchSoonAdapter = new WatchMeAdapter(WatchActivity.this, watchSoonList, false);
		lv_watch_soon.setAdapter(watchSoonAdapter);
		watchEverAdapter = new WatchMeAdapter(WatchActivity.this, watchEverList, false);
		lv_watch_ever.setAdapter(watchEverAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after the first onCreate, so cached data appears first and the server
		// result then replaces it; the refresh repeats on every return to the screen.
		getServerData();
	}
	
	/**
	 * 获取本地守护数据
	 */
	@SuppressWarnings("unchecked")
	private void getWatchData() {
		// The list cache key includes the user id, so each account reads its own cache.
		String myWatchList = preferenceHelp.getStringValue("WatchMeList" + ApplicationBase.userLoginInfo.getUserid());
		String watchTile = preferenceHelp.getStringValue("watchTitle");
		Gson gson = new Gson();
		// When the cached title JSON is empty, UserConstants.userWatchName keeps whatever map it
		// already held.
		if (!StringUtil.stringEmpty(watchTile)) {
			GsonObject gsonObject = gson.fromJson(watchTile, GsonObject.class);
			// This map goes from an is_angel code to a section title; getWatchType looks up the
			// "0" and "2" titles in it.
			UserConstants.userWatchName = (Map<String, String>) gsonObject.getObject();
		}
		// With no cached list, getWatchType is not called, so the views keep their layout defaults
		// until the server answers.
		if (!StringUtil.stringEmpty(myWatchList)) {
			watchlist = gson.fromJson(myWatchList, new TypeToken<ArrayList<WatchEntity>>() {}.getType());
			getWatchType();
		}
	}
	
	/**
	 * 按 is_angel 分出守护我的天使及两类守护列表
	 */
	private void getWatchType() {
		// On an empty or null list, the earlier lists and header stay as they were, and only the
		// visibility in showAngel is recomputed.
		if (watchlist != null && watchlist.size() > 0) {
			watchEverList.clear();
			watchSoonList.clear();
			// Cleared so that a refreshed list without a "1" entry shows the no-angel text instead
			// of the old header.
			watchmeEntity = null;
			// Example: codes "0","1","2","2" give one soon row, a header from the "1" entry and
			// two ever rows; other codes are skipped.
			for (int i = 0; i < watchlist.size(); i++) {
				if (watchlist.get(i).getIs_angel().equals("0")) {
					// The title is set again for each matching entry, always with the same
					// looked-up value.
					tv_watch_soon_title.setText(UserConstants.userWatchName.get(watchlist.get(i).getIs_angel()));
					watchSoonList.add(watchlist.get(i));
				} else if (watchlist.get(i).getIs_angel().equals("1")) {
					watchmeEntity = watchlist.get(i);
				} else if (watchlist.get(i).getIs_angel().equals("2")) {
					tv_watch_ever_title.setText(UserConstants.userWatchName.get(watchlist.get(i).getIs_angel()));
					watchEverList.add(watchlist.get(i));
				}
			}
			if (watchmeEntity != null) {
				// Stores a per-user flag: 1 when a guarding entity exists, otherwise 0.
				preferenceHelp.setIntValue("watchmeNum" + ApplicationBase.userLoginInfo.getUserid(), 1);
			} else {
				preferenceHelp.setIntValue("watchmeNum" + ApplicationBase.userLoginInfo.getUserid(), 0);
			}
			// Fills the views before showAngel decides which sections are visible.
			allDataNotice();
		}
		showAngel();
	}

	/**
	 * 判断无天使的选项
	 */
	private void showAngel() {
		if (watchmeEntity != null) {
			watch_title.setVisibility(View.VISIBLE);
			tv_never_watch.setVisibility(View.GONE);
		} else {
			tv_never_watch.setVisibility(View.VISIBLE);
			watch_title.setVisibility(View.GONE);
		}
		if (watchSoonList != null && watchSoonList.size() > 0) {
			layout_watch_soon.setVisibility(View.VISIBLE);
		} else {
			layout_watch_soon.setVisibility(View.GONE);
		}
		if (watchEverList != null && watchEverList.size() > 0) {
			layout_watch_ever.setVisibility(View.VISIBLE);
		} else {
			layout_watch_ever.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing to the header when watchmeEntity is null, but still refreshes and resizes both
	 * lists.
	 */
	private void allDataNotice() {
		if (watchmeEntity != null) {
			tv_watch_desc.setText(watchmeEntity.getDescription());
			tv_watch_leve.setText(watchmeEntity.getWatch_honor());
			experience_num.setText(watchmeEntity.getFriendly());
			tv_watch_name.setText(watchmeEntity.getWatch_name());
			// 经验比例
			int[] color = new int[] { Color.parseColor("#ff6e3b"),
					Color.parseColor("#ff3b63"), Color.parseColor("#ff3b63") };
			experience_progressBar.set_COLORS(color, Color.parseColor("#cccbcb"));
			// The percent string is converted by StringUtil.cInt and passed to the progress bar as
			// its current count.
			experience_progressBar.setCurrentCount(StringUtil.cInt(watchmeEntity.getPercent()));
			ImageLoader.getInstance().displayImage(watchmeEntity.getAvatar(), watch_angel_head_img, userRoundOptions);
			// Only the type codes "2" and "3" change the frame; any other code keeps the
			// background the frame already had.
			if (watchmeEntity.getWatch_type().equals("2")) {
				layout_watch_angle_bg.setBackgroundResource(R.drawable.ms_guard_my_heads_purple);
			} else if (watchmeEntity.getWatch_type().equals("3")) {
				layout_watch_angle_bg.setBackgroundResource(R.drawable.ms_guard_my_heads_orange);
			}
		}
		watchSoonAdapter.notifyDataSetChanged();
		watchEverAdapter.notifyDataSetChanged();
		// Heights are measured after notifyDataSetChanged, so the adapter counts already match the
		// refilled lists.
		setListViewHeight(lv_watch_soon);
		setListViewHeight(lv_watch_ever);
		// Scrolls the container to a vertical offset of 20 pixels.
		sl_content.smoothScrollTo(0, 20);
	}

	/**
	 * Builds a new task on every call and executes it with 0; doAfterAscTask only handles task id
	 * 0.
	 */
	public void getServerData() {
		GetWatchListAsynctask tt = new GetWatchListAsynctask(WatchActivity.this);
		tt.execute(0);
	}

	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> dataMap) {

	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> dataMap) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> dataMap) {
		// The result must be under the key "list". A missing or empty list still replaces
		// watchlist, but the screen is left unchanged because getWatchType is skipped.
		if (taskID == 0 && dataMap != null && dataMap.size() > 0) {
			watchlist = (List<WatchEntity>) dataMap.get("list");
			if (watchlist != null && watchlist.size() > 0) {
				getWatchType();
			}
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID1, Map<String, Object> dataMap) {}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_leftButton:
			this.finish();
			break;
		case R.id.watch_angel_head_layout:// 守护我的
			if (watchmeEntity != null) {
				Intent angelIntent = new Intent(WatchActivity.this, UserInfoDetailActivity.class);
				angelIntent.putExtra("userid", watchmeEntity.getUserid());
				startActivity(angelIntent);
			}
			break;
		default:
			break;
		}
	}
	
	/** 设置ListView的高度 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter(); // 得到listView对象的适配器
		if (listAdapter == null)
			return;
		int totalHeight = 0; // 初始化高度总值
		final int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// Passing null as the recycled view makes the adapter build every row fresh, and
			// measure(0, 0) measures it with unspecified width and height.
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项的高度
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 60 px each with a 2 px divider give 180 + 2 × 2 = 184.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符的高度
		// 设置listView的高度
		listView.setLayoutParams(params);
	}
}
