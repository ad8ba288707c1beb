/*
 * Shows the VIP privileges screen: the user's VIP badge and expiry, a list of VIP plans to buy and
 * a list of VIP rights, all built from data parsed by ParseServerInfo. onCreate binds the views,
 * sets the image options and loads the level-to-icon map, then calls initData once. onResume
 * starts GetVipInfosAsynctask, and doAfterAscTask calls initData again when that task reports
 * success, so the screen is rebuilt from refreshed data. A buy tap on a plan row comes back
 * through doUIAction and opens ChooseRechargeWayActivity with that plan's details.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.util.AppTool;
import com.obdario.control.init.ActivityJumper;
import com.obdario.more.asynctask.GetVipInfosAsynctask;
import com.obdario.more.entity.VipImage;
import com.obdario.more.entity.VipInfo;
import com.obdario.more.entity.VipRight;
import com.obdario.more.view.layout.VipBelowLineView;
import com.obdario.more.view.layout.VipTopLineView;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.weihua.tools.StringUtil;

import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * VIP特权界面
 */
public class VipActivity extends BaseActivity implements
		IAscTaskCallBack,ILayoutCallback {
	/**
	 * Task id checked in doAfterAscTask; a task result is applied only when the callback's id
	 * equals this value.
	 */
	public final static int ASYNCTASK_TYPE_GETVIP_INFO = 1; // 任务类型1：更新vip数据
	/**
	 * Action id checked in doUIAction for a buy request from a plan row; it holds the same number
	 * as the refresh task id, and the two are told apart only by which callback receives them.
	 */
	public final static int ASYNCTASK_TYPE_BUYVIP = 1; // 任务类型1：购买vip

	private LinearLayout top_not_vip_box; // 成为VIP可享受特权字样-所在的头层（t顶部）

	private RelativeLayout top_vip_box; // VIP图标和有效期-所在的头层（t顶部）

	private LinearLayout top_list_box; // 顶部列表层（保存顶部列表-被集合到顶层）

	private LinearLayout below_list_box; // 底部列表层（保存底部列表-被集合到底层）

	private ImageView top_vip_iv; // VIP级别图标

	private TextView top_vip_tx2; // VIP有效期描述

	private DisplayImageOptions userRoundOptions2 = null; // 图像显示设置

	/**
	 * Keyed by the level string returned by parseMyVipLevel; initData looks up the badge image
	 * here.
	 */
	private Map<String, VipImage> vipImgMap = null; // 各VIP等级对应的图标对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_vip);

		((TextView) this.findViewById(R.id.titleTextView))
				.setText(R.string.obdario_vip); // 设置标题

		Button btnSettings = (Button) this.findViewById(R.id.rightButton);
		btnSettings.setText(R.string.settings);
		btnSettings.setVisibility(View.VISIBLE);

		top_not_vip_box = (LinearLayout) this
				.findViewById(R.id.top_not_vip_box);
		top_vip_box = (RelativeLayout) this.findViewById(R.id.top_vip_box);
		top_list_box = (LinearLayout) this.findViewById(R.id.top_list_box);
		below_list_box = (LinearLayout) this.findViewById(R.id.below_list_box);
		top_vip_iv = (ImageView) this.findViewById(R.id.top_vip_iv);
		top_vip_tx2 = (TextView) this.findViewById(R.id.top_vip_tx2);

		// Images are cached in memory and on disk and scaled exactly to the target view; used only
		// for the VIP badge.
		userRoundOptions2 = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		ParseServerInfo parseServerInfo = new ParseServerInfo();
		// Parsed only here, so every later initData call reads this same map.
		vipImgMap = parseServerInfo.parseVipImageMap();

		initData();
	}

	@Override
	protected void onResume() {
		// A new task starts on every resume, so the screen first shows the data parsed in onCreate
		// and is rebuilt when this task succeeds.
		GetVipInfosAsynctask task_GetVipInfos = new GetVipInfosAsynctask(this); // 获取vip等级列表（成功后在回调中刷新）
		task_GetVipInfos.execute();
		super.onResume();
	}

	/**
	 * Can be called repeatedly, because both list containers are emptied before rows are added, so
	 * a rebuild replaces rows instead of appending them. Example: a level that is null, empty or
	 * "0" counts as non-VIP; "2" shows the badge stored under key "2" and the expiry text.
	 */
	private void initData() {
		ParseServerInfo parseServerInfo = new ParseServerInfo();
		String vip_level = parseServerInfo.parseMyVipLevel();
		// vip_level为空或0: 普通用户
		boolean isVip = StringUtil.stringEmpty(vip_level) || vip_level.equals("0") ? false
				: true;
		// Only the VIP case changes visibility; for a non-VIP user both boxes keep the state set
		// by the layout.
		if (isVip) {
			top_not_vip_box.setVisibility(View.GONE); // 隐藏提示文字
			top_vip_box.setVisibility(View.VISIBLE); // 呈现VIP等级框

			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) top_vip_box
					.getLayoutParams();
			// Adds a 15 dp gap below the VIP box, converted to pixels for the screen density.
			lp1.bottomMargin = AppTool.dip2px(this, 15f);

			// The icon is skipped when no level map was parsed or it has no entry for the level.
			if (vipImgMap != null && vipImgMap.size() > 0 && vipImgMap.get(vip_level) != null) {
				ImageLoader.getInstance().displayImage(
						vipImgMap.get(vip_level).getImg_info(), top_vip_iv,
						userRoundOptions2); // 显示VIP等级图片
			}

			String limitTime = parseServerInfo.parseMyVipLimitTime();
			top_vip_tx2.setText("有效期" + ":" + limitTime);
		}

		List<VipInfo> vipInfos = parseServerInfo.parseVIPInfos(); // 获取vip购买-->列表数据（显示特权会员号,vip价钱,大概描述）

		top_list_box.removeAllViews();
		VipTopLineView top_line;
		LinearLayout.LayoutParams lp2;
		int j = 1;

		// Each plan gets its own row; the activity is registered as the row's callback, so a buy
		// tap reaches doUIAction with this VipInfo.
		for (VipInfo vipInfo : vipInfos) {

			top_line = new VipTopLineView(this); // 创建每层

			lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Every row after the first gets a 1-pixel top margin, leaving a thin gap between
			// rows; the first row sits flush at the top.
			if (j != 1) {
				lp2.topMargin = 1;
			}

			top_list_box.addView(top_line, lp2); // 增加

			top_line.setiLayoutCallback(this);
			top_line.setData(vipInfo);

			j++;
		}

		List<VipRight> vipRights = parseServerInfo.parseVIPRights();

		below_list_box.removeAllViews();
		VipBelowLineView below_line;
		LinearLayout.LayoutParams lp3;
		j = 1;
		// Rights rows follow the same pattern, with j reset so the first right also has no top
		// margin.
		for (VipRight ri : vipRights) {
			below_line = new VipBelowLineView(this);

			lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (j != 1)
				lp3.topMargin = 1;
			below_list_box.addView(below_line, lp3);
			below_line.setiLayoutCallback(this);
			below_line.setData(ri);

			j++;
		}

	}

	/**
	 * Left title button closes the screen; right button, labelled settings in onCreate, opens the
	 * VIP rights settings screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightButton:
			ActivityJumper.jumpToVipRightsSettingsActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> params) {

	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> params) {

	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> result) {

		// The result map must hold a Boolean under "suc". Only success triggers a rebuild; on
		// failure the data already on screen stays.
		if (taskID == ASYNCTASK_TYPE_GETVIP_INFO) {
			boolean suc = (Boolean) result.get("suc");
			if (suc) { // 更新vip成功
				initData();
			}
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> params) {

	}

	@Override
	public void doUIAction(int actionID, Map data) {
		// Passes the chosen plan to the recharge screen both as separate extras (name, price,
		// product id, pay modes) and as the whole VipInfo object.
		if (actionID == ASYNCTASK_TYPE_BUYVIP) {
			VipInfo vipInfo = (VipInfo) data.get("vipInfo");

			Intent mIntent = new Intent(this, ChooseRechargeWayActivity.class);
			//开通vip时，金币是vip的名称
			mIntent.putExtra("goldcoin", vipInfo.getName());
			mIntent.putExtra("money", vipInfo.getPrice());
			mIntent.putExtra("id", vipInfo.getProduct_id());
			mIntent.putExtra("pay_type", vipInfo.getPay_modes());

			mIntent.putExtra("vipInfo", vipInfo);

			this.startMyActivity(mIntent);
		}
	}
}
