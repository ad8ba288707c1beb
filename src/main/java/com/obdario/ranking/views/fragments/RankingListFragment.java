/*
 * Shows one ranking list for the type in mRankingTypeName. On its first showing it fills the list
 * from the JSON cached under that type. It then asks the server for rows starting at offset 0. A
 * reply for offset 0 replaces the rows and rewrites the cache, while later pages are appended, and
 * pull-down and pull-up decide which of the two the next reply does. A row's voice signature can
 * be played in place: the adapter holds the playing row, and only the visible rows whose play
 * state changed are rebound. Playback is tied to a proximity wake lock and a headset receiver,
 * which every stop path releases.
 */
package com.obdario.ranking.views.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obdario.common.Globals;
import com.obdario.common.asynctask.SimpleAsyncTask;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.AudioPlayUtil;
import com.obdario.common.util.CommonUtils;
import com.obdario.common.util.ImageUtils;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.CommonAdapter;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshListView;
import com.obdario.control.init.ActivityJumper;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyRingAudio;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.ranking.asynctask.RequestRankingUserListTask;
import com.obdario.ranking.entity.RankingUser;
import com.obdario.view.BaseFragmentActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import yueliao.weiling.R;

public class RankingListFragment extends BaseRankingListFragment {
    private static final String TAG = "RankingListFragment";
    /**
     * Page size sent as the limit with every request.
     */
    private static final int LIMIT = 20;
    private RankingListAdapter mAdapter;
    /**
     * Pull mode applied each time the fragment becomes visible; it stays DISABLED until the first
     * response finishes, whether it succeeded or failed, and is then BOTH for good.
     */
    private PullToRefreshBase.Mode mMode = PullToRefreshBase.Mode.DISABLED;
    /**
     * Count of rows loaded so far, sent as the request offset: reset to 0 by pull-down or a forced
     * reload and advanced by each successful page, e.g. two pages of 20 give 40.
     */
    private int mOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new RankingListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter is built once in onCreate, so a recreated view is attached to the same
        // adapter and its rows.
        getListView().setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onRealVisible(boolean firstVisibleToUser, boolean visibleToUser) {
        if (visibleToUser) {
            PullToRefreshListView ptrListView = getListView();

            if (ptrListView != null) {
                // BOTH means a response has already arrived, so any refresh indicator still shown
                // is ended before the mode is reapplied.
                if (mMode == PullToRefreshBase.Mode.BOTH) {
                    ptrListView.onRefreshComplete();
                }
                ptrListView.setMode(mMode);
            }

            // The flag is cleared after reloading, so one raised flag causes only one reload (on
            // the first showing the load below is that reload).
            if (ApplicationBase.isRefaulRankList) {
                // On the first showing the load at the end of this method already runs, so
                // reloading here as well would send two requests.
                if (!firstVisibleToUser) {
                    mOffset = 0;
                    initRankingUserList();
                }
                ApplicationBase.isRefaulRankList = false;
            }
        } else {
            // Leaving the page stops any voice playback so it does not go on behind another page.
            stopAudio();
        }

        // The first showing always loads, whether or not the page is currently visible.
        if (firstVisibleToUser) {
            initRankingUserList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases the proximity listener and wake lock and the headset receiver, then stops the
     * player. It clears the playing row and rebinds the row that was playing so that its play icon
     * comes back; with -1 nothing is rebound.
     */
    private void stopAudio() {
        MyWakeLockManager.getInstance().setDistanceListener(null);
        MyWakeLockManager.getInstance().releaseProximityWakeLock();
        ((BaseFragmentActivity) getActivity()).unRegisterHearset();

        AudioPlayUtil.getInstance().stop();
        int playPos = mAdapter.getPlayingPosition();
        mAdapter.setPlayingPosition(-1);
        refreshAudioSignLayout(playPos);
    }

    private void initRankingUserList() {
        // One cache entry per ranking type, under the same key the callback writes after a fresh
        // first page.
        String rankListKey = "ranklist_" + mRankingTypeName;
        String rankListData = AppData.getStringData(rankListKey, "");
        List<RankingUser> rankingUserList = null;
        boolean hasCache = false;

        // 先显示缓存的数据
        if (!"".equals(rankListData)) {
            rankingUserList = Globals.gson.fromJson(rankListData, new TypeToken<List<RankingUser>>() {
            }.getType());
            // A null or empty cached list counts as no cache, and the adapter keeps whatever it
            // had.
            if (rankingUserList != null && !rankingUserList.isEmpty()) {
                hasCache = true;
            }
        }
        if (hasCache) {
            mAdapter.setData(rankingUserList);
            mAdapter.notifyDataSetChanged();
        }

        // 再刷新最新的数据
        PullToRefreshListView ptrListView = getListView();
        // No request is sent while the list view does not exist.
        if (ptrListView != null) {
            ptrListView.setRefreshing(false);
            executeRequestRankingUserListTask();
        }
    }

    private void executeRequestRankingUserListTask() {
        RequestRankingUserListTask rankingUserListTask = new RequestRankingUserListTask();
        rankingUserListTask.setCallBack(rankingListTaskCallback);
        // All three values go as strings: type name, offset and limit, e.g. after one page of 20
        // the next pull-up sends "20" and "20".
        rankingUserListTask.execute(mRankingTypeName, "" + mOffset, "" + LIMIT);
    }

    /**
     * Handles every page response. Success is read from the errno field of the JSON, and the
     * parsed rows either replace or extend the adapter depending on mOffset.
     */
    private SimpleAsyncTask.SimpleAsyncTaskCallBack rankingListTaskCallback = new SimpleAsyncTask.SimpleAsyncTaskCallBack<Void, JSONObject>() {
        @Override
        protected void onFinished(JSONObject result) {
            try {
                int errno = -1;

                // errno is assigned inside the condition; a null result, or an errno that is
                // missing (read as -1) or non-zero, shows the failure toast.
                if (result != null && (errno = result.optInt("errno", -1)) == 0) {
                    String data = result.optString("data");
                    List<RankingUser> rankingUserList = Globals.gson.fromJson(data, new TypeToken<List<RankingUser>>() {
                    }.getType());

                    // A data field that parses to null leaves both the rows and mOffset unchanged.
                    if (rankingUserList != null) {
                        // Offset 0 means a fresh first page, so it replaces the rows and is the
                        // only page written to the cache; later pages are appended and never
                        // cached.
                        if (mOffset == 0) {
                            mAdapter.setData(rankingUserList);

                            String rankListKey = "ranklist_" + mRankingTypeName;
                            AppData.setStringData(rankListKey, data);
                        } else {
                            mAdapter.addData(rankingUserList);
                        }
                        mAdapter.notifyDataSetChanged();
                        // An empty page leaves mOffset unchanged, so the next pull-up asks for the
                        // same offset again.
                        mOffset += rankingUserList.size();
                    }
                } else {
                    showShortToast(R.string.loading_failed);
                }
            } finally {
                // This runs after success and failure alike, so the indicator is always cleared
                // and both pull directions are unlocked even when the load failed.
                PullToRefreshListView ptrListView = getListView();
                if (ptrListView != null) {
                    ptrListView.onRefreshComplete();
                    ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // Stored so onRealVisible reapplies BOTH when the page is shown again.
                mMode = PullToRefreshBase.Mode.BOTH;
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        AppLogs.PrintLog(TAG, mRankingTypeName + ": onPullDownToRefresh");

        // Offset 0 makes the callback replace the rows and refresh the cache instead of appending.
        mOffset = 0;
        executeRequestRankingUserListTask();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        AppLogs.PrintLog(TAG, mRankingTypeName + ": onPullUpToRefresh");

        // Keeps the current mOffset, so the reply is appended after the rows already shown.
        executeRequestRankingUserListTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Same release steps as stopAudio, except that no row is rebound because the view is
        // already gone.
        MyWakeLockManager.getInstance().setDistanceListener(null);
        MyWakeLockManager.getInstance().releaseProximityWakeLock();
        ((BaseFragmentActivity) getActivity()).unRegisterHearset();
        AudioPlayUtil.getInstance().stop();
        mAdapter.setPlayingPosition(-1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Adapter adapter = parent.getAdapter();
        Object item = adapter.getItem(position);
        // Only RankingUser items open details, and playback is stopped before leaving the page.
        if (item != null && item instanceof RankingUser) {
            stopAudio();
            RankingUser rankingUser = (RankingUser) item;
            // Copies the row's fields into the UserBaseInfo passed along with the user id; the
            // row's duration becomes signsoundtime.
            UserBaseInfo userBaseInfo = new UserBaseInfo();
            userBaseInfo.setUserid(rankingUser.getUserid());
            userBaseInfo.setAge(rankingUser.getAge());
            userBaseInfo.setAvatar(rankingUser.getAvatar());
            userBaseInfo.setGender(rankingUser.getGender());
            userBaseInfo.setNickname(rankingUser.getNickname());
            userBaseInfo.setSignsound(rankingUser.getSignsound());
            userBaseInfo.setSignsoundtime(rankingUser.getDuration());
            userBaseInfo.setSigntext(rankingUser.getSigntext());
            ActivityJumper.jumpToUserDetailsActivity(this.getActivity(), rankingUser.getUserid(), userBaseInfo);
        }
    }

    /**
     * Only the voice-signature area is handled. Tapping the row that is already playing stops it;
     * tapping any other row switches playback to that row.
     */
    public void onViewInItemCLicked(int position, View view, final RankingUser data) {
        if (R.id.audioSignLayout == view.getId()) {
            if (mAdapter.getPlayingPosition() == position) {
                stopAudio();
            } else {
                checkSHowPlayToast();
                // When near, the speaker is turned off; when far, it is turned on unless a headset
                // is connected.
                MyWakeLockManager.getInstance().setDistanceListener(new MyWakeLockManager.DistanceListener() {

                    @Override
                    public void onNear() {
                        ((BaseFragmentActivity) getActivity()).setSpeakOn(false);
                    }

                    @Override
                    public void onFar() {
                        // Headset state is checked on each far event, not once when playback
                        // starts.
                        if (!MyRingAudio.instance().checkHeadset()) {
                            ((BaseFragmentActivity) getActivity()).setSpeakOn(true);
                        } else {
                            //耳机打开状态
                            ((BaseFragmentActivity) getActivity()).setSpeakOn(false);
                        }
                    }
                });
                // 启动距离感应监听器
                MyWakeLockManager.getInstance().acquireProximityWakeLock();
                ((BaseFragmentActivity) getActivity()).registerHeadsetPlugReceiver();

                //播放语音
                AudioPlayUtil.getInstance().play(data.getSignsound(), new AudioPlayUtil.OnAudioPlayListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onDownloading() {
                    }

                    @Override
                    public void onPlaying() {
                    }

                    @Override
                    public void onError(int runtime) {
                        // Errors and normal completion both go through stopAudio, so the release
                        // steps and the row's icon reset happen either way.
                        stopAudio();
                    }

                    @Override
                    public void onFinish() {
                        stopAudio();
                    }
                });

                // Rebinds the previously playing row and the new one; an old value of -1 is
                // skipped when rows are rebound.
                int oldPos = mAdapter.getPlayingPosition();
                mAdapter.setPlayingPosition(position);
                refreshAudioSignLayout(oldPos, position);
            }
        }
    }

    /**
     * Takes adapter data indices and rebinds, on the UI thread, only the visible children that
     * match one of them. It passes each existing child to getView as convertView, which updates it
     * in place without notifyDataSetChanged.
     */
    private void refreshAudioSignLayout(final int... positionArray) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PullToRefreshListView ptrListView = getListView();
                if (ptrListView != null) {
                    ListView listView = ptrListView.getRefreshableView();

                    final int firstVisiblePosition = listView.getFirstVisiblePosition();
                    final int lastVisiblePosition = listView.getLastVisiblePosition();
                    for (int pos = firstVisiblePosition; pos <= lastVisiblePosition; pos++) {
                        for (int i = 0; i < positionArray.length; i++) {
                            int visId = positionArray[i];
                            // Negative indices, such as -1 for no playing row, are skipped.
                            if (visId >= 0) {
                                // Header rows shift list positions; e.g. with one header, data
                                // index 3 is list position 4, and if the first visible position is
                                // 2 the child index is 2.
                                visId += listView.getHeaderViewsCount();
                                if (visId >= 0) {
                                    if (visId == pos) {
                                        View convertView = listView.getChildAt(pos - firstVisiblePosition);
                                        // Header views are subtracted again so getView receives
                                        // the data index.
                                        mAdapter.getView(pos - listView.getHeaderViewsCount(), convertView, listView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds each RankingUser to the listed child views through setViewValue and holds the index of
     * the row whose voice signature is playing.
     */
    class RankingListAdapter extends CommonAdapter<RankingUser> {

        /**
         * Crown images exist only for data indices 0 to 2.
         */
        private final SparseIntArray mCrownResMap = new SparseIntArray();
        private Map<String, String> medal = null;

        /**
         * The three top entries share one orange background; any other index falls back to the
         * grey default in setViewValue.
         */
        private final SparseIntArray mOrderTextBackgroundResMap = new SparseIntArray();

        private int mPlayingPosition;

        public RankingListAdapter(Context context) {
            super(context, R.layout.ranking_list_item, new int[]{
                    R.id.imageView,
                    R.id.crownImageView,
                    R.id.orderTextView,
                    R.id.nameTextView,
                    R.id.genderTextView,
                    R.id.audioSignTextView,
                    R.id.giftPointsTextView,
                    R.id.audioSignLayout,
                    R.id.playImageView,
                    R.id.playingImageView,
                    R.id.user_vip,
                    R.id.medal_img,
                    R.id.yourself_photo_point,
                    R.id.signTextView});

            mCrownResMap.append(0, R.drawable.ms_rankings_crown_one);
            mCrownResMap.append(1, R.drawable.ms_rankings_crown_two);
            mCrownResMap.append(2, R.drawable.ms_rankings_crown_three);

            mOrderTextBackgroundResMap.append(0, R.drawable.ms_rankings_order_orange_bj);
            mOrderTextBackgroundResMap.append(1, R.drawable.ms_rankings_order_orange_bj);
            mOrderTextBackgroundResMap.append(2, R.drawable.ms_rankings_order_orange_bj);

            mPlayingPosition = -1;
            ParseServerInfo parseServerInfo = new ParseServerInfo();
            // Maps a medal id to the image URL displayed for that medal.
            medal = parseServerInfo.parseMedialMap();
        }

        @Override
        protected void setViewValue(final int position, final View v, final RankingUser data) {
            switch (v.getId()) {
                case R.id.yourself_photo_point:
                    ImageView photo_imageView = (ImageView) v;
                    // Only "1" shows the verified badge; every other value hides it.
                    if (data.getAvatar_verify().equals("0")) {
                        photo_imageView.setVisibility(View.GONE);
                    } else if (data.getAvatar_verify().equals("1")) {
                        photo_imageView.setVisibility(View.VISIBLE);
                        photo_imageView.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
                    } else {
                        photo_imageView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.medal_img:
                    ImageView medal_img = (ImageView) v;
                    boolean isMedalEn = medal != null && medal.size() > 0;
                    // Only the user's first medal id is displayed, and only when the medal map has
                    // entries.
                    if (isMedalEn && (null != data.getMedal_id() && data.getMedal_id().size() > 0)) {
                        String medalUrl = medal.get(data.getMedal_id().get(0));
                        medal_img.setVisibility(View.VISIBLE);
                        Globals.imageLoader.displayImage(medalUrl, medal_img);
                    } else {
                        medal_img.setVisibility(View.GONE);
                        // The image is cleared as well so a reused row does not keep the previous
                        // user's medal.
                        medal_img.setImageBitmap(null);
                    }
                    break;
                case R.id.user_vip:
                    // 会员标识显示vip_level
                    ImageView vip_image = (ImageView) v;
                    // The VIP badge shows for any non-empty level other than "0".
                    if (StringUtil.stringEmpty(data.getVip_level()) == false && !data.getVip_level().equals("0")) {
                        vip_image.setVisibility(View.VISIBLE);
                        CommonUtils.loadVipImage(mContext, vip_image, data.getVip_level());
                    } else {
                        vip_image.setImageBitmap(null);
                        vip_image.setVisibility(View.GONE);
                    }
                    break;
                case R.id.imageView:
                    // 头像
                    Globals.imageLoader.displayImage(data.getAvatar(), (ImageView) v);
                    break;

                case R.id.crownImageView:
                    ImageView imageView = (ImageView) v;
                    // SparseIntArray returns 0 for a missing key, so from index 3 on the crown is
                    // hidden.
                    int resId = mCrownResMap.get(position);
                    imageView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
                    imageView.setImageResource(resId);

                    break;
                case R.id.orderTextView:
                    final int num = position + 1;
                    // Only the first ten rows show a number, e.g. index 9 shows "10" and index 10
                    // hides the view.
                    if (num <= 10 && num >= 1) {
                        v.setVisibility(View.VISIBLE);
                        int defRes = R.drawable.ms_rankings_order_grey_bj;
                        int resid = mOrderTextBackgroundResMap.get(position, defRes);
                        Bitmap bitmap_bj = ImageUtils.convertDrawableToBitmap(mContext.getResources().getDrawable(resid), 0, 0);
                        // The rounded shape is drawn at the background bitmap's width and height
                        // before the two bitmaps are fused into the row's background.
                        Bitmap bitmap_fuison = ImageUtils.convertDrawableToBitmap(mContext.getResources().getDrawable(R.drawable.shape_bottom_right_round_rect), bitmap_bj.getWidth(), bitmap_bj.getHeight());
                        Bitmap bitmap = ImageUtils.createFusionBitmap(bitmap_bj, bitmap_fuison);
                        v.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
                        simpleSetTextView((TextView) v, position + 1 + "");
                    } else {
                        v.setVisibility(View.GONE);
                    }
                    break;
                case R.id.nameTextView:
                    final TextView nameTextView = (TextView) v;
                    simpleSetTextView(nameTextView, data.getNickname());
                    String vipLevel = data.getVip_level();
                    // Names of VIP users are red and all others black, using the same rule as the
                    // VIP badge.
                    if (TextUtils.isEmpty(vipLevel) || "0".equals(vipLevel)) {
                        nameTextView.setTextColor(Color.BLACK);
                    } else {
                        nameTextView.setTextColor(Color.RED);
                    }
                    break;
                case R.id.genderTextView:
                    // Any gender other than "1", including a missing value, gets the female icon.
                    final int genderResId = "1".equals(data.getGender())
                            ? R.drawable.ms_male_icon_small : R.drawable.ms_female_icon_small;
                    v.setBackgroundResource(genderResId);
                    simpleSetTextView((TextView) v, data.getAge());
                    break;
                case R.id.audioSignLayout:
                    String duration = data.getDuration();
                    if (StringUtil.stringEmpty(duration)) {
                        duration = "0";
                    }
                    // An empty duration counts as 0. A zero duration hides the area and removes
                    // the click listener so that a reused view does not keep another row's
                    // handler.
                    boolean haveAudioSign = Integer.parseInt(duration) != 0;
                    v.setVisibility(haveAudioSign ? View.VISIBLE : View.GONE);
                    v.setOnClickListener(haveAudioSign ? new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onViewInItemCLicked(position, v, data);
                        }
                    } : null);

                    String sst = data.getDuration();
                    if (StringUtil.stringEmpty(sst)) {
                        sst = "0";
                    }
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    // Durations shorter than three characters, e.g. "59", use the normal width;
                    // "120" uses the expanded width.
                    params.width = (sst.length() < 3) ? mContext.getResources().getDimensionPixelSize(R.dimen.list_view_sound_sign_layout_width) : mContext.getResources().getDimensionPixelSize(R.dimen.list_view_sound_sign_layout_expand_width);
                    v.setLayoutParams(params);

                    break;
                case R.id.playImageView:
                    // The play icon and the playing animation are always shown opposite to each
                    // other for the same row.
                    v.setVisibility(mPlayingPosition == position ? View.INVISIBLE : View.VISIBLE);
                    break;
                case R.id.playingImageView:
                    boolean playing = mPlayingPosition == position;
                    v.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);

                    // The background is used as an AnimationDrawable; it is stopped on every
                    // non-playing row so reused views do not keep animating.
                    AnimationDrawable anim = (AnimationDrawable) v.getBackground();
                    if (playing) {
                        anim.start();
                    } else {
                        anim.stop();
                    }

                    break;
                case R.id.audioSignTextView:
                    simpleSetTextView((TextView) v, mContext.getString(R.string.format_audio_sign_text, data.getDuration()));
                    break;

                case R.id.giftPointsTextView:
                    simpleSetTextView((TextView) v, data.getDescription());
                    break;
                case R.id.signTextView:
                    simpleSetTextView((TextView) v, data.getSigntext());

                    break;
                default:
                    break;
            }
        }

        /**
         * Does not redraw anything itself; callers follow it with refreshAudioSignLayout.
         */
        public void setPlayingPosition(int playingPosition) {
            mPlayingPosition = playingPosition;
        }

        public int getPlayingPosition() {
            return mPlayingPosition;
        }
    }
}
