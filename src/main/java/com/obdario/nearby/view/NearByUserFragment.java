/*
 * Shows a paged list of nearby users. Cached rows from the local store appear first, and server
 * pages then replace or extend them through the async-task callback doAfterAscTask, which shares
 * offset, timestamp, isLoadingData and listNear with the request methods. An optional web-ad
 * header and a matching-status header sit above the rows, and a broadcast keeps the matching
 * header in step. Row voice clips flow from the adapter callback through DownMusic and mHandler
 * into playAudio, and sound-manager events come back through mHandler to update the adapter.
 * onCreate must build the adapter before onCreateView, and initView must run before the cache is
 * loaded.
 */
package com.obdario.nearby.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.interfaces.ILayoutCallback;
import com.obdario.common.json.ParseJsonData;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshListView;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.util.MyRingAudio;
import com.obdario.match.activity.BoySearchingActivity;
import com.obdario.match.view.NearByUserHeadView;
import com.obdario.model.net.FileDownloader;
import com.obdario.model.net.NetState;
import com.obdario.more.view.MyInfoActivity;
import com.obdario.nearby.adapter.NearbyListAdapter;
import com.obdario.nearby.asynctask.GetAdInfoAsynctask;
import com.obdario.nearby.asynctask.GetNearbyInfoAsynctask;
import com.obdario.nearby.biz.NearByBiz;
import com.obdario.nearby.entity.AdInfo;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.ranking.views.fragments.BaseRankingListFragment;
import com.obdario.view.BaseFragmentActivity;
import com.sjb.manager.MessageSoundManager;
import com.weihua.tools.SharePreferenceHelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 附近的用户。
 */
public class NearByUserFragment extends BaseRankingListFragment implements ILayoutCallback, IAscTaskCallBack, View.OnClickListener {
    private static final String TAG = "nearByListFragment";
    /**
     * offset is the paging start sent to the server. It is reset to 0 for a fresh load and raised
     * by 20 after each non-empty response, matching limit, the page size: requests go out with 0,
     * then 20, then 40.
     */
    private int offset = 0, limit = 20;
    /**
     * Starts empty and is replaced by the timestamp parsed from each non-empty nearby response; it
     * is then sent as the last request parameter.
     */
    private String timestamp = "";
    /**
     * Set only by the last-item listener and cleared when the nearby task finishes, so scrolling
     * to the end cannot start a second load-more while one is pending.
     */
    private boolean isLoadingData = false;
    private NearByUserHeadView nearByUserHeadView;

    /**
     * The adapter holds this same list, so it is only changed in place (clear, addAll, addLast)
     * and then notifyDataSetChanged is called.
     */
    private LinkedList<UserBaseInfo> listNear = new LinkedList<UserBaseInfo>();
    private List<UserBaseInfo> cacheList = new ArrayList<UserBaseInfo>();
    private View headerView;
    private WebView webView_ad;
    private ListView mListView;
    private NearbyListAdapter nlAdapter;
    /**
     * Sent as the ad request's only parameter, converted to a string.
     */
    private Integer nearAdflag = 1;
    /**
     * The row whose clip was last started or stopped; mHandler writes the resolved local audio
     * path back onto it.
     */
    UserBaseInfo ubi = null;
    /**
     * Task ids given to the request tasks and compared in doAfterAscTask. UI_CALLBACK_GOTO_MATCH
     * has the same value as the ad id but is only checked in doUIAction, a separate callback.
     */
    public static final int ASYNCTASK_TYPE_GET_NEARBY_USERINFO_STRING = 0X01;
    public static final int ASYNCTASK_TYPE_GET_AD_INFO = 0X02;
    public static final int UI_CALLBACK_GOTO_MATCH = 0X02;
    private AdInfo adInfo = null;
    private SharePreferenceHelp sHelp = SharePreferenceHelp.getInstance(ApplicationBase.ctx);
    private PullToRefreshBase.Mode mMode = PullToRefreshBase.Mode.DISABLED;
    private MyBroadcastReceiver myBroadcastReceiver;

    private MessageSoundManager manager = new MessageSoundManager();
    /**
     * Adapter row callback: event 100 selects the row and resolves its clip for playback, event
     * 101 selects the row and stops playback.
     */
    FastCallBack back = new FastCallBack() {
        @Override
        public void callback(int eventModel, Object msg1, Object msg2, Object msg3) {
            if (eventModel == 100) {
                ubi = (UserBaseInfo) msg1;
                int position = (Integer) msg2;
                nlAdapter.selectIndex = position;
                // The result arrives later in mHandler, not here.
                DownMusic(ubi.getSignsound(), mHandler);
            } else if (eventModel == 101) {
                ubi = (UserBaseInfo) msg1;
                int position = (Integer) msg2;
                nlAdapter.selectIndex = position;
                stopPlayAudio();
            }
        }

        @Override
        public void callback(int eventModel, Object o) {

        }
    };
    /**
     * Created on the main thread, so handleMessage runs there and may touch the adapter. It
     * handles the resolved-path message from DownMusic or its downloader, plus the stop and
     * started codes relayed from soundCallBack.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2023: {
                    String storagePath = (String) msg.obj;
                    // Storing the local path on the row means a later tap on the same row takes
                    // DownMusic's non-http branch instead of downloading again.
                    ubi.setSignsound(storagePath);
                    // An empty path skips playback and leaves the adapter's playing flag
                    // untouched.
                    if (!StringUtil.stringEmpty(storagePath)) {
                        playAudio(storagePath);
                        nlAdapter.isplay = true;
                        nlAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                // Sent by soundCallBack when a track reports -1 or 2; it clears the playing flag
                // and runs the full stop routine.
                case 25:
                    nlAdapter.isplay = false;
                    nlAdapter.notifyDataSetChanged();
                    stopPlayAudio();
                    break;
                // Sent when a track reports 1; it only marks the adapter as playing.
                case 26:
                    nlAdapter.isplay = true;
                    nlAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Relays sound-manager track events through mHandler instead of changing the adapter here; the
     * timer and record callbacks are ignored.
     */
    private MessageSoundManager.iMessageSoundCallBack soundCallBack = new MessageSoundManager.iMessageSoundCallBack() {

        @Override
        public void TrackTimerChange(MessageSoundManager.MessageSoundTrack msrack, long l, float f) {
        }

        @Override
        public void TrackEventActivated(MessageSoundManager.MessageSoundTrack msrack, int i) {
            if (-1 == i || 2 == i) {
                // The wake lock and headset receiver are released at once; code 25 then runs
                // stopPlayAudio, which releases them again.
                MyWakeLockManager.getInstance().releaseProximityWakeLock();
                ((BaseFragmentActivity) getActivity()).unRegisterHearset();
                Message msg = new Message();
                msg.what = 25;
                msg.arg1 = i;
                if (mHandler != null)
                    mHandler.sendMessage(msg);
            } else if (1 == i) {
                Message msg = new Message();
                msg.what = 26;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void RecordTimerChange(MessageSoundManager.MessageSoundRecord msrecord, long l, float f) {
        }

        @Override
        public void RecordEventActivated(MessageSoundManager.MessageSoundRecord msrecord, boolean flag) {
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before any view exists, because onCreateView, initData and the row callbacks
        // all use nlAdapter.
        nlAdapter = new NearbyListAdapter(getActivity(), listNear, back);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent creates the pull-to-refresh list that getListView returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must precede getCacheUserInfo, whose initData call adds headerView to mListView.
        initView();
        getCacheUserInfo();
        registBroadCast();
        // Set last, after the cached rows were copied into listNear.
        getListView().setAdapter(nlAdapter);
        return view;
    }

    /**
     * On becoming visible, reloads from offset 0 if the last stored load is older than 10 * 60 *
     * 1000 = 600000 ms; for example, 700000 ms ago reloads and 300000 ms ago does not. Hiding
     * stops playback. The first call also attaches the sound listener, requests the ad and sets up
     * the matching header.
     */
    @Override
    public void onRealVisible(boolean isFirst, boolean isVisible) {
        if (isVisible) {
            // The key joins the logged-in user id with a suffix, so each account keeps its own
            // refresh time; doAfterAscTask writes it.
            String refeshTime = AppData.get_isNearby(ApplicationBase.userLoginInfo.getUserid() + "_time_isNearby");
            if ((System.currentTimeMillis() - Long.parseLong(refeshTime)) > 10 * 60 * 1000) {
                offset = 0;
                getServerNearbyUserInfo();
            }
        } else {
            stopPlayAudio();
        }
        if (isFirst) {
            manager.m_messageSoundListener = soundCallBack;
            getAdInfo();
            if (!BoySearchingActivity.inMatch) {
                // Counts and texts come from saved preferences, with 0 as the default count.
                nearByUserHeadView.resetMactchNumber(sHelp.getIntValue("nowMatchingUserNumber", 0), sHelp.getStringValue("match_title"), sHelp.getStringValue("match_desc"));
            } else {
                nearByUserHeadView.switchToMatchingUI();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each created view registers the receiver
        // once and removes it here.
        getActivity().unregisterReceiver(myBroadcastReceiver);
        stopPlayAudio();
    }

    /**
     * Builds both headers but adds only the matching header now; the ad header, with its close tip
     * hidden, is added later by initData. Headers are added as non-selectable rows.
     */
    public void initView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.nearby_ad_headview, null);
        (headerView.findViewById(R.id.iv_close_ad_tip)).setVisibility(View.GONE);
        webView_ad = (WebView) headerView.findViewById(R.id.webView_ad);
        nearByUserHeadView = new NearByUserHeadView(getActivity(), NearByUserFragment.this);

        mListView = getListView().getRefreshableView();
        getListView().setShowIndicator(false);
        // Normal mode is pull-from-start. The last-item listener switches to PULL_FROM_END to show
        // the footer spinner, and doAfterAscTask switches back.
        getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.addHeaderView(nearByUserHeadView, null, false);
        getListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!isLoadingData) {
                    isLoadingData = true;
                    getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    getListView().setRefreshing(true);
                    getServerNearbyUserInfo();
                }
            }
        });
    }

    /**
     * Sends, as strings in this order: saved sex, the second location element, the first location
     * element, offset, limit and timestamp. The response is handled in doAfterAscTask.
     */
    private void getServerNearbyUserInfo() {
        Double[] location;
        location = ApplicationBase.getLocation();
        // 异步请求服务器获取数据
        new GetNearbyInfoAsynctask(this, ASYNCTASK_TYPE_GET_NEARBY_USERINFO_STRING).execute(new String[] { sHelp.getStringValue("sex"), String.valueOf(location[1]), String.valueOf(location[0]), String.valueOf(offset), String.valueOf(limit), timestamp });
    }

    /**
     * Loads stored rows and the ad JSON cached under "nearbyAdInfo". The ad header is shown only
     * when its id differs from the saved "ad_id" and its URL is non-empty. listNear is then
     * replaced with the cached rows.
     */
    private void getCacheUserInfo() {
        cacheList.clear();
        cacheList = new NearByBiz().getNearByUsers();
        //这里要从缓存服务公告的信息，如果和当前一样就不要再展示，不一样就展示缓存的
        ParseServerInfo parseServerInfo = new ParseServerInfo();
        adInfo = parseServerInfo.parseAdInfo(ApplicationBase.settings.getString("nearbyAdInfo", null));
        if (adInfo != null && !sHelp.getStringValue("ad_id").equals(adInfo.getAid())) {
            if (!StringUtil.stringEmpty(adInfo.getUrl())) {
                initData();
                loadWebView(adInfo.getUrl());
            }
        }
        listNear.clear();
        listNear.addAll(cacheList);
    }

    /**
     * 查询ad接口
     */
    private void getAdInfo() {
        // The reply is handled in doAfterAscTask.
        new GetAdInfoAsynctask(this).execute(nearAdflag + "");
    }

    /**
     * 初始化附近的人广告。
     */
    private void initData() {
        if (!StringUtil.stringEmpty(adInfo.getUrl())) {
            mListView.removeHeaderView(headerView);
            getListView().setAdapter(null);
            mListView.addHeaderView(headerView, null, false);
            nlAdapter.resetData(listNear);
            getListView().setAdapter(nlAdapter);
            nlAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 用户信息插入数据库
     *
     * @param tempData
     */
    private void addDataToDB(List<UserBaseInfo> tempData) {
        NearByBiz nearByBiz = new NearByBiz();
        nearByBiz.insertNearByUser(tempData);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        offset = 0;
        getServerNearbyUserInfo();
        getAdInfo();
    }

    /**
     * Left empty; loading more is driven by the last-item listener in initView.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Asking the parent for the item maps a position that counts header rows to the right
        // user.
        UserBaseInfo userBaseInfo = (UserBaseInfo) parent.getItemAtPosition(position);
        // Tapping one's own entry opens the own-profile screen; other users open the detail
        // screen, which also receives the distance.
        if (userBaseInfo.getUserid().equals(ApplicationBase.userLoginInfo.getUserid())) {
            Intent itent = new Intent(getActivity().getApplicationContext(), MyInfoActivity.class);
            itent.putExtra("userid", userBaseInfo.getUserid());
            itent.putExtra("userInfo", userBaseInfo);
            startActivity(itent);
        } else {
            Intent itent = new Intent(getActivity().getApplicationContext(), UserInfoDetailActivity.class);
            itent.putExtra("distance",userBaseInfo.getDistance());
            itent.putExtra("userid", userBaseInfo.getUserid());
            itent.putExtra("userInfo", userBaseInfo);
            startActivity(itent);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void dobeforeAscTask(int taskID, Map<String, Object> param) {
    }

    @Override
    public void doInAscTask(int taskID, Map<String, Object> param) {

    }

    /**
     * Nearby branch: an empty result sets the failure flag. A non-empty result stores the refresh
     * time and parses the users and timestamp. At offset 0 a non-empty page replaces the list and
     * is saved, so an empty first page keeps the cached rows; later pages are appended. Either
     * outcome ends the refresh and restores pull-from-start mode. Ad branch: an empty id removes
     * the ad header; otherwise the header is shown when the id differs from the saved one and the
     * URL is non-empty.
     */
    @Override
    public void doAfterAscTask(int taskID, Map<String, Object> map) {
        if (taskID == ASYNCTASK_TYPE_GET_NEARBY_USERINFO_STRING) {
            isLoadingData = false;
            String sResult = (String) map.get("resultStr");
            if (!StringUtil.stringEmpty(sResult)) {
                AppData.set_isNearby(ApplicationBase.userLoginInfo.getUserid() + "_time_isNearby", System.currentTimeMillis() + "");
                ParseServerInfo parseNearbyUserInfo = new ParseServerInfo();
                ArrayList<UserBaseInfo> tempData = parseNearbyUserInfo.parseNearbyUsers(sResult);
                timestamp = parseNearbyUserInfo.ParseNearbyTimestamp(sResult);
                if (offset == 0) {
                    if (tempData != null && tempData.size() > 0) {
                        if (listNear.size() > 0) {
                            listNear.clear();
                        }
                        listNear.addAll(tempData);
                        addDataToDB(tempData);
                    }
                } else {
                    if (tempData != null) {
                        Iterator<UserBaseInfo> iterable = tempData.iterator();
                        while (iterable.hasNext()) {
                            listNear.addLast(iterable.next());
                        }
                    }
                }
                // Advances even if the page was empty, so 0 becomes 20 either way.
                offset = offset + 20;
                nlAdapter.notifyDataSetChanged();
                // The static list flag gets 2 after a non-empty result and 1 after an empty one.
                PullToRefreshListView.suc = 2;
                if (BoySearchingActivity.inMatch) {
                    // 匹配中时不重置匹配弹框
                } else {
                    nearByUserHeadView.resetMactchNumber(sHelp.getIntValue("nowMatchingUserNumber", 0), sHelp.getStringValue("match_title"), sHelp.getStringValue("match_desc"));
                }
            } else {
                PullToRefreshListView.suc = 1;
            }
            // Runs for both outcomes, so the spinner always stops.
            setListViewLastUpdateTime();
            getListView().onRefreshComplete();
            getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (taskID == ASYNCTASK_TYPE_GET_AD_INFO) {
            adInfo = (AdInfo) map.get("adInfo");
            if (!StringUtil.stringEmpty(adInfo.getAid())) {
                if (!(sHelp.getStringValue("nearby_ad_id")).equals(adInfo.getAid())) {
                    if (!StringUtil.stringEmpty(adInfo.getUrl())) {
                        initData();
                        loadWebView(adInfo.getUrl());
                    }
                }
            } else {
                mListView.removeHeaderView(headerView);
                nlAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setListViewLastUpdateTime() {
        String label = formatDateTime(System.currentTimeMillis());
        // The label is set as month-day hour:minute from formatDateTime.
        getListView().getLoadingLayoutProxy().setLastUpdatedLabel(label);

    }

    @Override
    public void doWhenCancelAscTask(int taskID, Map<String, Object> param) {

    }

    @Override
    public void doUIAction(int icallBackId, @SuppressWarnings("rawtypes") Map param) {
        if (icallBackId == UI_CALLBACK_GOTO_MATCH) {
            Intent intent = new Intent(getActivity().getApplicationContext(), BoySearchingActivity.class);
            // Needed because the intent is started from the application context rather than an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Loads the URL, then enables JavaScript and file access, disables zoom, and picks the cache
     * mode from the network check. Load errors swap in an empty page, and link taps are handed to
     * logicProcessUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings({ "deprecation" })
    public void loadWebView(String adInfoURL) {
        webView_ad.loadUrl(adInfoURL);
        webView_ad.setFocusable(true);
        WebSettings setting = webView_ad.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setSupportZoom(false);
        // Online, the platform's normal caching applies; offline, cached content is used first.
        if (NetState.CheckNetConnection()) {
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 使用缓存
        }
        setting.setAllowFileAccess(true);
        setting.setAppCacheEnabled(true);

        webView_ad.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (webView_ad != null) {
                    webView_ad.loadData("<html><head><body></body></head></html>", "text/html", "utf-8");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 先判断是否需要做相应的逻辑
                if (logicProcessUrl(url)) {
                    return true;
                }
                if (webView_ad != null) {
                    webView_ad.loadUrl(url);
                    webView_ad.requestFocus();
                } else
                {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Passes the tapped URL to ParseJsonData with the activity; returning true tells the WebView
     * not to load the URL itself.
     */
    private boolean logicProcessUrl(String url) {
        ParseJsonData.parseWebViewTag(url, getActivity());
        return true;
    }

    /**
     * 时间格式化。
     *
     * @param timeMillis
     * @return
     */
    private String formatDateTime(long timeMillis) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        // A time of 0 yields an empty label instead of a date from the epoch.
        return (0 == timeMillis ? "" : mDateFormat.format(new Date(timeMillis)));
    }

    /**
     * Undoes playAudio: stops the sound, drops the proximity wake lock and its listener,
     * unregisters the headset receiver and clears the adapter's playing flag. It runs on hide, on
     * view destruction and on message code 25.
     */
    public void stopPlayAudio() {
        manager.stopSoundByInternal();
        manager.setPlayModel(true);
        MyWakeLockManager.getInstance().releaseProximityWakeLock();
        MyWakeLockManager.getInstance().setDistanceListener(null);
        ((BaseFragmentActivity) getActivity()).unRegisterHearset();

        nlAdapter.isplay = false;
        nlAdapter.notifyDataSetChanged();
    }

    /**
     * Starts with the speaker off, then lets the proximity listener switch: near keeps the speaker
     * off, and far turns it on unless a headset is plugged in.
     */
    public void playAudio(String auioUrl) {
        manager.setPlayModel(true);
        manager.m_messageSoundListener = soundCallBack;
        manager.playSoundByInternal(auioUrl);
        MyWakeLockManager.getInstance().setDistanceListener(new MyWakeLockManager.DistanceListener() {

            @Override
            public void onNear() {
                setSpeakOn(false);
            }

            @Override
            public void onFar() {
                if (!MyRingAudio.instance().checkHeadset()) {
                    setSpeakOn(true);
                } else {
                    setSpeakOn(false);
                }

            }

        });
        setSpeakOn(false);
        MyWakeLockManager.getInstance().acquireProximityWakeLock();
        ((BaseFragmentActivity) getActivity()).registerHeadsetPlugReceiver();
        checkSHowPlayToast();
    }

    /**
     * Builds the local path as FileManager.AUDIO_PATH plus "/" plus the name from MediaManager. A
     * URL not starting with "http" posts that path at once with the resolved-path code; otherwise
     * FileDownloader saves to that path and reports to the given handler.
     */
    public void DownMusic(String url, final Handler m_handler) {
        final String fileName = MediaManager.getFileNameNotExt(url);
        final String UserImagePath = FileManager.AUDIO_PATH + "/" + fileName;
        String httpMark = "http";
        if (!url.startsWith(httpMark)) {
            Message msg = Message.obtain();
            msg.what = 2023;
            msg.obj = UserImagePath;
            m_handler.sendMessage(msg);
        } else {
            FileDownloader fd = new FileDownloader(url, m_handler);
            fd.setDownFileUrl(url);
            fd.setSavePath(UserImagePath);
            fd.downFile();
        }
    }

    /**
     * Reloads from the top, scrolls the list up and redraws the matching header; updateListView
     * below does the same without the header.
     */
    public void updateValue() {
        offset = 0;
        getServerNearbyUserInfo();
        mListView.setSelectionFromTop(0, 0);
        if (BoySearchingActivity.inMatch) {
            nearByUserHeadView.switchToMatchingUI();
        } else {
            nearByUserHeadView.resetMactchNumber(sHelp.getIntValue("nowMatchingUserNumber", 0), sHelp.getStringValue("match_title"), sHelp.getStringValue("match_desc"));
        }
    }

    public void updateListView() {
        offset = 0;
        getServerNearbyUserInfo();
        mListView.setSelectionFromTop(0, 0);
    }

    /**
     * Registered on the activity and removed in onDestroyView.
     */
    private void registBroadCast() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("yueliao.weiling.nearby.match.statu.change");

        myBroadcastReceiver = new MyBroadcastReceiver();

        getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * Reads the static match flag when the broadcast arrives, switching the header to matching
     * mode or back to the saved counts and texts.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("yueliao.weiling.nearby.match.statu.change".equals(intent.getAction())) {
                if (BoySearchingActivity.inMatch) {
                    nearByUserHeadView.switchToMatchingUI();
                } else {
                    nearByUserHeadView.resetMactchNumber(sHelp.getIntValue("nowMatchingUserNumber", 0), sHelp.getStringValue("match_title"), sHelp.getStringValue("match_desc"));
                }
            }
        }
    }
}
