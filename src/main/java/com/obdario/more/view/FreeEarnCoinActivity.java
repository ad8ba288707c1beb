/*
 * Shows two tabbed lists of coin-earning tasks, daily and newbie, and lets the user claim a task's
 * reward. On creation it fills both lists from a cached string in settings, then asks the server
 * for fresh lists; both paths end in setListData. A claim arrives from an adapter through the back
 * callback, which records the task and taskType and starts a commit request. doAfterAscTask then
 * uses those same fields to update the item, the tab's red dot and the stored point flag. Async
 * results are told apart by the ID given to each task: 4 for the list and 7 for a claim.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyRingAudio;
import com.obdario.control.util.StringUtil;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.more.adapter.DailyTaskAdapter;
import com.obdario.more.adapter.NewbieTaskAdapter;
import com.obdario.more.asynctask.CommitFinishTaskAsynctask;
import com.obdario.more.asynctask.GetTaskListAsynctask;
import com.obdario.more.entity.Task;
import com.obdario.more.util.NewPointUtil;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 免费赚金币页面
 */
public class FreeEarnCoinActivity extends BaseActivity implements View.OnClickListener, IAscTaskCallBack {

    private Button leftButton;
    private TextView tv_daily;//每日任务
    private TextView tv_newbie;//新手任务
    private TextView bottom_line1;
    private TextView bottom_line2;
    private ImageView iv_daily_red;
    private ImageView iv_newbie_red;
    private RelativeLayout rl_daily;
    private RelativeLayout rl_newbie;
    private ListView lv_daily_task;
    private DailyTaskAdapter dailyTaskAdapter;
    private NewbieTaskAdapter newbieTaskAdapter;
    private ListView lv_newbie_task;
    /**
     * Parsed task result; setListData reads element 0 as the daily tasks and element 1 as the
     * newbie tasks.
     */
    private List list;
    /**
     * Both lists start empty so the adapters built in initView have a list before any data
     * arrives; setListData may later replace these references with the parsed lists.
     */
    private ArrayList<Task> list1 = new ArrayList<Task>();
    private ArrayList<Task> list2 = new ArrayList<Task>();
    private CustomizecLoadingProgress customizecLoadingProgress;
    /**
     * Set just before each claim request and read when its result returns, so if two claims
     * overlap, the later one decides which branch handles both results.
     */
    private int taskType = 1;//区分提交的是每日任务(1)还是新手任务(2)

    /**
     * Shared player used for the claim sound; it is stopped in onDestroy.
     */
    MyRingAudio audio = MyRingAudio.instance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_earn_coin_layout);
        // initView must run first, because setListData calls resetData on the adapters created
        // there.
        initView();
        // Cached lists appear at once and are then replaced when the server reply reaches
        // doAfterAscTask.
        getCacheData();
        getServerList();
    }

    /**
     * Reads the "TaskInfo" setting; a missing or empty value leaves both lists empty until the
     * server answers.
     */
    private void getCacheData() {
        String strResult = ApplicationBase.settings.getString("TaskInfo", "");
        if (!StringUtil.stringEmpty(strResult)) {
            ParseServerInfo parseServerInfo = new ParseServerInfo();
            list = parseServerInfo.parseDailyAndNewbieList(strResult);
            setListData();
        }
    }

    private void getServerList() {
        // 4 is the taskID this request reports back in doAfterAscTask.
        GetTaskListAsynctask getTaskListAsynctask = new GetTaskListAsynctask(this, 4);
        // One request asks for both kinds of task.
        String condition = "newbie,daily";
        getTaskListAsynctask.execute(condition);
    }

    /**
     * Remember the task being claimed across the async call, so the result handler can change its
     * status and position.
     */
    private Task taskItem1;
    private Task taskItem2;
    /**
     * Adapters call this with eventModel 100 for a daily claim and 101 for a newbie claim; other
     * codes and null items are ignored, and the four-argument form does nothing.
     */
    FastCallBack back = new FastCallBack() {
        @Override
        public void callback(int eventModel, Object ob, Object ob2, Object ob3) {
        }

        @Override
        public void callback(int eventModel, Object ob) {
            if (eventModel == 100) {//每日任务领取
                taskItem1 = (Task) ob;
                if (taskItem1 != null) {
                    // Recorded before the request so doAfterAscTask routes the result to the daily
                    // branch.
                    taskType = 1;
                    showLoadingProgress();
                    AppLogs.PrintLog("taskdev", "id=" + taskItem1.getTid());
                    // 7 is the taskID the claim result comes back with.
                    CommitFinishTaskAsynctask asynctask = new CommitFinishTaskAsynctask(FreeEarnCoinActivity.this, 7);
                    asynctask.execute(taskItem1.getTid());
                }
            } else if (eventModel == 101) {//新手任务领取
                taskItem2 = (Task) ob;
                if (taskItem2 != null) {
                    taskType = 2;
                    showLoadingProgress();
                    CommitFinishTaskAsynctask asynctask = new CommitFinishTaskAsynctask(FreeEarnCoinActivity.this, 7);
                    asynctask.execute(taskItem2.getTid());
                }
            }
        }
    };

    private void initView() {
        leftButton = (Button) findViewById(R.id.leftButton);

        lv_newbie_task = (ListView) findViewById(R.id.lv_newbie_task);
        lv_daily_task = (ListView) findViewById(R.id.lv_daily_task);
        // The daily tab is shown first.
        lv_daily_task.setVisibility(View.VISIBLE);
        lv_newbie_task.setVisibility(View.GONE);

        tv_daily = (TextView) findViewById(R.id.tv_daily);
        tv_newbie = (TextView) findViewById(R.id.tv_newbie);
        rl_daily = (RelativeLayout) findViewById(R.id.rl_daily);
        rl_newbie = (RelativeLayout) findViewById(R.id.rl_newbie);
        bottom_line1 = (TextView) findViewById(R.id.bottom_line1);
        bottom_line2 = (TextView) findViewById(R.id.bottom_line2);

        // Both adapters get the same callback and are told apart by the event code they send.
        dailyTaskAdapter = new DailyTaskAdapter(this, list1, back);
        newbieTaskAdapter = new NewbieTaskAdapter(this, list2, back);

        lv_newbie_task.setAdapter(newbieTaskAdapter);
        lv_daily_task.setAdapter(dailyTaskAdapter);

        iv_daily_red = (ImageView) findViewById(R.id.iv_daily_red);
        // At open, the red dots follow the stored flags; after a claim they are recomputed from
        // the task statuses in doAfterAscTask.
        if (new NewPointUtil().isDailyTaskPoint()) {
            iv_daily_red.setVisibility(View.VISIBLE);
        } else {
            iv_daily_red.setVisibility(View.GONE);
        }

        iv_newbie_red = (ImageView) findViewById(R.id.iv_newbie_red);
        if (new NewPointUtil().isNewbieTaskPoint()) {
            iv_newbie_red.setVisibility(View.VISIBLE);
        } else {
            iv_newbie_red.setVisibility(View.GONE);
        }

        // Only the daily list reacts to row clicks: a task whose go_to is "share" opens
        // ShareUsActivity, and any other row does nothing.
        lv_daily_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Task item = (Task) parent.getItemAtPosition(position);
                // The null and empty checks come before equals, so a task without go_to is
                // skipped.
                if (item != null && !StringUtil.stringEmpty(item.getGo_to()) && item.getGo_to().equals("share")) {
                    Intent intent = new Intent(FreeEarnCoinActivity.this, ShareUsActivity.class);
                    startMyActivity(intent);
                }
            }
        });
    }

    /**
     * Builds a new dialog on each call and overwrites the field, so hideLoadingProgress dismisses
     * only the latest one.
     */
    private void showLoadingProgress() {
        customizecLoadingProgress = new CustomizecLoadingProgress(this);
        customizecLoadingProgress.setSmallLayout();
        customizecLoadingProgress.showLoading();
    }

    /**
     * Setting the field to null after dismiss makes a second call a no-op.
     */
    private void hideLoadingProgress() {
        if (null != customizecLoadingProgress) {
            customizecLoadingProgress.dismiss();
            customizecLoadingProgress = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab highlights its own title in orange, turns the other black, and swaps which
        // underline and list are visible.
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.rl_daily:
                tv_daily.setTextColor(Color.parseColor("#ff6418"));
                tv_newbie.setTextColor(Color.parseColor("#000000"));
                bottom_line2.setVisibility(View.GONE);
                bottom_line1.setVisibility(View.VISIBLE);
                lv_daily_task.setVisibility(View.VISIBLE);
                lv_newbie_task.setVisibility(View.GONE);
                break;
            case R.id.rl_newbie:
                tv_newbie.setTextColor(Color.parseColor("#ff6418"));
                tv_daily.setTextColor(Color.parseColor("#000000"));
                bottom_line1.setVisibility(View.GONE);
                bottom_line2.setVisibility(View.VISIBLE);
                lv_newbie_task.setVisibility(View.VISIBLE);
                lv_daily_task.setVisibility(View.GONE);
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

    @SuppressWarnings("unchecked")
    @Override
    public void doAfterAscTask(int taskID, Map<String, Object> result) {

        // List result: replaces the whole parsed list and refreshes both adapters.
        if (taskID == 4) {
            list = (List) result.get("result");
            AppLogs.PrintLog("taskdev", "列表为=" + list);
            setListData();
        } else if (taskID == 7) {
            // A null result is handled like false, which falls to the failure branch.
            Boolean isSucc = (Boolean) result.get("result");
            if (taskType == 1) {
                if (isSucc != null && isSucc) {
                    hideLoadingProgress();
                    // Status "3" marks the task as claimed. Removing it and adding it again moves
                    // it to the end of the list, so claimed tasks sink below the rest; the
                    // contains check limits this to tasks still in the list.
                    taskItem1.setStatus("3");
                    if (list1.contains(taskItem1)) {
                        if (list1.remove(taskItem1)) {
                            list1.add(taskItem1);
                        }
                    }
                    dailyTaskAdapter.resetData(list1);
                    dailyTaskAdapter.notifyDataSetChanged();
                    // The dot is hidden, then shown again if any task still has status "1", the
                    // status the failure branch restores.
                    iv_daily_red.setVisibility(View.GONE);
                    for (Task item : list1) {
                        if ("1".equals(item.getStatus())) {
                            iv_daily_red.setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                    // When no daily task is left with status "1", the stored daily flag is cleared
                    // before BoardCastManager.checkMorePoint is called.
                    if (iv_daily_red.getVisibility() == View.GONE) {
                        new NewPointUtil().setDailyTaskPoint(false);
                        BoardCastManager.checkMorePoint();
                    }

                    // Any playing sound is stopped before sound 35 starts.
                    audio.imMessagePlayStop();
                    audio.imMessagePlay(35);
                    MyToast.SystemToast(FreeEarnCoinActivity.this, "成功领取金币", 1);
                } else {
                    // On failure the task goes back to status "1" and the list is redrawn with
                    // that status.
                    if (taskItem1 != null) {
                        taskItem1.setStatus("1");
                    }
                    hideLoadingProgress();
                    MyToast.SystemToast(FreeEarnCoinActivity.this, "领取失败", 1);
                    dailyTaskAdapter.resetData(list1);
                    dailyTaskAdapter.notifyDataSetChanged();
                }
            } else if (taskType == 2) {
                // Same steps as the daily branch, applied to list2, the newbie adapter, its red
                // dot and the newbie flag.
                if (isSucc != null && isSucc) {
                    hideLoadingProgress();
                    taskItem2.setStatus("3");
                    if (list2.contains(taskItem2)) {
                        if (list2.remove(taskItem2)) {
                            list2.add(taskItem2);
                        }
                    }
                    newbieTaskAdapter.resetData(list2);
                    newbieTaskAdapter.notifyDataSetChanged();

                    iv_newbie_red.setVisibility(View.GONE);
                    for (Task item : list2) {
                        if ("1".equals(item.getStatus())) {
                            iv_newbie_red.setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                    if (iv_newbie_red.getVisibility() == View.GONE) {
                        new NewPointUtil().setNewbieTaskPoint(false);
                        BoardCastManager.checkMorePoint();
                    }

                    audio.imMessagePlayStop();
                    audio.imMessagePlay(35);
                    MyToast.SystemToast(FreeEarnCoinActivity.this, "成功领取金币", 1);
                } else {
                    if (taskItem2 != null) {
                        taskItem2.setStatus("1");
                    }
                    hideLoadingProgress();
                    MyToast.SystemToast(FreeEarnCoinActivity.this, "领取失败", 1);
                    newbieTaskAdapter.resetData(list2);
                    newbieTaskAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Does nothing for a null or empty list. An empty sub-list leaves its adapter untouched. For
     * example, a result of 3 daily and 0 newbie tasks refreshes the daily rows and keeps the
     * newbie rows already shown.
     */
    public void setListData() {
        if (list != null && list.size() > 0) {
            // Needs at least two elements, each a Task list; a one-element list would throw at
            // get(1).
            list1 = (ArrayList<Task>) list.get(0);
            list2 = (ArrayList<Task>) list.get(1);
            if (list1 != null && list1.size() > 0) {
                dailyTaskAdapter.resetData(list1);
                dailyTaskAdapter.notifyDataSetChanged();
            }
            if (list2 != null && list2.size() > 0) {
                newbieTaskAdapter.resetData(list2);
                newbieTaskAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void doWhenCancelAscTask(int taskID, Map<String, Object> params) {
    }

    @Override
    protected void onDestroy() {
        // Stops the claim sound when the screen closes.
        audio.imMessagePlayStop();
        super.onDestroy();
    }


}
