/*
 * Lets a user switch VIP privacy rights on or off in a list and uploads only the changed ones when
 * the screen is destroyed. initSettings reads the stored UserSet for the current user, keeps the
 * starting values in mSettingValues and fills SettingsListAdapter. Switch changes flow from each
 * row's CheckBox through OnSettingsItemSwitchCheckedChangeListener into the adapter's entities.
 * onDestroy compares those entities with mSettingValues and runs UploadSettingsTask, which sends
 * the changes and writes them to the local UserSet table when the server answers with result 0.
 * Non-members cannot turn a switch on and are offered the VIP screen instead.
 */
package com.obdario.more.view;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obdario.common.asynctask.SimpleAsyncTask;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.view.CommonAdapter;
import com.obdario.common.view.SettingsListView;
import com.obdario.control.init.ActivityJumper;
import com.obdario.control.init.AppData;
import com.obdario.control.init.AppSetting;
import com.obdario.control.init.ApplicationBase;
import com.obdario.model.database.DB_UserSet;
import com.obdario.model.entity.UserSet;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.more.entity.SettingsItemEntity;
import com.obdario.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * VIP隐身特权设置界面
 */
public class VipRightsSettingsActivity extends BaseActivity {

	/** 特权对应选项序号 <服务器保存意义/> */
	static final SparseArray<String> mSettingsOrderMap = new SparseArray<String>();
	/**
	 * Its entities hold the live switch states that onDestroy compares with the starting values.
	 */
	private SettingsListAdapter mAdapter;
	/** 记录各特权选项的原始数据 */
	private boolean[] mSettingValues;
	/** 记录是否VIP会员 */
	private boolean isMember = !ApplicationBase.userInfo.getVip_level().equals("0");

	static {
		// The key index must match both the row position and the mSettingValues index, since
		// onDestroy uses it to name the server field for each changed row.
		mSettingsOrderMap.append(0, "hidden_position");// 隐藏位置
		mSettingsOrderMap.append(1, "anonymous");// 匿名访问
		mSettingsOrderMap.append(2, "invisible");// 隐身
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vip_rights_settings);

		((TextView) this.findViewById(R.id.titleTextView))
				.setText(R.string.vip_rights_settings);

		SettingsListView listView = (SettingsListView) this.findViewById(R.id.listView);
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.open_vip_button, listView, false);
		((Button) footerView.findViewById(R.id.openVipButton))
				.setText(isMember ? R.string.vip_recharge : R.string.open_vip);// 会员则为充值，非会员为开通
		listView.addFooterView(footerView);

		mAdapter = new SettingsListAdapter(this);
		mAdapter.setItemSwitchCheckedChangeListener(new OnSettingsItemSwitchCheckedChangeListener() {
			@Override
			public void onCheckedChanged(int position,
					CompoundButton buttonView, boolean isChecked) {
				// Members change the entity in place, so the adapter data becomes the pending
				// state that onDestroy uploads.
				if(isMember){// 会员可切换
					//更新数据
					mAdapter.getData().get(position).setChecked(isChecked);
				}else {// 非会员点击弹出开通dialog
					// Turning a switch on is undone at once. The setChecked(false) call fires this
					// listener again with false, which does nothing for non-members, and then the
					// prompt is shown.
					if(isChecked){// 修改为关闭状态
						buttonView.setChecked(false);
						showTipOpenVipDialog();
					}
				}
			}
		});
		listView.setAdapter(mAdapter);

		// Debug builds only: each row tap appends that row's id to a stored string. When the
		// string equals a fixed four-character sequence, membership is flipped and the list
		// reloaded; any other string of four or more characters is cleared.
		if (AppSetting.ThisAppRunOnDebug) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView,
						View view, int i, long l) {
					String backdoor = AppData.getStringData("backdoor", "")+l;
					if("0213".equals(backdoor)){
						// 0,1切换会员/非会员测试
						isMember = !isMember;
						initSettings();
						AppData.setStringData("backdoor", "");
						showShortToast("清理");
					}else if(backdoor.length()>=4){
						AppData.setStringData("backdoor", "");
						showShortToast("清理");
					}else {
						AppData.setStringData("backdoor", backdoor);
					}
				}
			});
		}
		initSettings();
	}

	/**
	 * Rerunning this, as the debug toggle does, resets the starting values, so switch changes made
	 * before the rerun are no longer counted as changes.
	 */
	private void initSettings() {
		String[] titles = getResources().getStringArray(R.array.vip_rights_settings_titles);
		String[] descs = getResources().getStringArray(R.array.vip_rights_settings_descs);

		UserSet userSet = DB_UserSet.getUserInfoSet(ApplicationBase.userInfo.getUserid());
		// 会员且设置不为null
		boolean member = isMember && userSet!=null;
		mSettingValues = new boolean[]{
				member && "1".equals(userSet.hidden_position),
				member && "1".equals(userSet.anonymous),
				member && "1".equals(userSet.invisible)};

		List<SettingsItemEntity> items = new ArrayList<SettingsItemEntity>();
		// Rows are indexed in step with descs and mSettingValues, so descs needs at least as many
		// entries as titles, and titles no more than mSettingValues holds.
		for (int i = 0; i < titles.length; i++) {
			items.add(new SettingsItemEntity(titles[i], descs[i], true, mSettingValues[i]));
		}
		mAdapter.setData(items);
		mAdapter.notifyDataSetChanged();
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.leftButton:
				finish();
				break;
			case R.id.openVipButton:
				ActivityJumper.jumpToVipActivity(this);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only members upload. Example: starting values {false, true, false} and switches now at
		// {true, true, false} give params {hidden_position: "1"}; with no change, no request is
		// made.
		if(isMember){
			Map<String, String> params = new HashMap<String, String>();
			for (int i = 0; i < mSettingValues.length; i++) {
				boolean checked = mAdapter.getData().get(i).isChecked();
				// changed
				if(mSettingValues[i]!=checked){
					params.put(mSettingsOrderMap.get(i), checked?"1":"0");
				}
			}
			// 有更改的项
			if(!params.isEmpty()){
				new UploadSettingsTask().execute(params);
			}
		}
	}

	/**
	 * Shows an OK/cancel tip that can also be dismissed; only OK opens the VIP screen.
	 */
	private void showTipOpenVipDialog() {
		CustomizeDialogs dialogs = new CustomizeDialogs(this);
		dialogs.setTitle(getString(R.string.wenxin_tip));
		dialogs.setMessage(getString(R.string.open_vip_dialog_msg));
		dialogs.setCancelable(true);
		dialogs.setButtonText(getString(R.string.open_vip), getString(R.string.dialog_cancel), null);
		dialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
			@Override
			public void EventActivated(CustomzieHelp.DialogPick DialogPickType, CustomizeDialogs CurrentDialogs, Object Tag1, Object Tag2) {
				if(CustomzieHelp.DialogPick.ok.equals(DialogPickType)){
					ActivityJumper.jumpToVipActivity(VipRightsSettingsActivity.this);
				}
			}
		});
		dialogs.show();
	}

	public interface OnSettingsItemSwitchCheckedChangeListener {
		void onCheckedChanged(int position,
		                      CompoundButton buttonView, boolean isChecked);
	}

	/**
	 * Fills each row's title, description, switch and bottom line in setViewValue, switching on
	 * the view ids passed to its constructor.
	 */
	static class SettingsListAdapter extends CommonAdapter<SettingsItemEntity> {

		OnSettingsItemSwitchCheckedChangeListener itemSwitchCheckedChangeListener;

		public void setItemSwitchCheckedChangeListener(OnSettingsItemSwitchCheckedChangeListener itemSwitchCheckedChangeListener) {
			this.itemSwitchCheckedChangeListener = itemSwitchCheckedChangeListener;
		}

		public SettingsListAdapter(Context context) {
			super(context, R.layout.settings_switch_item,
					new int[]{R.id.titleTextView, R.id.descTextView, R.id.checkBox, R.id.line});
		}

		@Override
		protected void setViewValue(final int position, View v, SettingsItemEntity data) {
			switch (v.getId()) {
				case R.id.titleTextView:
					simpleSetTextView((TextView) v, data.getTitle());
					break;
				case R.id.descTextView:
					simpleSetTextView((TextView) v, data.getDesc());
					break;
				case R.id.checkBox:
					// position is final and captured per bind, so the outer listener knows which
					// entity to update.
					final CheckBox checkBox = (CheckBox) v;
					checkBox.setVisibility(data.isSwitch() ? View.VISIBLE : View.GONE);
					checkBox.setChecked(data.isChecked());
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(itemSwitchCheckedChangeListener!=null){
								itemSwitchCheckedChangeListener.onCheckedChanged(
										position, buttonView, isChecked);
							}
						}
					});
					break;
				// The last row gets a solid stroke color as its bottom line; every other row gets
				// the divider drawable.
				case R.id.line:
					v.setBackgroundResource(position == getCount() - 1 ?
							R.color.common_rectangle_bar_stroke_color :
							R.drawable.settings_item_divider);
					break;
			}
		}

	}

	static class UploadSettingsTask extends SimpleAsyncTask<Map<String, String>, Void, Void>{
		@Override
		protected Void doInBackground(Map<String, String>... params) {
			// Only params[0] is sent. The local table is updated only when the request completed,
			// the HTTP status is 200 and the parsed result value is 0; any other outcome leaves
			// the stored settings unchanged and reports nothing back. Keys not in the map reach
			// the updater as null.
			Map<String, String> param = params[0];
			HttpNet.RequestCallBackInfo requestCallBackinfo =
					HttpInterfaceUri.SetConfig(param);
			if (requestCallBackinfo.RequestStatus){
				if (requestCallBackinfo.ServerStatusCode == 200) {
					HttpNet.ExplainRequestInfo explain = HttpNet.ExplainRequestInfo.Explain(requestCallBackinfo.ServerCallBackInfo, 0);
					if (explain.m_resultValue == 0) {
						// 保存修改
						DB_UserSet.updataVipRightsSettings(param.get("hidden_position"), param.get("invisible"),
								param.get("msg_style"), param.get("anonymous"));
					}
				}
			}
			return null;
		}
	}
}
