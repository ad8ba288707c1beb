/*
 * Shows the user's blacklist. It loads the list from local storage through UserBiz, then refreshes
 * it from the server with an async task whose result arrives in doAfterAscTask. A long press opens
 * a menu to unblock or delete an entry; each choice runs its own async task behind a loading
 * dialog. On success the entry is removed from both the in-memory list and local storage. onResume
 * reloads from local storage every time, so server results are written there as they arrive. A tap
 * opens the user's detail page.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.control.dialogs.MyToast;
import com.obdario.more.adapter.BlackPersonAdapter;
import com.obdario.more.asynctask.DeleteBlackListAsynctask;
import com.obdario.more.asynctask.GetBlackListAsynctask;
import com.obdario.more.asynctask.RemoveBlackListAsynctask;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.user.biz.UserBiz;
import com.obdario.view.BaseActivity;
import com.weihua.http.NetState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 黑名单列表
 */
public class BlackListActivity extends BaseActivity implements IAscTaskCallBack, View.OnClickListener {

    /**
     * Loading dialog shown while a delete or unblock request runs; doAfterAscTask dismisses it and
     * sets it to null, and each new request creates a fresh one.
     */
    private CustomizecLoadingProgress toast;
    /**
     * Entries currently shown. getCacheBlacklist and onResume replace this reference with the list
     * UserBiz returns, and onResume hands that list to the adapter again through resetData.
     */
    private ArrayList<UserBaseInfo> curPersons = new ArrayList<UserBaseInfo>();
    private RelativeLayout block_not_person;
    private ListView block_persons;
    private BlackPersonAdapter blackPersonAdapter;
    /**
     * Task ids compared with taskID in doAfterAscTask to tell the list fetch, delete and unblock
     * results apart.
     */
    public static final int ASYNCTASK_TYPE_GET_BLACK_LIST = 1;//获取黑名单
    public static final int ASYNC_DELETE_BLACK_ITEM = 2;//将单个用户删除出黑名单
    public static final int ASYNC_REMOVE_BLACK_ITEM = 3;//解除单个用户黑名单
    /**
     * Paging window for the server request: with offset 0 and limit 1000, a single request asks
     * for the first 1000 entries, and no further page is requested.
     */
    private int offset = 0;
    private int limit = 1000;
    private Button leftButton;
    UserBiz biz = new UserBiz();
    /**
     * Sent to the detail page as the isBlackList extra for every tapped entry.
     */
    private int isBlackList = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        // The cached list is loaded before initView so the adapter is built with it; the server
        // request is only started here, and its result is handled in doAfterAscTask.
        getCacheBlacklist();
        getServerBlackList();
        initView();
    }

    /**
     * 获取离线黑名单
     */
    private void getCacheBlacklist() {
        // Clearing before reassigning empties the previous list object, not just the field.
        curPersons.clear();
        curPersons = biz.getBlcakList();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to the foreground, so the list always reflects
        // local storage; the empty-state layout replaces the list when storage has no entries.
        curPersons.clear();
        curPersons = biz.getBlcakList();
        blackPersonAdapter.resetData(curPersons);
        block_persons.setAdapter(blackPersonAdapter);
        blackPersonAdapter.notifyDataSetChanged();
        if (curPersons.size() == 0) {
            block_not_person.setVisibility(View.VISIBLE);
            block_persons.setVisibility(View.GONE);
        } else {
            block_not_person.setVisibility(View.GONE);
            block_persons.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * 获取服务器黑名单
     */
    private void getServerBlackList() {
        // Offset and limit are passed as strings, in that order.
        new GetBlackListAsynctask(this).execute(String.valueOf(offset), String.valueOf(limit));
    }

    private void initView() {
        block_not_person = (RelativeLayout) findViewById(R.id.block_not_person);
        leftButton = (Button) findViewById(R.id.leftButton);
        block_not_person = (RelativeLayout) findViewById(R.id.block_not_person);
        block_persons = (ListView) findViewById(R.id.block_persons);
        blackPersonAdapter = new BlackPersonAdapter(this, curPersons);
        block_persons.setAdapter(blackPersonAdapter);
        block_persons.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The pressed entry is kept in the blackInfo field because the menu callback and
                // the async results that follow need it after this method returns.
                blackInfo = (UserBaseInfo) parent.getItemAtPosition(position);
                final CustomizeDialogMenu customizeMenu1 = new CustomizeDialogMenu(BlackListActivity.this);
                final List<DialogsMenuItemInfo> items1 = new ArrayList<DialogsMenuItemInfo>();
                // Menu ids: 2 unblocks and 1 deletes; the unblock item is added first.
                final DialogsMenuItemInfo dialogsItemInfo2 = new DialogsMenuItemInfo(2, "取消拉黑");
                final DialogsMenuItemInfo dialogsItemInfo1 = new DialogsMenuItemInfo(1, "删除");
                items1.add(dialogsItemInfo2);
                items1.add(dialogsItemInfo1);
                customizeMenu1.setItems(items1, false);
                customizeMenu1.setTitle(blackInfo.getNickname());
                customizeMenu1.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
                    @Override
                    public void CallBack(int menuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
                        switch (menuId) {
                            case 1:
                                // With no connection only a toast is shown and no request is made;
                                // otherwise a loading dialog covers the wait and the delete task
                                // receives the user id.
                                if (!NetState.checkNetConnection()) {
                                    MyToast.SystemToast(BlackListActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                                    return;
                                } else {
                                    toast = new CustomizecLoadingProgress(BlackListActivity.this);
                                    toast.show("正在删除...");
                                    new DeleteBlackListAsynctask(BlackListActivity.this).execute(blackInfo.getUserid());
                                }
                                break;
                            // Unblocking follows the same pattern with RemoveBlackListAsynctask.
                            case 2:
                                if (!NetState.checkNetConnection()) {
                                    MyToast.SystemToast(BlackListActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                                    return;
                                } else {
                                    toast = new CustomizecLoadingProgress(BlackListActivity.this);
                                    toast.show("正在取消...");
                                    new RemoveBlackListAsynctask(BlackListActivity.this).execute(blackInfo.getUserid());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                customizeMenu1.show();
                return true;
            }
        });

        block_persons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail page with the user's id and the isBlackList flag.
                UserBaseInfo BlackInfo = (UserBaseInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(BlackListActivity.this, UserInfoDetailActivity.class);
                intent.putExtra("isBlackList", isBlackList);
                intent.putExtra("userid", BlackInfo.getUserid());
                startActivity(intent);
            }
        });
    }

    /**
     * User chosen by the most recent long press; the delete and unblock results act on whatever
     * entry this holds when they arrive.
     */
    private UserBaseInfo blackInfo = null;

    @Override
    public void dobeforeAscTask(int taskID, Map<String, Object> data) {
    }

    @Override
    public void doInAscTask(int taskID, Map<String, Object> data) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doAfterAscTask(int taskID, Map<String, Object> data) {
        // Server fetch: a null or empty result leaves the cached list on screen. A non-empty
        // result replaces the list, and each entry is written to local storage through
        // addBlackUser and changeObject, so the next onResume reload still shows it.
        if (taskID == ASYNCTASK_TYPE_GET_BLACK_LIST) {
            ArrayList<UserBaseInfo> list = new ArrayList<UserBaseInfo>();
            list = (ArrayList<UserBaseInfo>) data.get("list");
            if (list != null && list.size() > 0) {
                curPersons.clear();
                //获取服务器的黑名单
                curPersons.addAll(list);
                blackPersonAdapter.notifyDataSetChanged();
                block_not_person.setVisibility(View.GONE);
                block_persons.setVisibility(View.VISIBLE);
                //缓存本地
                for (int i = 0; i < list.size(); i++) {
                    UserBaseInfo baseInfo = list.get(i);
                    biz.addBlackUser(baseInfo.getUserid(), baseInfo.getDateline());
                    biz.changeObject(baseInfo);
                }
            }

        } else if (taskID == ASYNC_DELETE_BLACK_ITEM) {
            if (toast != null) {
                toast.dismiss();
                toast = null;
            }
            // The outcome is unboxed from the data map under the key suc.
            boolean suc = (Boolean) data.get("suc");
            if (suc) {
                // Removed from local storage too, so the reload in onResume does not bring it back.
                curPersons.remove(blackInfo);
                biz.removeBlackUser(blackInfo.getUserid());
                blackPersonAdapter.resetData(curPersons);
                blackPersonAdapter.notifyDataSetChanged();
                MyToast.SystemToast(this, "删除成功", Toast.LENGTH_SHORT);
            }

        } else if (taskID == ASYNC_REMOVE_BLACK_ITEM) {
            if (toast != null) {
                toast.dismiss();
                toast = null;
            }
            boolean suc = (Boolean) data.get("suc");
            // After removal the layout follows the remaining count: with entries left the
            // placeholder stays hidden, and with none the placeholder replaces the list.
            if (suc) {
                curPersons.remove(blackInfo);
                biz.removeBlackUser(blackInfo.getUserid());//取消拉黑后从数据库中删除
                if (curPersons.size() > 0) {
                    block_not_person.setVisibility(View.GONE);
                    blackPersonAdapter.resetData(curPersons);
                    blackPersonAdapter.notifyDataSetChanged();
                } else {
                    blackPersonAdapter.resetData(curPersons);
                    blackPersonAdapter.notifyDataSetChanged();
                    block_not_person.setVisibility(View.VISIBLE);
                    block_persons.setVisibility(View.GONE);
                }

            }
        }


    }

    @Override
    public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {

    }

    @Override
    public void onClick(View v) {
        // Only the navigation bar back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.navbar_leftButton:
                finish();
                break;
            default:
                break;
        }

    }


}
