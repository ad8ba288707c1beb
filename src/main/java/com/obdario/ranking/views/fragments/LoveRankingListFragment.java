/*
 * Shows one ranking list of user pairs, fetched LIMIT rows at a time through
 * RequestRankingUserListTask. When the page becomes visible, it first shows the cached first page
 * and then requests fresh data. Pull-down restarts at offset zero, and pull-up continues from
 * mOffset. The shared callback replaces or appends adapter data according to mOffset, caches first
 * pages under the same key that initRankingUserList reads, and then enables both pull directions.
 * The inner adapter binds each row's two avatars, names, closeness number and trend icon, and
 * styles the first three positions specially.
 */
package com.obdario.ranking.views.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obdario.common.Globals;
import com.obdario.common.asynctask.SimpleAsyncTask;
import com.obdario.common.view.CommonAdapter;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshListView;
import com.obdario.control.init.ActivityJumper;
import com.obdario.control.init.AppData;
import com.obdario.control.tools.AppLogs;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.ranking.asynctask.RequestRankingUserListTask;
import com.obdario.ranking.entity.LoveRankingUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pkmmte.view.CircularImageView;

import java.util.List;

import org.json.JSONObject;

import yueliao.weiling.R;

public class LoveRankingListFragment extends BaseRankingListFragment {
	
	private static final String TAG = "LoveRankingListFragment";
	
	/**
	 * Page size, sent as the limit of every request.
	 */
	private static final int LIMIT = 20;
	
	private LoveRankingListAdapter mAdapter;
	
	/**
	 * Number of rows loaded so far. Pull-down resets it to 0, and each successful response adds
	 * its row count to it.
	 */
	private int mOffset;
	
	/**
	 * Stays DISABLED until the first response finishes, then becomes BOTH. onRealVisible reapplies
	 * it to the list each time the page is shown.
	 */
	private PullToRefreshBase.Mode mMode = PullToRefreshBase.Mode.DISABLED;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The adapter is created here rather than in onCreateView, so loaded rows survive when the
		// view is recreated.
		mAdapter = new LoveRankingListAdapter(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// getListView() cannot be null at this point, because super.onCreateView has just stored
		// the reference and the returned view still holds the list.
		getListView().setAdapter(mAdapter);
		
		return view;
	}
	
	@Override
	public void onRealVisible(boolean notifyVisible, boolean visible) {
		
		if (visible) {
			PullToRefreshListView ptrListView = getListView();
			if (ptrListView != null) {
				// Once a load has finished, any refresh indicator still showing is closed before
				// the mode is restored.
				if (mMode == PullToRefreshBase.Mode.BOTH) {
					ptrListView.onRefreshComplete();
				}
				// 首次加载时这里肯定又是 DISABLED
				ptrListView.setMode(mMode);
			}
		}
		
		if (notifyVisible) {
			// Loading starts only when the visibility call asks for notification, not on every
			// visible change.
			initRankingUserList();
		}
	}
	
	private void initRankingUserList() {
		boolean cache = false;
		
		List<LoveRankingUser> cachedAuthorizeAlbumList = null;
		// The key pairs the prefix with the type name, so each ranking type has its own cache. The
		// callback writes to the same key.
		String json = AppData.getStringData("ranklist_" + mRankingTypeName, "");
		// The default of "" means nothing has been cached, and parsing is skipped.
		if (!"".equals(json)) {
			cachedAuthorizeAlbumList = Globals.gson.fromJson(
					json, new TypeToken<List<LoveRankingUser>>(){}.getType());
			// A cache that parses to null or to an empty list leaves the adapter as it is.
			if (cachedAuthorizeAlbumList != null && !cachedAuthorizeAlbumList.isEmpty()) {
				cache = true;
			}
		}
		
		if (cache) {
			mAdapter.setData(cachedAuthorizeAlbumList);
			mAdapter.notifyDataSetChanged();
		}
		
		PullToRefreshListView ptrListView = getListView();
		// The network request is sent only while the list view is still reachable.
		if (ptrListView != null) {
			ptrListView.setRefreshing(false);
			executeRequestRankingUserListTask();
		}
	}
	
	private void executeRequestRankingUserListTask() {
		RequestRankingUserListTask requestRankingUserListTask = new RequestRankingUserListTask();
		requestRankingUserListTask.setCallBack(rankingListTaskCallback);
		// The parameters are passed as strings. For example, after two full pages mOffset is 40,
		// so this sends the type name, "40" and "20".
		requestRankingUserListTask.execute(mRankingTypeName, String.valueOf(mOffset), String.valueOf(LIMIT));
	}
	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		AppLogs.PrintLog(TAG, mRankingTypeName + ": onPullDownToRefresh");
		// With the offset back at 0, the callback replaces the adapter data and rewrites the cache
		// instead of appending.
		mOffset = 0;
		executeRequestRankingUserListTask();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		AppLogs.PrintLog(TAG, mRankingTypeName + ": onPullUpToRefresh");
		// mOffset is left unchanged, so the callback appends the next page after the rows already
		// shown.
		executeRequestRankingUserListTask();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	/**
	 * Builds a UserBaseInfo from only the id, avatar and nickname shown in the row, and passes it
	 * along with the id to the user details screen.
	 */
	private void onUserClicked(String userId, String avatar, String nickName) {
		UserBaseInfo userinfo = new UserBaseInfo();
		userinfo.setUserid(userId);
		userinfo.setAvatar(avatar);
		userinfo.setNickname(nickName);
		ActivityJumper.jumpToUserDetailsActivity(getActivity(), userId, userinfo);
	}

	
	/**
	 * Binds one LoveRankingUser per row. setViewValue switches on each view's id, which matches
	 * the ids given to the constructor. The from_ fields fill the left user and the plain fields
	 * fill the right user.
	 */
	class LoveRankingListAdapter extends CommonAdapter<LoveRankingUser> {
		
		/**
		 * The next four maps have entries only for positions 0 to 2. Lookups at other positions
		 * fall back either to 0 or to the matching _extra resource.
		 */
		private final SparseIntArray mOrderImageResMap;
		
		private final SparseIntArray mHeadBorderColorMap;
		private final SparseIntArray mCloseNumBgColorMap;
		private final SparseIntArray mCloseNumTextColorMap;
		
		private DisplayImageOptions mOptions;
		
		public LoveRankingListAdapter(Context context) {
			super(context, R.layout.love_ranking_list_item, new int[] { R.id.imageView1, R.id.orderImageView,
					R.id.nameTextView1, R.id.imageView2, R.id.nameTextView2, R.id.closeNumTextView, R.id.rankStateImageView });
			
			mOrderImageResMap = new SparseIntArray();
			mOrderImageResMap.append(0, R.drawable.love_parade_one);
			mOrderImageResMap.append(1, R.drawable.love_parade_two);
			mOrderImageResMap.append(2, R.drawable.love_parade_three);
			
			mHeadBorderColorMap = new SparseIntArray();
			mHeadBorderColorMap.append(0, R.color.head_border_color_1);
			mHeadBorderColorMap.append(1, R.color.head_border_color_2);
			mHeadBorderColorMap.append(2, R.color.head_border_color_3);
			
			mCloseNumBgColorMap = new SparseIntArray();
			mCloseNumBgColorMap.append(0, R.color.close_num_bg_color_1);
			mCloseNumBgColorMap.append(1, R.color.close_num_bg_color_2);
			mCloseNumBgColorMap.append(2, R.color.close_num_bg_color_3);
			
			mCloseNumTextColorMap = new SparseIntArray();
			mCloseNumTextColorMap.append(0, R.color.close_num_text_color_1);
			mCloseNumTextColorMap.append(1, R.color.close_num_text_color_2);
			mCloseNumTextColorMap.append(2, R.color.close_num_text_color_3);
			
			// 注意这里选用 RGB_565
			mOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.ms_common_def_header_square)
					.showImageForEmptyUri(R.drawable.ms_common_def_header_square)
					.showImageOnFail(R.drawable.ms_common_def_header_square)
					.build();
		}
		
		@Override
		protected void setViewValue(final int position, View v,
				final LoveRankingUser data) {
			switch (v.getId()) {
			case R.id.orderImageView:
				TextView orderImageView = (TextView) v;
				// A missing key gives 0. For example, position 1 gets love_parade_two with the
				// text "2", while position 5 gets no background and empty text. Clearing both
				// keeps a reused row view from showing an old medal.
				int resId = this.mOrderImageResMap.get(position);
				if (resId == 0) {
					orderImageView.setBackgroundResource(0);
					orderImageView.setText("");
				} else {
					orderImageView.setBackgroundResource(resId);
					orderImageView.setText(String.valueOf(position + 1));
				}
				break;

			case R.id.nameTextView1:
				TextView nameTextView1 = (TextView) v;
				simpleSetTextView(nameTextView1, data.getFrom_nickname());
				
				String vip_level1 = data.getFrom_vip_level();
				// A VIP level that is empty or "0" shows the name in black, and any other value
				// shows it in red.
				if (TextUtils.isEmpty(vip_level1) || "0".equals(vip_level1)) {
					nameTextView1.setTextColor(Color.BLACK);
				} else {
					nameTextView1.setTextColor(Color.RED);
				}
				break;

			case R.id.imageView1:
				CircularImageView imageView1 = (CircularImageView) v;
				// Positions 3 and beyond use head_border_color_extra. For example, position 4
				// falls back to the extra color.
				imageView1.setBorderColor(getResources().getColor(mHeadBorderColorMap.get(position, R.color.head_border_color_extra)));
				Globals.imageLoader.displayImage(data.getFrom_avatar(), imageView1, mOptions);
				
				// The listener is set again on every bind and captures this row's data. Clicking
				// the avatar opens the left user, not the row.
				imageView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onUserClicked(data.getFrom_userid(), data.getFrom_avatar(), data.getFrom_nickname());
					}
				});
				break;

			case R.id.imageView2:
				CircularImageView imageView2 = (CircularImageView) v;
				imageView2.setBorderColor(getResources().getColor(mHeadBorderColorMap.get(position, R.color.head_border_color_extra)));
				Globals.imageLoader.displayImage(data.getAvatar(), imageView2, mOptions);
				
				imageView2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onUserClicked(data.getUserid(), data.getAvatar(), data.getNickname());
					}
				});
				break;

			case R.id.nameTextView2:
				TextView nameTextView2 = (TextView) v;
				simpleSetTextView(nameTextView2, data.getNickname());
				
				String vip_level2 = data.getVip_level();
				if (TextUtils.isEmpty(vip_level2) || "0".equals(vip_level2)) {
					nameTextView2.setTextColor(Color.BLACK);
				} else {
					nameTextView2.setTextColor(Color.RED);
				}
				break;

			case R.id.closeNumTextView:
				// The background must be a GradientDrawable, otherwise this cast throws. Its fill
				// follows the same top-three color scheme as the border.
				GradientDrawable drawable = (GradientDrawable) v.getBackground();
				drawable.setColor(getResources()
						.getColor(mCloseNumBgColorMap.get(position, R.color.close_num_bg_color_extra)));
				TextView closeNumTextView = (TextView) v;
				closeNumTextView.setTextColor(getResources().getColor(
						mCloseNumTextColorMap.get(position, R.color.close_num_text_color_extra)));
				simpleSetTextView(closeNumTextView,
						getString(R.string.format_close_number, data.getFriendly()));
				break;

			case R.id.rankStateImageView:
				ImageView rankStateImageView = (ImageView) v;
				// 排名变化: 1 上升， 2 下降，其他不显示图标
				if ("1".equals(data.getTrend())) {
					rankStateImageView.setImageResource(R.drawable.love_parade_rise_icon);
				} else if ("2".equals(data.getTrend())) {
					rankStateImageView.setImageResource(R.drawable.love_parade_drop_icon);
				} else {
					rankStateImageView.setImageResource(0);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Handles every task result, whether it came from the first load, a pull-down or a pull-up.
	 * mOffset decides whether the rows replace the list or are appended to it.
	 */
	private SimpleAsyncTask.SimpleAsyncTaskCallBack<Void, JSONObject> rankingListTaskCallback = new SimpleAsyncTask.SimpleAsyncTaskCallBack<Void, JSONObject>() {
		
		@Override
		protected void onFinished(JSONObject result) {
			
			try {
				// A null result or a non-zero errno shows a failure toast. A missing errno counts
				// as -1. The finally block still runs on these early returns.
				if (result == null) {
					showShortToast(R.string.loading_failed);
					return;
				}
				
				int errno = result.optInt("errno", -1);
				if (errno != 0) {
					showShortToast(R.string.loading_failed);
					return;
				}
				
				String data = result.optString("data");
				// The "data" field is parsed as a list. A result that parses to null changes
				// nothing, but the refresh indicator is still closed.
				List<LoveRankingUser> rankingUserList = Globals.gson.fromJson(
						data, new TypeToken<List<LoveRankingUser>>(){}.getType());
				
				if (rankingUserList == null) {
					return;
				} else if (mOffset == 0) {
					// 刷新列表
					mAdapter.setData(rankingUserList);
					
					// Only first pages are cached, and they are stored as the raw JSON text, which
					// initRankingUserList parses again on the next visit.
					AppData.setStringData(
							"ranklist_" + mRankingTypeName, data);
				} else {
					mAdapter.addData(rankingUserList);
				}
				
				mAdapter.notifyDataSetChanged();
				// For example, an offset of 20 plus a 20-row page gives 40. A short or empty page
				// advances the offset by fewer rows.
				mOffset += rankingUserList.size();
			} finally {
				// Runs on success, on failure and on a parse exception, so the refresh indicator
				// always closes and pull-up becomes available after the first attempt.
				PullToRefreshListView ptrListView = getListView();
				if (ptrListView != null) {
					ptrListView.onRefreshComplete();
					// 首次加载结束之后才打开上拉加载更多
					ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				
				// The mode is stored even if the view is gone, so onRealVisible can apply BOTH to
				// a recreated list.
				mMode = PullToRefreshBase.Mode.BOTH;
			}
		}
	};


}
