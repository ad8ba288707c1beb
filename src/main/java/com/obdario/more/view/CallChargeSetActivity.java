/*
 * Lets the user pick one call charge option from a list. The list is shown first from JSON cached
 * in the CallChargeList preference, then replaced by the server list from task 1. Taps toggle
 * items with at most one chosen. Leaving by the left button or the back key saves the choice as
 * task 3, with free (cid "0") as the fallback. A successful save broadcasts the option name and
 * updates the cached user's goldcoin value, and a failed one is retried.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obdario.common.util.StringUtil;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.more.adapter.CallChargeSetAdapter;
import com.obdario.more.asynctask.GetCallChargeListAsynctask;
import com.obdario.more.asynctask.UpdateCallChargeSetAsynctask;
import com.obdario.more.entity.CallChargeSet;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.view.BaseActivity;
import com.obdario.view.activity.SetHelpActivity;
import com.weihua.http.NetState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yueliao.weiling.R;

/**
 * 通话设置
 */
public class CallChargeSetActivity extends BaseActivity implements View.OnClickListener, IAscTaskCallBack {
    private Button leftButton, btn_right;
    private ListView lv_call_charge_set;
    private CallChargeSetAdapter callChargeSetAdapter;
    /**
     * Charge options. selected holds "2" for the chosen item, "1" for an unchosen one that can be
     * chosen, and "0" for one that taps never change; getCacheDataList and the fetch callback
     * replace this reference.
     */
    private List<CallChargeSet> list = new ArrayList<CallChargeSet>();
    //缓存通话设置列表
    private String ListJson;
    private String cid;//网络请求的计费标准id
    private String goldCoinName;//金币名字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_charge_set_layout);
        // initView must run first because getCacheDataList refreshes the adapter that initView
        // creates.
        initView();
        getCacheDataList();
        getServerList();
    }

    /**
     * 获取本地的通话设置列表
     */
    private void getCacheDataList() {
        ListJson = ApplicationBase.settings.getString("CallChargeList", "");
        // An empty preference leaves the list empty until the server answers; otherwise the parsed
        // list replaces the field, and the adapter is refreshed only when parsing returned a list.
        if (!StringUtil.stringEmpty(ListJson)) {
            ParseServerInfo parseServerInfo = new ParseServerInfo();
            list = parseServerInfo.parseCallChargeList(ListJson);
            if (list != null) {
                callChargeSetAdapter.resetData(list);
                callChargeSetAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 获取服务器的通话设置列表
     */
    private void getServerList() {
        if (!NetState.checkNetConnection()) {
            MyToast.SystemToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
        } else {
            // Task id 1 marks the list fetch in doAfterAscTask.
            new GetCallChargeListAsynctask(this, 1).execute();
        }
    }

    private void initView() {
        leftButton = (Button) findViewById(R.id.leftButton);
        btn_right = (Button) findViewById(R.id.btn_right);
        lv_call_charge_set = (ListView) findViewById(R.id.lv_call_charge_set);
        callChargeSetAdapter = new CallChargeSetAdapter(this, list);
        lv_call_charge_set.setAdapter(callChargeSetAdapter);
        lv_call_charge_set.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-choice toggle: tapping the chosen item ("2") unchooses it, and tapping an
                // unchosen one ("1") chooses it and resets every other "2" to "1"; "0" items stay
                // as they are. Example: with A=2 and B=1, tapping B gives A=1 and B=2.
                CallChargeSet callChargeSet = list.get(position);
                if (callChargeSet != null) {
                    int s = Integer.parseInt(callChargeSet.getSelected());
                    if (s == 2) {//取消选中自己
                        callChargeSet.setSelected("1");
                    } else if (s == 1) {
                        callChargeSet.setSelected("2");
                        //去掉别人
                        if (list != null) {
                            for (CallChargeSet callChargeSet2 : list) {
                                if (callChargeSet2 != null) {
                                    if (!callChargeSet2.equals(callChargeSet)) {//去掉不等于自己的
                                        if ("2".equals(callChargeSet2.getSelected())) {//选中的则取消
                                            callChargeSet2.setSelected("1");
                                        }
                                    }
                                }
                            }
                        }
                    } else if (s == 0) {
                        callChargeSet.setSelected("0");
                    }
                    callChargeSetAdapter.resetData(list);
                    callChargeSetAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Counts save retries after failures; retries are allowed while it is below 2, so one save
     * makes at most three requests. It is shared by every save from this screen.
     */
    int requestFailCount = 0;

    @Override
    public void onClick(View v) {
        // Leaving saves the choice. Offline, the screen closes without saving. Otherwise the last
        // item marked "2" supplies cid and name. If none is marked, the entry matching a probe
        // with cid "0" is found through indexOf, which uses CallChargeSet.equals, and the choice
        // falls back to free with cid "0". The save runs as task 3, and the screen closes without
        // waiting for it.
        switch (v.getId()) {
            case R.id.leftButton:
                /**
                 * 如果点击是免费的，提交给服务器
                 */
                if (!NetState.checkNetConnection()) {
                    MyToast.SystemToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                    finish();
                } else {
                    int count = 0;
                    for (CallChargeSet callChargeSet : list) {
                        if ("2".equals(callChargeSet.getSelected())) {
                            count++;
                            cid = callChargeSet.getCid();
                            goldCoinName = callChargeSet.getName();
                        }
                    }
                    if (count > 0) {
                        AppLogs.PrintLog("tracelog", "通话设置cid=" + cid);
                        new UpdateCallChargeSetAsynctask(this, 3).execute(cid);
                        finish();
                    } else if (count == 0) {
                        CallChargeSet temp = new CallChargeSet();
                        temp.setCid("0");
                        int index = list.indexOf(temp);
                        if (index > -1) {
                            list.get(index).setSelected("2");
                        }
                        goldCoinName = "免费";
                        cid = "0";
                        new UpdateCallChargeSetAsynctask(this, 3).execute("0");
                        finish();
                    }
                }
                break;
            case R.id.btn_right:
                // Opens the help page for this screen, selected by the helpName value callcharge.
                Intent intent = new Intent(this, SetHelpActivity.class);
                intent.putExtra("helpName", "callcharge");
                startMyActivity(intent);
                break;
        }
    }

    @Override
    public void dobeforeAscTask(int taskID, Map<String, Object> data) {
    }

    @Override
    public void doInAscTask(int taskID, Map<String, Object> data) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doAfterAscTask(int taskID, Map<String, Object> data) {
        if (taskID == 1) {
            // A null result keeps the current list; the adapter is refreshed only for a non-empty
            // list, and the Gson output is only logged.
            List<CallChargeSet> result = (List<CallChargeSet>) data.get("result");
            if (result != null) {
                list = result;
            }
            AppLogs.PrintLog("tracelog", "获取收费list为=" + list);
            if (list != null && list.size() > 0) {
                callChargeSetAdapter.resetData(list);
                callChargeSetAdapter.notifyDataSetChanged();
                Gson gson = new Gson();
                String dateJson = gson.toJson(list);
                AppLogs.PrintLog("tracelog", "转换dateJson为=" + dateJson);
            }
        } else if (taskID == 3) {
            // The outcome is unboxed from the data map under the key suc.
            Boolean suc = (Boolean) data.get("suc");
            if (suc) {
                /**
                 * 跟改成功
                 */
                Intent intent = new Intent("yueliao.weiling.goldcoin.action");
                intent.putExtra("goldcoinname", goldCoinName);
                ApplicationBase.ctx.sendBroadcast(intent);
                if (ApplicationBase.userInfo != null && null != goldCoinName) {
                    // The cached user's goldcoin becomes "0" for the free option, and otherwise
                    // the digits left after the pattern deletes every non-digit from the name; for
                    // example, a name 5金币 gives 5.
                    if ("免费".equals(goldCoinName)) {
                        ApplicationBase.userInfo.setGoldcoin("0");
                    } else {
                        String regEx = "[^0-9]"; //regEx="[^a-z0-9A-Z]"是取字母和数，  regEx="[^0-9]";取数字
                        Pattern p = Pattern.compile(regEx);
                        Matcher m = p.matcher(goldCoinName);
                        System.out.println(m.replaceAll("").trim());
                        ApplicationBase.userInfo.setGoldcoin(m.replaceAll("").trim());
                    }
                }
            } else {//没跟改成功
                // A failed save resends the same cid while requestFailCount is below 2, giving up
                // to two retries as the count goes from 0 to 1 to 2.
                if (requestFailCount < 2) {
                    requestFailCount += 1;
                    new UpdateCallChargeSetAsynctask(this, 3).execute(cid);
                }
            }
        }
    }

    @Override
    public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key, first press only, with key repeats ignored: runs the same save flow as the
        // left button, then closes the screen and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!NetState.checkNetConnection()) {
                MyToast.SystemToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                finish();
            } else {
                int count = 0;
                for (CallChargeSet callChargeSet : list) {
                    if ("2".equals(callChargeSet.getSelected())) {
                        count++;
                        cid = callChargeSet.getCid();
                        goldCoinName = callChargeSet.getName();
                    }
                }
                if (count > 0) {
                    AppLogs.PrintLog("tracelog", "通话设置cid=" + cid);
                    new UpdateCallChargeSetAsynctask(this, 3).execute(cid);
                    finish();
                } else if (count == 0) {
                    CallChargeSet temp = new CallChargeSet();
                    temp.setCid("0");
                    int index = list.indexOf(temp);
                    if (index > -1)
                        list.get(index).setSelected("2");
                    goldCoinName = "免费";
                    cid = "0";
                    new UpdateCallChargeSetAsynctask(this, 3).execute("0");
                    finish();
                }
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
