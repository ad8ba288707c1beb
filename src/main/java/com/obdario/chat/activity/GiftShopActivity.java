/*
 * Shows a tabbed gift shop with one tab per gift category and a grid of gifts in each tab, both
 * read from JSON cached in AppData, plus the user's coin balance. onCreate shows a progress tip,
 * starts a wallet fetch whose result returns through doAfterAscTask, registers a local broadcast
 * receiver and starts GetGiftListIntentService. Broadcasts either rebuild the tabs or reread the
 * balance from settings. refreshGiftListType dismisses the progress tip and reselects the tab that
 * onDestroy saved. Tapping a gift opens GiftDetailActivity with the receiver, blog and source
 * values taken from this activity's intent.
 */
package com.obdario.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obdario.chat.adapter.GiftShopAdapter;
import com.obdario.chat.asynctask.GetGiftListIntentService;
import com.obdario.chat.entity.Gift;
import com.obdario.common.Globals;
import com.obdario.common.util.AppTool;
import com.obdario.common.view.SimpleProgressTip;
import com.obdario.common.view.viewpagerindicator.TabPageIndicator;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.more.asynctask.GetWalletDataAsynctask;
import com.obdario.more.view.RechargeCoinsActivity;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.view.BaseFragmentActivity;
import com.obdario.view.pager.BaseFragmentPagerAdapter;
import com.obdario.view.pager.BasePagerFragment;
import com.obdario.view.pager.RealVisibleOnPageChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yueliao.weiling.R;

public class GiftShopActivity extends BaseFragmentActivity implements IAscTaskCallBack{

	/**
	 * Task id given to GetWalletDataAsynctask and checked in doAfterAscTask to pick out the
	 * balance result.
	 */
	public final static int	ASYNC_GETALL_ACCOUNT		= 2;

	/**
	 * These intent values are read by GiftGridFragment.onItemClick through the host activity and
	 * passed on to GiftDetailActivity.
	 */
	private String mUserId = "";
	private String blogId = "";
	private int indexFrom = 0;//送礼物来源

	private ViewPager mPager;
	private TabPageIndicator mIndicator;
	private GiftPagerAdapter mGiftPagerAdapter;

	private TextView account_tv;

	private SimpleProgressTip mSPT;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUserId = getIntent().getStringExtra("userId");
		blogId = getIntent().getStringExtra("blogId");
		indexFrom = getIntent().getIntExtra("index",0);


		setContentView(R.layout.activity_giftshop);
		mSPT = new SimpleProgressTip(this);
		// The tip is only dismissed by a successful refreshGiftListType, so it stays up while the
		// cached type array is absent or unparsable.
		mSPT.show();


		findViewById(R.id.leftButton).setOnClickListener(onClickListener);
		findViewById(R.id.charge_btn).setOnClickListener(onClickListener);

		TextView account_tv1 = (TextView) findViewById(R.id.account_tv1);
		Drawable drawable = getResources().getDrawable(R.drawable.ms_my_wallet_icon);
		drawable.setBounds(0, 0, AppTool.dip2px(this,18), AppTool.dip2px(this,18));
		account_tv1.setCompoundDrawables(drawable, null, null, null);
		account_tv1.setCompoundDrawablePadding(AppTool.dip2px(this,8));

		account_tv = (TextView) findViewById(R.id.account_tv);
		// Shows the last stored balance at once; the wallet task replaces it when it finishes.
		account_tv.setText(ApplicationBase.settings.getString("goldcoin", "0"));

		GetWalletDataAsynctask walletDataAsynctask = new GetWalletDataAsynctask(this, ASYNC_GETALL_ACCOUNT);
		walletDataAsynctask.execute("goldcoin");

		mPager = (ViewPager) findViewById(R.id.pager);
		mGiftPagerAdapter = new GiftPagerAdapter(this);
		mPager.setAdapter(mGiftPagerAdapter);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// Provisional listener; refreshGiftListType replaces it with one that is also given the
		// restored tab position.
		mIndicator.setOnPageChangeListener(new RealVisibleOnPageChangeListener(mGiftPagerAdapter));

		// Builds tabs from the already cached type list so the shop can show before the service
		// runs; GIFT_LIST_REFRESH triggers a rebuild later.
		refreshGiftListType();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yueliao.weiling.intent.action.GIFT_LIST_REFRESH");
		intentFilter.addAction("yueliao.weiling.intent.action.UPDATE_COIN_NUMBER");
		// The receiver is registered before the service starts, so a refresh broadcast sent during
		// the fetch is not missed.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
		startService(new Intent(this, GetGiftListIntentService.class));
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent or an unknown action falls through both branches and does nothing.
			String action = (intent == null ? null : intent.getAction());
			if ("yueliao.weiling.intent.action.UPDATE_COIN_NUMBER".equals(action)) {
				// The balance comes from settings, not from the intent, so a sender must store the
				// new value before broadcasting.
				account_tv.setText(ApplicationBase.settings.getString("goldcoin", "0"));
			} else if ("yueliao.weiling.intent.action.GIFT_LIST_REFRESH".equals(action)) {
				refreshGiftListType();
			}
		}
	};
	private View.OnClickListener 		onClickListener		= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.leftButton) {
				finish();
			} else if (v.getId() == R.id.charge_btn) {
				Intent intent = new Intent(GiftShopActivity.this, RechargeCoinsActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Turns the cached JSON array into one tab per object with a non-blank "key". Entries that are
	 * not objects are skipped. Example: [{"key":"a"},5,{"key":"b"}] with "b" last chosen gives two
	 * tabs and autoLoadPosition 1.
	 */
	private void refreshGiftListType(){
		JSONArray arr = null;
		try {
			arr = new JSONArray(AppData.getStringData("giftlist_type_array", ""));
		} catch (JSONException e) {
		}
		// new JSONArray("") throws, so with nothing cached the current tabs and the tip are left
		// unchanged.
		if(arr == null){
			return;
		}
		int autoLoadPosition = 0;
		List<Map<String, String>> typeList = new ArrayList<Map<String, String>>();
		JSONObject jo;
		String type, name;
		for(int i = 0; i < arr.length(); i++){
			jo = arr.optJSONObject(i);
			if(jo == null){
				continue;
			}
			type = jo.optString("key");
			if("".equals(type)){
				continue;
			}
			name = jo.optString("name");
			Map<String, String> item = new HashMap<String, String>();
			item.put("type", type);
			item.put("name", name);
			typeList.add(item);
			// The "" default never matches because blank keys were skipped; with no match the
			// first tab is selected.
			if(AppData.getStringData("last_chosen_giftlist_type", "").equals(type)){
				// position within the list of tabs, not within the raw array
				autoLoadPosition = typeList.size() - 1;
			}
		}
		mGiftPagerAdapter.setAutoLoadPosition(autoLoadPosition);
		mGiftPagerAdapter.setTypeList(typeList);
		// Setting the adapter again makes the pager rebuild its pages from the new type list.
		mPager.setAdapter(mGiftPagerAdapter);
		mIndicator.setOnPageChangeListener(new RealVisibleOnPageChangeListener(mGiftPagerAdapter, autoLoadPosition));
		mIndicator.notifyDataSetChanged();
		// Moves to the restored tab after the indicator has redrawn its titles.
		mIndicator.setCurrentItem(autoLoadPosition);

		mSPT.dismiss();
	}

	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> map) {

	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> map) {

	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> map) {
		// Other task ids are ignored. A result without "goldcoin" leaves the balance untouched.
		// The value is saved so later UPDATE_COIN_NUMBER handling and the next launch show it.
		if (taskID == ASYNC_GETALL_ACCOUNT) {
			JSONObject ret = (JSONObject) map.get("result");
			if (ret != null) {
				try {
					if (ret.has("goldcoin")) {
						String coin = ret.getString("goldcoin");
						ApplicationBase.settings.edit().putString("goldcoin", coin).commit();
						account_tv.setText(coin);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> map) {

	}

	/**
	 * Each map in the type list becomes one page: its "name" is the tab title and its "type" goes
	 * to the page's fragment.
	 */
	private static class GiftPagerAdapter extends BaseFragmentPagerAdapter<Map<String, String>>{

		public GiftPagerAdapter(FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}

		@Override
		public CharSequence getPageTitle(int position, Map<String, String> data) {
			return data.get("name");
		}

		@Override
		public Fragment generateFragment(int position, Map<String, String> data) {
			Bundle args = new Bundle();
			args.putString(GiftGridFragment.KEY_GIFT_TYPE, data.get("type"));
			return BasePagerFragment.newInstance(mContext, GiftGridFragment.class, args, true);
		}

	}

	/**
	 * Grid of the gifts of one type, filled from the cache the first time the page becomes truly
	 * visible rather than when it is created.
	 */
	public static class GiftGridFragment extends BasePagerFragment implements AdapterView.OnItemClickListener {

		public static final String KEY_GIFT_TYPE = "gift_type";

		private String mGiftType;
		private GiftShopAdapter mAdapter;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The type is the suffix of the cache key "giftlist_" + type read in
			// refreshGiftGridView.
			mGiftType = getArguments().getString(KEY_GIFT_TYPE);
			mAdapter = new GiftShopAdapter(getActivity());
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.common_gridview, container, false);
			GridView gridView = (GridView) view.findViewById(R.id.grid);
			gridView.setBackgroundColor(Color.parseColor("#f0f0f0"));
			int gridPadding = getResources().getDimensionPixelSize(R.dimen.gift_grid_padding);
			gridView.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
			gridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.gift_grid_column_width));
			gridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.gift_grid_vertical_spacing));
			gridView.setStretchMode(GridView.STRETCH_SPACING);
			gridView.setAdapter(mAdapter);
			gridView.setOnItemClickListener(this);
			return view;
		}

		@Override
		public void onRealVisible(boolean needViewFullfill, boolean firstTime) {
			// Only the first real visibility loads. Later visits keep the grid as it is, even
			// after the cache changes, until the pager recreates the page.
			if(!firstTime){
				return;
			}
			// Data already present, as when the view was recreated, only needs redrawing.
			if(!mAdapter.isEmpty()){
				mAdapter.notifyDataSetChanged();
			} else {
				refreshGiftGridView();
			}
		}

		private void refreshGiftGridView(){
			String str = AppData.getStringData("giftlist_" + mGiftType, "");
			// Gson returns null for empty input, so an absent cache leaves the grid empty.
			List<Gift> gifts = Globals.gson.fromJson(str, new TypeToken<List<Gift>>(){}.getType());
			if(gifts == null || gifts.isEmpty()){
				return;
			}
			mAdapter.setData(gifts);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Gift gift = (Gift) mAdapter.getItem(position);
			// The cast assumes the fragment is hosted by GiftShopActivity. The source index is
			// copied into the gift before it is sent.
			gift.setIndexFrom(((GiftShopActivity)getActivity()).indexFrom);
			startActivity(new Intent(getActivity(), GiftDetailActivity.class)
					.putExtra("gift", gift)
					.putExtra("receiver_id", ((GiftShopActivity)getActivity()).mUserId)
					.putExtra("blog_id", ((GiftShopActivity)getActivity()).blogId)
					);
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Skipped when no tabs were built. The saved type is the one refreshGiftListType reselects
		// next time.
		if(mGiftPagerAdapter.getCount() > 0){
			AppData.setStringData("last_chosen_giftlist_type", mGiftPagerAdapter.getData(mPager.getCurrentItem()).get("type"));
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

}
