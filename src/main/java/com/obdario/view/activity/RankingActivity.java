/*
 * Hosts the ranking tabs: a ViewPager of fragments, one per ranking type, driven by a
 * TabPageIndicator. The type list is read as JSON cached in AppData under "ranklist_type".
 * initRankListType shows the pager when that list has entries and a tap-to-refresh panel
 * otherwise. Tapping the panel reparses the cache, or runs RequestRankingListTypeTask when nothing
 * is cached; the task's callback calls initRankListType again. onResume also runs that task
 * whenever ApplicationBase.isRefaulRankList is set. Results from NearbyFilterActivity update the
 * stored "sex" preference, the left button's label and the first page's fragment.
 */
package com.obdario.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obdario.common.Globals;
import com.obdario.common.asynctask.SimpleAsyncTask;
import com.obdario.common.view.viewpagerindicator.TabPageIndicator;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.YouMengTools;
import com.obdario.nearby.view.NearByUserFragment;
import com.obdario.nearby.view.NearbyFilterActivity;
import com.obdario.ranking.asynctask.RequestRankingListTypeTask;
import com.obdario.ranking.entity.RankingListType;
import com.obdario.ranking.views.fragments.LoveRankingListFragment;
import com.obdario.ranking.views.fragments.RankingListFragment;
import com.obdario.ranking.views.fragments.SubRankFragment;
import com.obdario.view.BaseFragmentActivity;
import com.obdario.view.pager.BaseFragmentPagerAdapter;
import com.obdario.view.pager.BasePagerFragment;
import com.obdario.view.pager.RealVisibleOnPageChangeListener;
import com.weihua.http.NetState;
import com.weihua.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;


public class RankingActivity extends BaseFragmentActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "RankingActivity";

    private TextView mRefreshTipText;
    private View mRefreshLayout;
    private ProgressBar mProgressBar;
    private Button leftButton;
    private TabPageIndicator mIndicator;
    private ViewPager mPager;
    private RankingPagerAdapter mRankingPagerAdapter;
    /**
     * Built from the application context when the field is set; its "sex" key holds "0", "1" or
     * "2" as written in this class.
     */
    private SharePreferenceHelp sHelp = SharePreferenceHelp.getInstance(ApplicationBase.ctx);

    /**
     * Request code for NearbyFilterActivity, matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_TO_NEARBY_FILTRE = 1;
    public static final int UI_CALLBACK_GOTO_MATCH = 2;

    /**
     * Empty and without a super call, so nothing, not even the parent classes, writes view or
     * fragment state into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        // The root does not fit system windows and tinting is off, so the spacer view is given the
        // status bar height when a status bar is available, or 0 otherwise.
        setRootViewFitsSystemWindows(false);
        getSystemBarTintManager().setStatusBarTintEnabled(false);
        View statusBarTintView = findViewById(R.id.statusBarTintView);
        ViewGroup.LayoutParams params = statusBarTintView.getLayoutParams();
        params.height = getSystemBarTintManager().isStatusBarAvailable() ? getStatusBarHeight(this) : 0;
        statusBarTintView.setLayoutParams(params);

        leftButton = (Button) findViewById(R.id.leftButton);
        // The left button starts hidden and keeps no background or label until initSearch sets
        // one.
        leftButton.setVisibility(View.GONE);
        Button rightButton = (Button) findViewById(R.id.rightButton);
        // The right button shows an icon at its end; onClick opens the help page from it.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mywallet_question_bg, 0);
        rightButton.setVisibility(View.VISIBLE);

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mRefreshTipText = (TextView) findViewById(R.id.refreshTipText);
        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);

        mRankingPagerAdapter = new RankingPagerAdapter(this);
        // The adapter starts with no types; initRankListType supplies them later.
        mPager.setAdapter(mRankingPagerAdapter);
        mIndicator.setViewPager(mPager);
        // The listener is given the adapter so page changes can be reported against its fragments.
        mIndicator.setOnPageChangeListener(new RealVisibleOnPageChangeListener(mRankingPagerAdapter));

        initRankListType();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is read but not cleared here, so every resume refetches while it stays set.
        if (ApplicationBase.isRefaulRankList) {
            executeRequestRankingListTypeTask();
        }
    }

    /**
     * Labels the left button from the "sex" and "onecity" preferences: for example "1" with
     * onecity 1 gives the same-city male label, and an unknown value gives the plain label. On a
     * user's first visit, tracked by a per-user-id flag that defaults to true, "sex" is set to the
     * opposite of the user's gender ("1" gives "2", "2" gives "1"). The flag is then cleared, so
     * this happens only once per user id.
     */
    private void initSearch() {
        leftButton.setBackgroundResource(0);
        if ("0".equals(sHelp.getStringValue("sex"))) {
            leftButton.setText(SharePreferenceHelp.getInstance(this).getIntValue("onecity", 0) == 1 ? "搜索(同城)" : "搜索");
        } else if ("1".equals(sHelp.getStringValue("sex"))) {
            leftButton.setText(SharePreferenceHelp.getInstance(this).getIntValue("onecity", 0) == 1 ? "搜索(同城,男)" : "搜索(男)");
        } else if ("2".equals(sHelp.getStringValue("sex"))) {
            leftButton.setText(SharePreferenceHelp.getInstance(this).getIntValue("onecity", 0) == 1 ? "搜索(同城,女)" : "搜索(女)");
        } else {
            leftButton.setText("搜索");
        }
        if (SharePreferenceHelp.getInstance(this).getBooleanValue("firstFilterzp" + ApplicationBase.userLoginInfo.getUserid(), true)) {
            if (ApplicationBase.userLoginInfo.getGender().equals("1")) {
                sHelp.setStringValue("sex", "2");
                leftButton.setText(SharePreferenceHelp.getInstance(this).getIntValue("onecity", 0) == 1 ? "搜索(同城,女)" : "搜索(女)");
            } else if (ApplicationBase.userLoginInfo.getGender().equals("2")) {
                sHelp.setStringValue("sex", "1");
                leftButton.setText(SharePreferenceHelp.getInstance(this).getIntValue("onecity", 0) == 1 ? "搜索(同城,男)" : "搜索(男)");
            }
            SharePreferenceHelp.getInstance(this).setBooleanValue("firstFilterzp" + ApplicationBase.userLoginInfo.getUserid(), false);
        }

    }

    private void initRankListType() {
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.ranking_list);

        String rankListTypeStr = AppData.getStringData("ranklist_type", "");
        // Gson returns null when nothing is cached, and that becomes an empty list, so the else
        // branch shows the refresh panel.
        List<RankingListType> typeList = Globals.gson.fromJson(rankListTypeStr, new TypeToken<List<RankingListType>>() {
        }.getType());
        if (typeList == null) {
            typeList = new ArrayList<RankingListType>();
        }

        if (typeList != null && !typeList.isEmpty()) {
            mRefreshLayout.setVisibility(View.GONE);

            mIndicator.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.VISIBLE);

            mRankingPagerAdapter.setTypeList(typeList);
            // The adapter is set again so the pager rebuilds its pages for the new list, and the
            // indicator is then told to redraw its tabs.
            mPager.setAdapter(mRankingPagerAdapter);
            mIndicator.notifyDataSetChanged();

        } else {
            mRefreshLayout.setVisibility(View.VISIBLE);
            // Hiding the progress bar re-arms the panel, because the refresh click is ignored
            // while the bar is visible.
            mProgressBar.setVisibility(View.GONE);
            mRefreshTipText.setText(R.string.ranking_list_empty_refresh_tip);

            mIndicator.setVisibility(View.GONE);
            mPager.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton:
                YouMengTools.setUMeng(72);
                Intent intent = new Intent(RankingActivity.this, NearbyFilterActivity.class);
                intent.putExtra("initSex", sHelp.getStringValue("sex"));
                intent.putExtra("isNear", "1");
                startActivityForResult(intent, REQUEST_CODE_TO_NEARBY_FILTRE);
                break;
            case R.id.rightButton:
                // With no connection the screen shows a toast and closes itself instead of opening
                // help.
                boolean isNet0 = NetState.checkNetConnection();
                if (!isNet0) {
                    MyToast.SystemToast(RankingActivity.this, "网络异常，请检查网络", 1);
                    finish();
                } else {
                    Intent intent2 = new Intent(RankingActivity.this, SetHelpActivity.class);
                    intent2.putExtra("url", "http://m.appguide.example/guide/rule.html");
                    startActivity(intent2);
                }
                break;
            case R.id.refreshLayout: {
                // The visible progress bar acts as a busy flag, so repeat taps during a load are
                // ignored.
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mRefreshTipText.setText(R.string.loading);
                    String rankListTypeStr = AppData.getStringData("ranklist_type", "");
                    // With nothing cached, the list is fetched from the network; otherwise the
                    // cached JSON is parsed again without a request.
                    if ("".equals(rankListTypeStr)) {
                        executeRequestRankingListTypeTask();
                    } else {
                        initRankListType();
                    }
                }
            }
            break;
            default:
                break;
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TO_NEARBY_FILTRE:
                if (resultCode == RESULT_OK) {
                    // The filter's mode maps to the stored value: 1 gives "2", 2 gives "1", 3
                    // gives "0". Any other mode leaves the preference and label unchanged, but the
                    // first page is still updated.
                    int sexMode = data.getIntExtra("sex", 0);
                    if (sexMode == 1) {
                        sHelp.setStringValue("sex", "2");
                        leftButton.setText(SharePreferenceHelp.getInstance(this).getIntValue("onecity", 0) == 1 ? "搜索(同城,女)" : "搜索(女)");
                    } else if (sexMode == 2) {
                        sHelp.setStringValue("sex", "1");
                        leftButton.setText(SharePreferenceHelp.getInstance(this).getIntValue("onecity", 0) == 1 ? "搜索(同城,男)" : "搜索(男)");
                    } else if (sexMode == 3) {
                        sHelp.setStringValue("sex", "0");
                        leftButton.setText(SharePreferenceHelp.getInstance(this).getIntValue("onecity", 0) == 1 ? "搜索(同城)" : "搜索");
                    }
                    // The cast holds only when the fragment at position 0 is a NearByUserFragment,
                    // which generateFragment makes for a type named "nearbyUser" that has no
                    // subranks.
                    NearByUserFragment mFairMonthListFragment = (NearByUserFragment) mRankingPagerAdapter.getItem(0);
                    mFairMonthListFragment.updateValue();
                }
                break;
            default:
                break;
        }
        // Runs for every request code, after the local handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static, so it keeps no reference to the activity beyond the context passed to its base
     * class; the page title comes straight from each type's title.
     */
    private static class RankingPagerAdapter extends BaseFragmentPagerAdapter<RankingListType> {

        public RankingPagerAdapter(FragmentActivity context) {
            super(context);
        }

        @Override
        public CharSequence getPageTitle(int position, RankingListType pageData) {
            return pageData.getTitle();
        }

        @Override
        public Fragment generateFragment(int position, RankingListType pageData) {
            Class<? extends Fragment> clazz = null;

            Bundle args = new Bundle();

            List<RankingListType> subRankTypeList = pageData.getSubrank();
			// Subranks take priority: the whole type is passed under "rankingType" to
			// SubRankFragment. Otherwise only the name is passed under "rankingTypeName", and the
			// class is picked by that name: "love_new" and "nearbyUser" get their own fragments,
			// and every other name gets RankingListFragment.
			if (subRankTypeList != null && !subRankTypeList.isEmpty()) {
				args.putSerializable("rankingType", pageData);
				clazz = SubRankFragment.class;
				
			} else {
				String typeName = pageData.getName();
				args.putString("rankingTypeName", typeName);

				if ("love_new".equals(typeName)) {
					clazz = LoveRankingListFragment.class;
				} else if ("nearbyUser".equals(typeName)){
					clazz = NearByUserFragment.class;
				}else {
					clazz = RankingListFragment.class;
				}
			}

            // Only the first page is created with the first-resume flag set.
            boolean isFirstResume = position == 0;
            return BasePagerFragment.newInstance(mContext, clazz, args, isFirstResume);
        }
    }

    /**
     * A new task is made on each call; the callback is attached before execute so its finish
     * reaches initRankListType.
     */
    private void executeRequestRankingListTypeTask() {
        RequestRankingListTypeTask requestVipTask = new RequestRankingListTypeTask();
        requestVipTask.setCallBack(rankingListTypeTaskCallback);
        requestVipTask.execute();
    }

    /**
     * The callback receives no data; it rereads the cached list through initRankListType.
     */
    private SimpleAsyncTask.SimpleAsyncTaskCallBack<Void, Void> rankingListTypeTaskCallback = new SimpleAsyncTask.SimpleAsyncTaskCallBack<Void, Void>() {

        @Override
        protected void onFinished(Void result) {
            initRankListType();
        }

    };
}
