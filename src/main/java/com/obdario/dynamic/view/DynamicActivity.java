/*
 * Shows a feed of blog posts in two tabs, "hot" and "new", fetched page by page through async
 * tasks whose results come back to doAfterAscTask under the task ids declared here. The static
 * lists blogList and newBlogList back the two adapters. newBlogList also holds posts created on
 * this device, rebuilt from the local task tables by getNoUpLoadBlog and placed ahead of the
 * server entries. A broadcast receiver updates those entries when an upload succeeds or fails,
 * refetches a post after a gift is sent, and redraws the feed when post info changes. Adapter
 * callbacks open the gift, share, comment, delete, retry and profile flows, recording the tapped
 * entry in fields that later handlers read.
 */
package com.obdario.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.obdario.chat.activity.GiftShopActivity;
import com.obdario.common.Globals;
import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshBase;
import com.obdario.common.view.pulltorefresh.library.PullToRefreshListView;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyToastUtil;
import com.obdario.dynamic.adapter.BlogListAdapter;
import com.obdario.dynamic.asynctask.DeleteBlogAsynctask;
import com.obdario.dynamic.asynctask.GetBlogListAsynctask;
import com.obdario.dynamic.asynctask.GetBlogPermAsynctask;
import com.obdario.dynamic.biz.BlogListBiz;
import com.obdario.dynamic.dao.TaskBlogDao;
import com.obdario.dynamic.dao.TaskDao;
import com.obdario.dynamic.entity.BlogEntity;
import com.obdario.dynamic.entity.BlogImageEntity;
import com.obdario.dynamic.entity.PermEntity;
import com.obdario.dynamic.entity.TaskEntity;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.NetState;
import com.obdario.model.net.json.OperateJson;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.view.BaseActivity;
import com.obdario.view.activity.SetHelpActivity;
import com.weihua.tools.SharePreferenceHelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yueliao.weiling.R;

public class DynamicActivity extends BaseActivity implements IAscTaskCallBack {
    /**
     * Start index of the next page. It is reset to 0 on a tab switch, a pull-down refresh or a
     * filter change, and grows by 20 after each non-empty list response: the first page is asked
     * at 0 and the next at 20.
     */
    private int offset = 0;
    private int limit = 20;
    /**
     * Filter sent with each list request; the filter menu sets it to "2", "1" or "0".
     */
    private String gender = "0";
    private String userid = "";
    /**
     * Either "hot" or "new". It picks which list and adapter a result or detail update touches,
     * and it must equal the type echoed in a list result or that result is ignored.
     */
    private String type = "hot";
    private String lastReqTime = "";
    private BlogListAdapter blogAdapter = null;
    private BlogListAdapter newBlogAdapter = null;
    private PermEntity permEntity = null;
    /**
     * Scratch list that getNoUpLoadBlog refills with locally built posts before copying them into
     * newBlogList.
     */
    private List<BlogEntity> blogFailList = new ArrayList<>();
    /**
     * Static, so the list outlives this activity; getBlogCache replaces the reference in onCreate
     * and the hot adapter is built over it.
     */
    public static List<BlogEntity> blogList = new ArrayList<>();
    /**
     * Backs the new tab: local pending or failed posts first, then server pages.
     */
    public static List<BlogEntity> newBlogList = new ArrayList<>();

    Button leftButton;
    private ListView mListView;
    private PullToRefreshListView plv_blog_list;
    public static final int ASYNCTASK_TYPE_GET_BLOG_LIST_STRING = 0;
    public static final int ASYNCTASK_TYPE_GET_BLOG_PERM_STRING = 1;
    public static final int ASYNCTASK_TYPE_DELETE_BLOG_STRING = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: getBlogCache must run before init because init hands the current
        // blogList reference to the adapter, and the pending posts are added to newBlogList only
        // after the first request is started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_layout);
        setHeadHeight();
        getBlogCache();
        getSendBlogAccess();
        init();
        getBlogListAsynctask();
        registerBoardCast();

        getNoUpLoadBlog();
    }


    /**
     * Listens for the upload, gift and info-update actions handled by broadcastReceiver; the
     * receiver is removed in finish.
     */
    private void registerBoardCast() {
        IntentFilter intfilter = new IntentFilter();
        intfilter.addAction("yueliao.weiling.seng.blog.gift.action");
        intfilter.addAction("yueliao.weiling.update.blog.info.action");
        intfilter.addAction("yueliao.weiling.sendblog.action");
        intfilter.addAction("yueliao.weiling.sendblog.success.action");
        intfilter.addAction("yueliao.weiling.sendblog.fail.action");
        // The overload that takes a flag exists from API 33; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, intfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intfilter);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refetches the post last chosen through callback 101, whose entity and index were
            // stored in blogEntity and position; position stays -1 until then.
            if (intent.getAction().equals("yueliao.weiling.seng.blog.gift.action")) {
                if (position != -1 && blogEntity != null) {
                    getDetailData(blogEntity.getId(), position);
                }
            } else if (intent.getAction().equals("yueliao.weiling.sendblog.action")) {
                noticeUpdateNewBlog();
            } else if (intent.getAction().equals("yueliao.weiling.sendblog.fail.action")) {
                // A failed upload is reported by its local id under "blogid"; the matching entry
                // is set to state 2 so the adapter redraws it as failed, and the loop stops at the
                // first match.
                String taskId = intent.getStringExtra("blogid");
                AppLogs.PrintAiliaoLog("=====失败taskId=====" + taskId);
                if (StringUtil.stringNotEmpty(taskId) && newBlogList != null) {
                    for (int i = 0; i < newBlogList.size(); i++) {
                        BlogEntity entity = newBlogList.get(i);
                        AppLogs.PrintAiliaoLog("=====失败 entity.getId()=====" + entity.getId());
                        if (entity != null && entity.getId().equals(taskId)) {
                            entity.setIsUploadSuccess(2);
                            newBlogList.set(i, entity);
                            if (newBlogAdapter != null) {
                                newBlogAdapter.setEntity(i, entity);
                                newBlogAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                    }
                }
            } else if (intent.getAction().equals("yueliao.weiling.sendblog.success.action")) {
                // A finished upload reports its local id under "taskId". With o_index 1 the
                // pending entry is just removed; with any other value, including a missing extra
                // which reads as 0, it is replaced at the same index by the server entity sent as
                // "blogEntity".
                String taskId = intent.getStringExtra("taskId");
                if (StringUtil.stringNotEmpty(taskId)) {
                    int o_index = intent.getIntExtra("o_index", 0);
                    if (o_index==1) {
                        for (int i = 0; i < newBlogList.size(); i++) {
                            BlogEntity entity = newBlogList.get(i);
                            if (entity != null && entity.getId().equals(taskId)) {
                                newBlogList.remove(i);
                                break;
                            }
                        }
                        if (newBlogAdapter != null) {
                            newBlogAdapter.notifyDataSetChanged();
                        }
                    } else {
                        BlogEntity blogEntity = (BlogEntity) intent.getSerializableExtra("blogEntity");
                        for (int i = 0; i < newBlogList.size(); i++) {
                            if (newBlogList.get(i).getId().equals(taskId)) {
                                newBlogList.set(i, blogEntity);
                                if (newBlogAdapter != null) {
                                    newBlogAdapter.setEntity(i, blogEntity);
                                }
                                break;
                            }
                        }
                        if (newBlogAdapter != null) {
                            newBlogAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (intent.getAction().equals("yueliao.weiling.update.blog.info.action")) {
                // Only the adapter of the shown tab is redrawn; neither list is reloaded from the
                // server.
                if (type.equals("hot")) {
                    if (blogAdapter != null) {
                        blogAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (newBlogAdapter != null) {
                        newBlogAdapter.notifyDataSetChanged();
                    }
                }
            }


        }
    };

    /**
     * Rebuilds the pending posts and then switches to the new tab; getNewBlog keeps those entries
     * so the first page lands after them.
     */
    public void noticeUpdateNewBlog() {
        getNoUpLoadBlog();
        getNewBlog();
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with registerBoardCast in onCreate.
        unregisterReceiver(broadcastReceiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Assigns a new list to the static field, so any adapter built before this call would still
     * point at the old list.
     */
    private void getBlogCache() {
        blogList = (new BlogListBiz()).getBlogCache();
    }

    /**
     * Arguments are, in order, user id, tab type, gender filter, offset, page size and last
     * request time; the result reaches doAfterAscTask with the type it was asked for.
     */
    private void getBlogListAsynctask() {
        new GetBlogListAsynctask(this).execute(userid, type, gender, String.valueOf(offset), String.valueOf(limit), lastReqTime);
    }

    private void getSendBlogAccess() {
        // The result is stored in AppData under "blogPerm" and parsed into permEntity by
        // doAfterAscTask.
        new GetBlogPermAsynctask(this).execute();
    }

    private void setHeadHeight() {
        setRootViewFitsSystemWindows(false);
        //设置状态栏透明
        getSystemBarTintManager().setStatusBarTintEnabled(false);
        //动态设置占位图高度
        View statusBarTintView = findViewById(R.id.statusBarTintView);
        ViewGroup.LayoutParams params = statusBarTintView.getLayoutParams();
        // The placeholder takes the status bar height when a tinted bar is available and 0
        // otherwise, so content starts below a transparent bar.
        params.height = getSystemBarTintManager().isStatusBarAvailable() ? getStatusBarHeight(this) : 0;
        statusBarTintView.setLayoutParams(params);

    }

    private void init() {
        leftButton = (Button) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(clickListener);
        findViewById(R.id.rightButton).setOnClickListener(clickListener);
        findViewById(R.id.img_blog_title_one).setOnClickListener(clickListener);
        findViewById(R.id.img_blog_title_two).setOnClickListener(clickListener);
        plv_blog_list = (PullToRefreshListView) findViewById(R.id.plv_blog_list);
        mListView = plv_blog_list.getRefreshableView();
        plv_blog_list.setShowIndicator(false);
        plv_blog_list.setOnRefreshListener(listener2);
        // Only pull-down is enabled here; loading more is started by the last-item listener, which
        // switches the mode for the duration of that request.
        plv_blog_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        plv_blog_list.setOnLastItemVisibleListener(onLastItemVisibleListener);
        blogAdapter = new BlogListAdapter(this, blogList, callBack, false);
        mListView.setAdapter(blogAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BlogEntity blogEntity = (BlogEntity) parent.getItemAtPosition(position);
                // Only published entries (state 0) open the detail screen; pending (1) and failed
                // (2) local posts show a toast instead.
                if (blogEntity!=null&&blogEntity.isUploadSuccess==0) {
                    Intent intent = new Intent(DynamicActivity.this, Dynamic_Details_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("entity", blogEntity);
                    intent.putExtra("position", position);
                    intent.putExtra("type", type);
                    DynamicActivity.this.startActivity(intent);
                } else {
                    MyToastUtil.getInstance().showToastOnButtom("动态暂未发布成功");
                }
            }
        });
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
    }

    /**
     * The post id is bound into the dialog callback; the entity itself is read from the blogEntity
     * field set by callback 104.
     */
    private void showDel(final String delid) {
        final CustomizeDialogs customizeDialogs = new CustomizeDialogs(this);
        customizeDialogs.setTitle("温馨提示");
        customizeDialogs.setMessage("确定删除吗？");
        customizeDialogs.setCancelable(true);
        customizeDialogs.setButtonText("确定", "取消", null);
        customizeDialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new DeviceActivatedCallBack(delid));
        customizeDialogs.show();
    }

    /**
     * On confirm, a published post (state 0) is deleted through the server and removed when
     * doAfterAscTask sees the result. A local post is removed at once: its rows go from both task
     * tables for the current user and the entity leaves whichever lists hold it.
     */
    class DeviceActivatedCallBack implements CustomizeDialogs.IDialogsCallBack {

        private final String delid;

        DeviceActivatedCallBack(String delid) {
            this.delid = delid;
        }

        @Override
        public void EventActivated(CustomzieHelp.DialogPick Tab, CustomizeDialogs tdialog, Object param1, Object param2) {
            if (CustomzieHelp.DialogPick.ok.equals(Tab)) {
                if (blogEntity.getIsUploadSuccess() == 0) {
                    deleteBlogAsynctask(delid);
                } else {
                    TaskDao dbDao = TaskDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
                    TaskBlogDao blogDao = TaskBlogDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
                    dbDao.deleteTaskBytype(blogEntity.getId());
                    blogDao.deleteTaskBytype(blogEntity.getId());
                    if (blogList.contains(blogEntity)) {
                        blogList.remove(blogEntity);
                        blogAdapter.notifyDataSetChanged();
                    }
                    if (newBlogList.contains(blogEntity)) {
                        newBlogList.remove(blogEntity);
                        newBlogAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    //删除动态
    private void deleteBlogAsynctask(String blogID) {
        new DeleteBlogAsynctask(this).execute(blogID);
    }

    /**
     * Reaching the last row shows the footer spinner and asks for the page at the current offset;
     * doAfterAscTask sets the mode back to PULL_FROM_START when the result arrives.
     */
    PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            plv_blog_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            plv_blog_list.setRefreshing(true);
            getBlogListAsynctask();
        }
    };

    PullToRefreshBase.OnRefreshListener2<ListView> listener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            offset = 0;
            // On the new tab the list is emptied and the pending posts rebuilt first, so the fresh
            // first page is appended after them.
            if (type != "hot") {
                newBlogList.clear();
                getNoUpLoadBlog();
            }
            getBlogListAsynctask();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.leftButton:
                    showDialog();
                    break;
                case R.id.img_blog_title_one:
                    getHotBlog();
                    break;
                case R.id.img_blog_title_two:
                    getNewBlog();
                    break;
                // Decides with the permission stored from an earlier response and only starts a
                // fresh permission request for next time, since that request is asynchronous. A
                // publish permission of "0" opens the help page at the given url; otherwise the
                // composer opens with tempindex 0.
                case R.id.rightButton:
                    if (!NetState.CheckNetConnection()) {
                        MyToast.SystemToast(DynamicActivity.this, "网络异常，请检查网络", 1);
                        break;
                    }
                    BlogListBiz biz = new BlogListBiz();
                    permEntity = biz.parseBlogPerm(AppData.getStringData("blogPerm", ""));
                    getSendBlogAccess();
                    if (permEntity != null && permEntity.getBlog_publish() != null && permEntity.getBlog_publish().getPerm().equals("0")) {
                        Intent intent = new Intent(DynamicActivity.this, SetHelpActivity.class);
                        intent.putExtra("url", permEntity.getBlog_publish().getUrl());
                        DynamicActivity.this.startActivity(intent);
                    } else {
                        Intent i = new Intent(DynamicActivity.this, Dynamic_Multipic_Activity.class);
                        i.putExtra("tempindex", 0);
                        DynamicActivity.this.startActivity(i);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each switch builds a fresh adapter over blogList and reloads the first page; the cached
     * entries stay visible until the response replaces them.
     */
    public void getHotBlog() {
        offset = 0;
        findViewById(R.id.img_blog_title_one).setBackgroundResource(R.drawable.ms_dynamic_menu_bg01);
        findViewById(R.id.img_blog_title_two).setBackgroundResource(0);
        type = "hot";
        blogAdapter = new BlogListAdapter(DynamicActivity.this, blogList, callBack, false);
        mListView.setAdapter(blogAdapter);
        getBlogListAsynctask();
    }

    /**
     * Switches to the new tab without clearing newBlogList: the first page takes the place of the
     * published entries there and follows the pending ones.
     */
    public void getNewBlog() {
        type = "new";
        offset = 0;
        findViewById(R.id.img_blog_title_one).setBackgroundResource(0);
        findViewById(R.id.img_blog_title_two).setBackgroundResource(R.drawable.ms_dynamic_menu_bg02);
        newBlogAdapter = new BlogListAdapter(DynamicActivity.this, newBlogList, callBack, false);
        mListView.setAdapter(newBlogAdapter);
        getBlogListAsynctask();
    }

    public void showDialog() {
        // The menu ids 0, 1 and 2 given here are the ones DeviceMenuCallBack switches on.
        ArrayList<DialogsMenuItemInfo> LongMenuList = new ArrayList<DialogsMenuItemInfo>(4);
        LongMenuList.add(new DialogsMenuItemInfo(0, "只看女生"));
        LongMenuList.add(new DialogsMenuItemInfo(1, "只看男生"));
        LongMenuList.add(new DialogsMenuItemInfo(2, "查看全部"));

        CustomizeDialogMenu gmlist = new CustomizeDialogMenu(this);
        gmlist.setTitle("筛选");
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.setItems(LongMenuList);
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.SetListener(new DeviceMenuCallBack());
        gmlist.show();
    }

    /**
     * On the new tab the list is emptied before reloading, so the reloaded first page fills it
     * alone; on the hot tab the offset-0 result replaces blogList only when it is not empty. Each
     * case resets the offset, sets the gender filter and relabels the left button.
     */
    class DeviceMenuCallBack implements CustomizeDialogMenu.IDialogsMenuCallBack {
        @Override
        public void CallBack(int MenuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
            if (type != "hot") {
                newBlogList.clear();
            }
            switch (MenuId) {
                case 0:
                    DynamicActivity.this.gender = "2";
                    offset = 0;
                    getBlogListAsynctask();
                    DynamicActivity.this.leftButton.setText("搜索(女)");
                    break;
                case 1:
                    DynamicActivity.this.gender = "1";
                    offset = 0;
                    getBlogListAsynctask();
                    DynamicActivity.this.leftButton.setText("搜索(男)");
                    break;
                case 2:
                    DynamicActivity.this.gender = "0";
                    offset = 0;
                    getBlogListAsynctask();
                    DynamicActivity.this.leftButton.setText("搜索");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void dobeforeAscTask(int taskID, Map<String, Object> data) {

    }

    @Override
    public void doInAscTask(int taskID, Map<String, Object> data) {
    }

    /**
     * Handles the results of the three tasks by the ids declared above. Each id must match the one
     * its task reports. A list asked for the other tab is dropped: that tab loads again when it
     * is shown.
     */
    @Override
    public void doAfterAscTask(int taskID, Map<String, Object> data) {
        if (taskID == ASYNCTASK_TYPE_GET_BLOG_LIST_STRING) {
            if (!type.equals(data.get("type"))) {
                return;
            }

            // An empty response leaves the lists and offset untouched, and suc is set to 1 instead
            // of 2.
            String sResult = (String) data.get("resultStr");
            if (!StringUtil.stringEmpty(sResult)) {
                BlogListBiz biz = new BlogListBiz();
                List<BlogEntity> blogEntities = biz.parseBlogList(sResult);
                if (type.equals("hot")) {
                    // A first page replaces the hot list only when it parses to at least one
                    // entry, and its raw JSON is saved under "blogList"; an empty first page keeps
                    // what is shown. Later pages are appended.
                    if (offset == 0) {
                        if (blogEntities != null && blogEntities.size() > 0) {
                            blogList.clear();
                            blogList.addAll(blogEntities);
                            AppData.setStringData("blogList", sResult);
                        }
                    } else {
                        if (blogEntities != null) {
                            blogList.addAll(blogEntities);
                        }
                    }
                    blogAdapter.notifyDataSetChanged();
                } else {
                    if (blogEntities != null && blogEntities.size() > 0) {
                        // Runs only for a first page: published entries (state 0) are removed from
                        // the end backwards so the indices still to visit stay valid, leaving
                        // pending and failed local posts in front for the new page to follow.
                        for (int i = newBlogList.size() - 1; offset == 0 && i >= 0; i--) {
                            if (newBlogList.get(i).getIsUploadSuccess() == 0) {
                                newBlogList.remove(i);
                            }
                        }
                        newBlogList.addAll(blogEntities);
                    }
                    newBlogAdapter.notifyDataSetChanged();
                }
                // The offset grows by 20 for every non-empty response, even one that parses to no
                // entries.
                offset += 20;
                PullToRefreshListView.suc = 2;
            } else {
                PullToRefreshListView.suc = 1;
            }
            // Runs for empty and non-empty responses alike, so the refresh spinner always stops
            // and pull-down is restored.
            this.setListViewLastUpdateTime();
            plv_blog_list.onRefreshComplete();
            plv_blog_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (taskID == ASYNCTASK_TYPE_GET_BLOG_PERM_STRING) {

            String sResult = (String) data.get("resultStr");
            // The raw response is stored even when empty, and the rightButton handler reads it
            // back later.
            AppData.setStringData("blogPerm", sResult);
            BlogListBiz biz = new BlogListBiz();
            permEntity = biz.parseBlogPerm(sResult);
        } else if (taskID == ASYNCTASK_TYPE_DELETE_BLOG_STRING) {
            // Only a response whose errno is 0 removes the entry; any other errno, invalid JSON or
            // an empty body leaves the lists as they are.
            String sResult = (String) data.get("resultStr");
            if (!StringUtil.stringEmpty(sResult)) {
                JSONObject docsss = OperateJson.ReadJsonString(sResult, false);
                if (docsss != null) {
                    if (docsss.has("errno")) {
                        try {
                            if (docsss.getInt("errno") == 0) {
                                if (blogList.contains(blogEntity)) {
                                    blogList.remove(blogEntity);
                                    blogAdapter.notifyDataSetChanged();
                                }
                                if (newBlogList.contains(blogEntity)) {
                                    newBlogList.remove(blogEntity);
                                    newBlogAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * The last entry and index passed by callbacks 101, 103, 104 or 106. The gift broadcast, the
     * delete dialog and the delete result all read them, so a later tap replaces what an earlier
     * flow will use.
     */
    private BlogEntity blogEntity;
    private int position = -1;

    /**
     * Event codes come from BlogListAdapter: 101 gifts, 102 share, 103 comments, 104 delete, 105
     * retry upload, 106 profile.
     */
    FastCallBack callBack = new FastCallBack() {

        @Override
        public void callback(int EventModel, Object ob) {


        }

        @Override
        public void callback(int EventModel, Object ob, Object ob2, Object ob3) {
            if (EventModel == 101) {
                blogEntity = (BlogEntity) ob;
                position = (int) ob2;
                Intent it = new Intent(DynamicActivity.this, GiftShopActivity.class);
                it.putExtra("userId", blogEntity.getUserid());
                it.putExtra("blogId", blogEntity.getId());
                startActivity(it);
            }
            if (EventModel == 102) {
                // The share flow uses a local variable, so the shared blogEntity and position stay
                // as they were.
                BlogEntity blogEntity = (BlogEntity) ob;
                Intent intent = new Intent(DynamicActivity.this, BlogShareView.class);
                intent.putExtra("blogEntity", blogEntity.getShare());
                startActivity(intent);
                overridePendingTransition(R.anim.activity_down_to_up, 0);
            }
            if (EventModel == 103) {
                blogEntity = (BlogEntity) ob;
                position = (int) ob2;
                Intent it1 = new Intent(DynamicActivity.this, Dynamic_CommentsList.class);
                it1.putExtra("dy_id", blogEntity.getId());
                it1.putExtra("dy_comments", blogEntity.getComments());
                it1.putExtra("dy_uid", blogEntity.getUserid());
                startActivity(it1);
            }
            if (EventModel == 104) {
                blogEntity = (BlogEntity) ob;
                //动态删除
                showDel(blogEntity.getId());
            }
            if (EventModel == 105) {

                BlogEntity blogEntity = (BlogEntity) ob;
                int postion = (int) ob2;
                // Retrying broadcasts the local post id with event_tag 10, then marks the entry at
                // that index in newBlogList as pending (state 1) so the adapter shows it uploading
                // again.
                Intent intent = new Intent("yueliao.weiling.IICallService.nofince");
                intent.putExtra("event_tag", 10);
                intent.putExtra("blogTaskId", "" + blogEntity.getId());
                ApplicationBase.ctx.sendBroadcast(intent);
                newBlogList.get(postion).setIsUploadSuccess(1);
                newBlogAdapter.notifyDataSetChanged();

            }
            if (EventModel == 106) {
                blogEntity = (BlogEntity) ob;
                position = (int) ob2;
                Intent it = new Intent(DynamicActivity.this, UserInfoDetailActivity.class);
                it.putExtra("userid", blogEntity.getUserid());
                startActivity(it);

            }
        }
    };

    //设置最后更新时间
    private void setListViewLastUpdateTime() {
        // 刷新完成后更新最新时间
        String text = formatDateTime(System.currentTimeMillis());
        // The label shows the current time formatted as month-day hour:minute, for example "03-07
        // 14:05".
        plv_blog_list.getLoadingLayoutProxy().setLastUpdatedLabel(text);
    }

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private String formatDateTime(long time) {
        // A time of 0 yields an empty label instead of a formatted epoch date.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    @Override
    public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {

    }

    private Callback.Cancelable cancelable_detail = null;

    /**
     * Asks for the single post with cache age 0, so each call goes to the network. Only an errno 0
     * reply is parsed, and its entity replaces the entry at postionId.
     */
    private void getDetailData(final String id, final int postionId) {
        RequestParams params = new RequestParams("http://blog.example/blog_detail.php");
        HttpNet.setXutilsParmes(params);
        params.addBodyParameter("blog_id", id);
        params.setCacheMaxAge(0);
        cancelable_detail = x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (StringUtil.stringNotEmpty(result)) {
                    JSONObject object = OperateJson.ReadJsonString(result, false);
                    if (object != null) {
                        int code = object.optInt("errno");
                        if (code == 0) {
                            parseDetailInfo(result, postionId);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures go only to the shared HTTP error helper; the list is left unchanged.
                HttpNet.setXutilsErrorHttpcode(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The whole response is parsed as one BlogEntity. The list written to is chosen by the type
     * current when this runs, and postion must be an index into that list.
     */
    private void parseDetailInfo(String str, int postion) {
        if (str != null) {
            BlogEntity entity = Globals.gson.fromJson(str, new TypeToken<BlogEntity>() {
            }.getType());
            if (entity != null) {
                if (type.equals("hot")) {
                    blogList.set(postion, entity);
                    blogAdapter.notifyDataSetChanged();
                } else {
                    newBlogList.set(postion, entity);
                    newBlogAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back opens the home screen instead of finishing, so this activity and its receiver stay
        // alive; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Clears both lists, server entries included, then builds one local post for each stored blog
     * id that still has subtasks, for the user id held in preferences. Ids are walked from last to
     * first, so ids [a, b, c] become [c, b, a], and the whole batch is inserted at the head of
     * newBlogList.
     */
    private void getNoUpLoadBlog() {
        if (blogFailList != null) {
            blogFailList.clear();
        }
        if (newBlogList != null) {
            newBlogList.clear();
        }
        TaskBlogDao blogDao = TaskBlogDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
        TaskDao taskDao = TaskDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
        List<String> blogEntitys = blogDao.getAllTaskByType();//获取所有失败动态
        if (blogEntitys != null && blogEntitys.size() > 0) {
            for (int i = blogEntitys.size() - 1; i < blogEntitys.size() && i >= 0; --i) {
                List<TaskEntity> taskEntities = taskDao.getAllTaskByType(blogEntitys.get(i));//动态之下子任务
                if (taskEntities != null && taskEntities.size() > 0) {
                    BlogEntity blogEntity = new BlogEntity();//本地创建的动态
                    // A local post starts as pending (1) and becomes failed (2) if any of its
                    // subtasks has an upload count of exactly 20.
                    int isUploadSuccess = 1;
                    for (int j = 0; j < taskEntities.size(); j++) {
                        TaskEntity entity = taskEntities.get(j);
                        if (entity.getIsSoundTask() == 1) {
                            blogEntity.setSound(entity.getTaskUploadPath());
                            blogEntity.setSoundtime(entity.getSoundTime());
                        } else {
                            // The subtask flagged as first goes to the front of the pictures so it
                            // shows first; other images keep their stored order and sound tasks
                            // set the sound fields.
                            if (entity.getIsFirstBlog() == 1) {
                                BlogImageEntity blogImageEntity = new BlogImageEntity("", entity.getTaskUploadPath());
                                blogEntity.getPictures().add(0, blogImageEntity);
                            } else {
                                BlogImageEntity blogImageEntity = new BlogImageEntity("", entity.getTaskUploadPath());
                                blogEntity.getPictures().add(blogImageEntity);
                            }
                        }
                        if (entity.getTaskUploadCount() == 20) {
                            isUploadSuccess = 2;
                        }
                    }
                    blogEntity.setId(blogEntitys.get(i));
                    blogEntity.setIsUploadSuccess(isUploadSuccess);
                    // Profile fields come from the signed-in user and the counters are zero, so
                    // the entry renders like a fresh post until the server copy replaces it.
                    blogEntity.setUserid(ApplicationBase.userInfo.getUserid());
                    blogEntity.setAge(ApplicationBase.userInfo.getAge());
                    blogEntity.setAvatar(ApplicationBase.userInfo.getAvatar());
                    blogEntity.setNickname(ApplicationBase.userInfo.getNickname());
                    blogEntity.setAvatar_verify(ApplicationBase.userInfo.getAvatar_verify());
                    blogEntity.setVip_level(ApplicationBase.userInfo.getVip_level());
                    blogEntity.setGender(ApplicationBase.userInfo.getGender());
                    blogEntity.setGifts("0");
                    blogEntity.setDateline("刚刚");
                    blogEntity.setComments("0");
                    blogEntity.setHot("0");
                    blogEntity.setMember_list(null);
                    blogFailList.add(blogEntity);
                }
            }
            if (blogFailList != null) {
                newBlogList.addAll(0, blogFailList);
            }
        }
    }

}
