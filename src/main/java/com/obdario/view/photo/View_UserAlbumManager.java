/*
 * Shows one user's photo album in a four-column draggable grid. For the signed-in user's own album
 * it also supports uploading, deleting, reordering and switching a photo between public and
 * private; for anyone else's album it only displays photos and opens the viewer. An upload runs in
 * this order: chooseUserPicture creates a target path, the camera or gallery result passes through
 * startPhotoZoom, and the crop result triggers UpAlbumToServer, all sharing m_camerHeaderPath.
 * Network work runs on plain threads that report to the handler by message code, and the handler
 * updates the shared data list and dismisses the toast1 progress indicator. onResume reloads the
 * list from the local album database.
 */
package com.obdario.view.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.common.activity.PictureDialogActivity;
import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.util.StringUtil;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.CallBack.FastCallBack;
import com.obdario.control.crop.CropPhoto;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.tools.MediaManagerBase;
import com.obdario.control.util.Function;
import com.obdario.dynamic.view.Dynamic_Multipic_Activity;
import com.obdario.model.constant.IntentManager;
import com.obdario.model.database.DB_UserAlbum;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.model.net.entry.UserAlbumHelper;
import com.obdario.user.model.UserPhotos;
import com.obdario.view.BaseView;
import com.obdario.view.Container_Activity;
import com.obdario.view.adapter.UserPhotoGridViewAdapter;
import com.obdario.view.custom.GragGridView;
import com.weihua.tools.SharePreferenceHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

public class View_UserAlbumManager extends BaseView {

    /**
     * Loading indicator shown before a delete, private-flag change or upload starts; the handler
     * dismisses it and sets it to null on messages 2, 5, 6 and 7, so a new one is created for each
     * operation.
     */
    CustomizecLoadingProgress toast1;
    /**
     * Set to true after a successful upload, delete, private change or reorder, and when a photo
     * arrives with request code 6.
     */
    boolean m_uploadNofince = false;
    /**
     * 用于保存拍照后得到的头像在SD卡上的存储路径
     */
    private String m_camerHeaderPath = null;
    /**
     * Second path created with m_camerHeaderPath in chooseUserPicture; only that method touches
     * it, where it is created on disk as an empty file.
     */
    private String m_camerHeaderPathTemp = null;

    /**
     * Request code for the camera capture; the result is routed to startPhotoZoom in the
     * activity-result callback.
     */
    private final int PHOTOHRAPH = 1;// 拍照

    /**
     * Request code whose result Intent carries an image URI that is passed to startPhotoZoom.
     */
    private final int SELECT_PICTURE = 2;

    /**
     * Request code for the crop step; a successful result starts UpAlbumToServer on the cropped
     * file.
     */
    private final int PHOTORESOULT = 3;// 结果

    private Button m_Back;

    private GragGridView m_GridView;
    private UserPhotoGridViewAdapter m_Adapter;

    private LinearLayout layout_boy_desc;
    private LinearLayout layout_girl_desc;
    private RelativeLayout layout_add_picture;
    /**
     * btn_upload_picture and btn_upload_picture_man upload public photos, and
     * btn_upload_picture_me sets is_upload_me so the photo is uploaded as private.
     */
    private Button btn_upload_picture_man, btn_upload_picture_me, btn_upload_picture;

    /**
     * Owner of the album being shown, taken from the launching Intent's "userid" extra.
     */
    String userid = "";
    /**
     * True when the album belongs to someone other than the signed-in user; it hides every upload
     * control and disables drag and long-press editing.
     */
    boolean isFriend = false;
    boolean showDialog = false;
    private String userNickname = "";
    private Button add_friend_button_user_photot;
    private TextView look_friend_show_title_user_photot;
    /**
     * Photo limit read from preferences on each uploadPicture call, -1 when none is stored; it is
     * also passed to the multi-picture picker.
     */
    private int m_maxPics = 0;
    private Context m_context;

    /**
     * 是否作为私照上传
     */
    boolean is_upload_me = false;
    /**
     * Registered on the host activity in the constructor; onDestroyView must unregister it.
     */
    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Order matters: the layout must be set before initView looks up views, isFriend must be known
     * before initView picks which controls to show, and initListener needs the views and adapter
     * that initView creates.
     */
    public View_UserAlbumManager(Context context, Container_Activity baseWindows) {
        super(context, baseWindows);
        m_context = context;
        setViewLayout(R.layout.view_user_photo_gridview);
        userid = getIntent().getStringExtra("userid");
        userNickname = getIntent().getStringExtra("userNickname");

        // A missing "userid" extra gives null, and equals(null) is false, so the album is then
        // treated as someone else's.
        if (!ApplicationBase.userLoginInfo.getUserid().equals(userid))
            isFriend = true;

        initView();
        initListener();

        // 监听返回键
        getBaseActivity().setActivityKeyDownListener(new CallBackListener() {
            @Override
            public void EventActivated(EventArges eventObject) {
                getBaseActivity().finish();

            }
        });

        if (showDialog) {
            if (!SharePreferenceHelp.getInstance(getContext()).getBooleanValue("showeduploadCommonPicdialog", false)) {
                PictureDialogActivity.callBack = this;
                Intent intent = new Intent(getContext(), PictureDialogActivity.class);
                intent.putExtra("from", "View_UserAlbumManager");
                getContext().startActivity(intent);
            } else {
                uploadPicture();
            }
        }

        /**
         * 添加 广播
         */

        myBroadcastReceiver = new MyBroadcastReceiver();
        // The receiver is registered on the host activity rather than this view, so it lives until
        // onDestroyView unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("yueliao.weiling.view.photo.uploaded.action");
        getBaseActivity().registerReceiver(myBroadcastReceiver, intentFilter);
    }

    private void initView() {

        // The adapter is built from this list and every handler case changes this same instance,
        // so it must be created before the adapter and never replaced.
        data = new ArrayList<DragUserAlbumInfo>();

        layout_boy_desc = (LinearLayout) findViewById_EX(R.id.layout_boy_desc);
        layout_girl_desc = (LinearLayout) findViewById_EX(R.id.layout_girl_desc);
        layout_add_picture = (RelativeLayout) findViewById_EX(R.id.layout_add_picture);

        m_Back = (Button) findViewById_EX(R.id.look_friend_callback_button_user_photot);
        add_friend_button_user_photot = (Button) findViewById_EX(R.id.add_friend_button_user_photot);

        btn_upload_picture_man = (Button) findViewById_EX(R.id.btn_upload_picture_man);
        btn_upload_picture_me = (Button) findViewById_EX(R.id.btn_upload_picture_me);
        btn_upload_picture = (Button) findViewById_EX(R.id.btn_upload_picture);

        look_friend_show_title_user_photot = (TextView) findViewById_EX(R.id.look_friend_show_title_user_photot);

        // Viewing someone else's album hides the add and description areas, and titles the page
        // with the nickname plus "的相册" when a nickname was passed.
        if (isFriend) {      //看朋友相册
            add_friend_button_user_photot.setVisibility(View.GONE);
            layout_boy_desc.setVisibility(View.GONE);
            layout_girl_desc.setVisibility(View.GONE);
            layout_add_picture.setVisibility(View.GONE);
            if (!StringUtil.stringEmpty(userNickname) && look_friend_show_title_user_photot != null) {
                look_friend_show_title_user_photot.setText(new StringBuilder(userNickname).append("的相册").toString());
            }
        } else {
            // The gender flag defaults to girl when unset. Girls get both the public and private
            // upload buttons and boys get only btn_upload_picture_man, matching the long-press
            // menu, which offers the private option only to girls.
            if (AppData.getBooleanData("isGirl", true)) {
                layout_girl_desc.setVisibility(View.VISIBLE);
                layout_boy_desc.setVisibility(View.GONE);
                btn_upload_picture_man.setVisibility(View.GONE);
            } else {
                layout_boy_desc.setVisibility(View.VISIBLE);
                layout_girl_desc.setVisibility(View.GONE);
                btn_upload_picture_me.setVisibility(View.GONE);
                btn_upload_picture.setVisibility(View.GONE);
                btn_upload_picture_man.setVisibility(View.VISIBLE);
            }
        }

        m_GridView = ((GragGridView) findViewById_EX(R.id.user_photo_gridview));
        m_Adapter = new UserPhotoGridViewAdapter(m_context, data, isFriend);
        // A fully transparent selector removes the default press highlight on grid cells.
        m_GridView.setSelector(new ColorDrawable(0));
        m_GridView.setAdapter(m_Adapter);

        // Only the view with this id inside a cell acts as the drag handle when reordering.
        m_GridView.setDragImageId(R.id.user_photo_gridview_item_image_relative);
        m_GridView.setNumColumns(4);
        // The adapter flag is also read by Delete, which re-appends photo1 only while the flag is
        // true.
        m_Adapter.m_AddisRemove = false;
    }

    private ArrayList<DragUserAlbumInfo> data;

    /**
     * Opens the picture source menu unless the album already holds exactly the stored limit. For
     * example, with "9" stored and 9 photos a toast reports the limit, and with 5 photos the menu
     * opens. With nothing stored the limit becomes -1, so the menu always opens. A stored value
     * that is not numeric makes parseInt throw NumberFormatException.
     */
    public void uploadPicture() {
        String maxPic = SharePreferenceHelp.getInstance(getContext()).getStringValue("max_pictrues");
        m_maxPics = Integer.parseInt(StringUtil.stringEmpty(maxPic) ? "-1" : maxPic);
        if (data.size() != m_maxPics) {
            chooseUserPicture();
        } else {
            MyToast.SystemToast(getContext(), "最多允许上传" + maxPic + "张照片", Toast.LENGTH_LONG);
        }
    }

    private void initListener() {
        // The host activity forwards onActivityResult here: the sender is the result Intent,
        // getEventAges is the request code and getOtherEventAges is the result code. Both codes
        // are compared as strings, and only RESULT_OK with a non-zero request code is handled.
        getBaseActivity().setActivityResultCallBack(new CallBackListener() {
            @Override
            public void EventActivated(EventArges eventObject) {

                Intent dy = (Intent) eventObject.getSender();
                int requestCode = Integer.valueOf(String.valueOf(eventObject.getEventAges()));
                String resultCode = String.valueOf(eventObject.getOtherEventAges());
                if (String.valueOf(Activity.RESULT_OK).equals(resultCode) && requestCode != 0) {
                    // The camera wrote the full photo to m_camerHeaderPath through EXTRA_OUTPUT,
                    // so the crop step reads it from that file.
                    if (requestCode == PHOTOHRAPH) {// 拍照
                        try {
                            startPhotoZoom(Uri.fromFile(new File(
                                    m_camerHeaderPath)));
                        } catch (Exception E) {
                            AppLogs.PrintException(E);
                        }
                    } else if (requestCode == PHOTORESOULT) {// 裁剪完成后上传
                        UpAlbumToServer();

                    } else if (requestCode == SELECT_PICTURE) {
                        // Only a non-null result Intent is cropped; its data URI is the chosen
                        // image.
                        if (dy != null) {
                            try {
                                startPhotoZoom(dy.getData());
                            } catch (Exception E) {
                                AppLogs.PrintException(E);
                            }
                        }
                    } else if (requestCode == 6) {
                        DragUserAlbumInfo dragmessage = new DragUserAlbumInfo();
                        dragmessage.m_id = dy.getLongExtra("id", 0);
                        dragmessage.m_icoNetWorkUrl = dy
                                .getStringExtra("m_icoNetWorkUrl");
                        dragmessage.m_imageNetWorkUrl = dy
                                .getStringExtra("m_imageNetWorkUrl");
                        m_uploadNofince = true;
                        data.add(0, dragmessage);
                        m_Adapter.notifyDataSetChanged();
                    }
                }

            }
        });

        btn_upload_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the private flag before branching matters because the private button
                // may have set it on an earlier tap.
                is_upload_me = false;
                // Until the preference flag is set, the explanation screen is shown first with
                // this view as its static callBack; after that the tap goes straight to
                // uploadPicture.
                if (!SharePreferenceHelp.getInstance(getContext()).getBooleanValue("showeduploadCommonPicdialog", false)) {
                    PictureDialogActivity.callBack = View_UserAlbumManager.this;
                    Intent intent = new Intent(getContext(), PictureDialogActivity.class);
                    intent.putExtra("from", "View_UserAlbumManager");
                    getContext().startActivity(intent);
                } else {
                    uploadPicture();
                }
            }
        });

        btn_upload_picture_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_upload_me = false;
                if (!SharePreferenceHelp.getInstance(getContext()).getBooleanValue("showeduploadCommonPicdialog", false)) {
                    PictureDialogActivity.callBack = View_UserAlbumManager.this;
                    Intent intent = new Intent(getContext(), PictureDialogActivity.class);
                    intent.putExtra("from", "View_UserAlbumManager");
                    getContext().startActivity(intent);
                } else {
                    uploadPicture();
                }
            }
        });

        btn_upload_picture_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_upload_me = true;
                // Private uploads use their own preference key and a different "from" value, so
                // their explanation screen is tracked separately from the public one.
                if (!SharePreferenceHelp.getInstance(getContext()).getBooleanValue("showeduploadPrivatePicdialog", false)) {
                    PictureDialogActivity.callBack = View_UserAlbumManager.this;
                    Intent intent = new Intent(getContext(), PictureDialogActivity.class);
                    intent.putExtra("from", "View_UserAlbumManager_private");
                    getContext().startActivity(intent);
                } else {

                    uploadPicture();

                }


            }
        });
        m_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().finish();
            }
        });

        // This button is hidden in friend mode. For the owner it calls uploadPicture directly,
        // skipping the explanation screen and leaving is_upload_me at its last value.
        add_friend_button_user_photot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPicture();
            }
        });

        // Reordering and the long-press edit menu are wired only for the owner; tapping to open
        // the viewer works for everyone.
        if (!isFriend) {
            //添加改变回调
            m_Adapter.m_IUpdataChange = drayFastCallBack;
            // 添加长按监听
            m_GridView.setOnItemLongClickListener(itemLongClickListener);
        }
        // 添加直接监听
        m_GridView.setOnItemClickListener(onItemClickListener);
    }

    // 拖动排序后，上传新的照片顺序
    FastCallBack drayFastCallBack = new FastCallBack() {

        // Event 1 means the grid order changed, and obj is the Integer index where the change
        // starts. The network call runs on a new thread. When the server result value is 0, local
        // order is rewritten from that index onward, so index 2 in a 5-item list sets the stored
        // order of items 2, 3 and 4 to 2, 3 and 4.
        @Override
        public void callback(int eventModel, Object obj) {
            switch (eventModel) {
                case 1:
                    Thread th = new Thread() {
                        @Override
                        public void run() {
                            int albumInfoid = (Integer) obj;

                            ArrayList<Long> id = new ArrayList<Long>();

                            // The ids are sent in the current order of data, which is read on this
                            // background thread.
                            for (DragUserAlbumInfo list : data) {
                                id.add(list.m_id);
                            }

                            HttpNet.RequestCallBackInfo info = HttpInterfaceUri
                                    .UpLoadUserPhoto_sort(
                                            ApplicationBase.userLoginInfo
                                                    .getUserid(), id);
                            if (info.RequestStatus) {
                                HttpNet.ExplainRequestInfo exInfo = HttpNet.ExplainRequestInfo
                                        .Explain(info.ServerCallBackInfo, 0);
                                if (exInfo.m_resultValue == 0) {
                                    m_uploadNofince = true;

                                    // Items before albumInfoid keep their stored order, because
                                    // only positions from the change point onward can have moved.
                                    for (int i = albumInfoid; i < data.size(); i++) {
                                        DB_UserAlbum.SetAlbumItemOrd(
                                                data.get(i).m_id, i);
                                    }

                                }
                            }
                        }
                    };
                    th.start();
                    break;
            }
        }
    };

    /**
     * 单击回调
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        // Wraps the whole data list in UserPhotos and opens the photo viewer at the tapped
        // position, so the viewer can page through the album.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<DragUserAlbumInfo> m_Data = (ArrayList<DragUserAlbumInfo>) m_Adapter.getAlbumInfoList();
            DragUserAlbumInfo AlbumInfo = m_Data.get(position);

            UserPhotos photos = new UserPhotos();
            photos.setAlbumInfos(data);

            IntentManager.toPhotos(userid, photos, position, false, userNickname, true);

        }
    };

    /**
     * 长按GridView项目回调
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        // The menu opens only for real photos, meaning a positive id and not the add placeholder.
        // Girls get menu 0, whose label is "设为私照" when status is "1" and "取消私照" otherwise; boys
        // get only view and delete. Returning true consumes the long press, so the click listener
        // does not also fire.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            DragUserAlbumInfo removeItem = (DragUserAlbumInfo) m_Adapter.getItem(position);
            if (removeItem != null && removeItem.m_id > 0 && !removeItem.m_IsAdd) {
                CustomizeDialogMenu customizeMenu1 = new CustomizeDialogMenu(getBaseActivity());
                List<DialogsMenuItemInfo> items1 = new ArrayList<DialogsMenuItemInfo>();
                if (AppData.getBooleanData("isGirl", true)) {   //女生
                    if (removeItem.status.equals("1")) {
                        DialogsMenuItemInfo dialogsItemInfo0 = new DialogsMenuItemInfo(0, "设为私照");
                        DialogsMenuItemInfo dialogsItemInfo1 = new DialogsMenuItemInfo(1, "查看大图");
                        DialogsMenuItemInfo dialogsItemInfo2 = new DialogsMenuItemInfo(2, "删除照片");
                        items1.add(dialogsItemInfo0);
                        items1.add(dialogsItemInfo1);
                        items1.add(dialogsItemInfo2);
                    } else {
                        DialogsMenuItemInfo dialogsItemInfo0 = new DialogsMenuItemInfo(0, "取消私照");
                        DialogsMenuItemInfo dialogsItemInfo1 = new DialogsMenuItemInfo(1, "查看大图");
                        DialogsMenuItemInfo dialogsItemInfo2 = new DialogsMenuItemInfo(2, "删除照片");
                        items1.add(dialogsItemInfo0);
                        items1.add(dialogsItemInfo1);
                        items1.add(dialogsItemInfo2);
                    }
                } else {       //男生
                    DialogsMenuItemInfo dialogsItemInfo1 = new DialogsMenuItemInfo(1, "查看大图");
                    DialogsMenuItemInfo dialogsItemInfo2 = new DialogsMenuItemInfo(2, "删除照片");
                    items1.add(dialogsItemInfo1);
                    items1.add(dialogsItemInfo2);
                }
                customizeMenu1.setItems(items1, false);
                customizeMenu1.setTitle("更多操作");
                customizeMenu1.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
                    @Override
                    public void CallBack(int menuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
                        // Menu ids map as 0 to the private toggle, 1 to the full-size viewer (the
                        // same path as a tap) and 2 to the delete confirmation.
                        switch (menuId) {
                            case 0:
                                setPrivatePicture(position);//设置私照
                                break;
                            case 1:
                                ArrayList<DragUserAlbumInfo> m_Data = (ArrayList<DragUserAlbumInfo>) m_Adapter.getAlbumInfoList();
                                DragUserAlbumInfo AlbumInfo = m_Data.get(position);

                                UserPhotos photos = new UserPhotos();
                                photos.setAlbumInfos(data);
                                IntentManager.toPhotos(userid, photos, position, false, userNickname, true);

                                break;
                            case 2:
                                deletePhotos(position);
                                break;
                            default:
                                break;
                        }

                    }
                });
                customizeMenu1.show();
            }
            return true;
        }
    };

    /**
     * Runs readSceneListListener through DelegateAgent on its logic thread; that listener reads
     * the database there and posts the result to the handler as message 1.
     */
    private void CityDataInit() {
        Object downStateObject = new Object();
        DelegateAgent delegateAgent = new DelegateAgent();
        delegateAgent.SetListener_Logic_Thread(readSceneListListener);
        delegateAgent.SetLogic_EventArges(new EventArges("", downStateObject
                .hashCode()));
        delegateAgent.executeEvent_Logic_Thread();
    }


    /**
     * 处理后台线程结果的handler
     */
    private Handler handler = new Handler() {

        // The no-argument Handler is bound to the Looper of the thread that creates the view, so
        // these cases run on that thread. Codes: 1 list loaded, 2 operation failed with text, 3
        // network error toast, 5 delete or private change succeeded, 6 upload failed, 7 upload
        // succeeded.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:// 相册列表读取完成
                    // The list is emptied and refilled in place instead of replaced, because the
                    // adapter was built on this instance.
                    data.clear();
                    data.addAll((ArrayList<DragUserAlbumInfo>) msg.obj);
                    m_Adapter.ImageNotifAdapter();
                    break;
                case 2:
                /**
                 * 操作失败
                 */
                    String contact = (String) msg.obj;
                    if (toast1 != null) {
                        toast1.dismiss();
                        toast1 = null;
                    }
                    // The failure text comes from the helper; an empty text only dismisses the
                    // progress indicator and shows no toast.
                    if (!StringUtil.stringEmpty(contact)) {
                        Toast.makeText(getBaseActivity(), contact, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 3:
                    Toast.makeText(getBaseActivity(), "网络不正常,请重试", Toast.LENGTH_SHORT)
                            .show();
                    break;
                // The list change was already made by the background thread or by a Runnable
                // posted earlier to this handler, so only a redraw is needed.
                case 5:
                    if (toast1 != null) {
                        toast1.dismiss();
                        toast1 = null;
                    }
                    m_Adapter.ImageNotifAdapter();
                    break;
                case 6:
                    if (toast1 != null) {
                        toast1.dismiss();
                        toast1 = null;
                    }
                    // 上传失败，提示用户是否重发。
                    CustomizeDialogs deleteContact = new CustomizeDialogs(
                            getBaseActivity());
                    deleteContact.setTitle(R.string.diao_title_string);
                    deleteContact.setMessage(msg.obj.toString());
                    deleteContact
                            .setButtonText(
                                    Function.GetResourcesString(R.string.chating_dialog_menu_resend),
                                    Function.GetResourcesString(R.string.dialog_cancel),
                                    "");
                    deleteContact
                            .setButtonProperty(
                                    CustomzieHelp.DialogType.ok_cancel,
                                    new CustomizeDialogs.IDialogsCallBack() {

                                        @Override
                                        public void EventActivated(
                                                CustomzieHelp.DialogPick pickType,
                                                CustomizeDialogs thisDialogs,
                                                Object Tag1, Object Tag2) {
                                            if (pickType
                                                    .equals(CustomzieHelp.DialogPick.ok)) {
                                                UpAlbumToServer();
                                            }
                                        }
                                    });
                    deleteContact.show();
                    break;
                case 7:
                /**
                 * 上传成功
                 */

                    if (toast1 != null) {
                        toast1.dismiss();
                        toast1 = null;
                    }

                    // On success the helper returns the stored album item. Its id and URLs are
                    // copied into a new entry at index 0, and local order is adjusted first so
                    // that the new item takes order 0, matching its place at the front of the
                    // grid.
                    DragUserAlbumInfo drag = (DragUserAlbumInfo) msg.obj;
                    DB_UserAlbum.SetAlbumItemOrdADD();
                    DB_UserAlbum.SetAlbumItemOrd(drag.m_id, 0);

                    DragUserAlbumInfo dragmessage = new DragUserAlbumInfo();
                    dragmessage.m_id = drag.m_id;
                    dragmessage.m_icoNetWorkUrl = drag.m_icoNetWorkUrl;
                    dragmessage.m_imageNetWorkUrl = drag.m_imageNetWorkUrl;
                    dragmessage.status = drag.status;
                    m_uploadNofince = true;
                    data.add(0, dragmessage);
                    m_Adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 读取相册列表
     */
    CallBackListener readSceneListListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges eventObject) {
            // Only the background pass reads the database; the list is swapped in on the UI
            // thread. A null list leaves the displayed data unchanged.
            if (!eventObject.IsUiDelegateCallBack) {
                ArrayList<DragUserAlbumInfo> list = DB_UserAlbum.GetAlbumInfoList(DragUserAlbumInfo.class, userid);
                if (list != null) {
                    handler.sendMessage(handler.obtainMessage(1, list));
                }
            }
        }
    };

    @Override
    public void onResume() {
        // Reloads from the local album database each time the view resumes, so changes made on
        // other screens appear here.
        CityDataInit();

    }

    /**
     * 删除操作
     */
    private void Delete(final int postion, final DragUserAlbumInfo photo1) {
        Thread th = new Thread() {
            @Override
            public void run() {
                ArrayList<DragUserAlbumInfo> m_Data = (ArrayList<DragUserAlbumInfo>) m_Adapter.getAlbumInfoList();

                DragUserAlbumInfo AlbumInfo = m_Data.get(postion);
                EventArges eventMsg = UserAlbumHelper.deleteUserAlbum(AlbumInfo.m_id);
                String contact = (String) eventMsg.getOtherEventAges();

                Message msg = Message.obtain();
                // The helper's sender is a Boolean success flag, and getOtherEventAges holds the
                // user-facing text.
                if (((Boolean) eventMsg.getSender())) {
                    m_uploadNofince = true;
                    msg.what = 5;

                    // The item is removed from the adapter's list on the UI thread before message 5
                    // redraws the grid.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            m_Data.remove(postion);

                            if (m_Adapter.m_AddisRemove && photo1 != null) {
                                m_Data.add(photo1);
                                m_Adapter.m_AddisRemove = false;
                            }
                        }
                    });
                } else {
                    msg.what = 2;
                }
                msg.obj = contact;
                handler.sendMessage(msg);
            }
        };
        th.start();
    }

    /**
     * 设置或取消私照
     */
    private void setPrivatePicture(final int postion) {
        toast1 = new CustomizecLoadingProgress(getBaseActivity());
        toast1.setSmallLayout();
        toast1.showLoading();
        Thread th = new Thread() {
            public void run() {

                ArrayList<DragUserAlbumInfo> m_Data = (ArrayList<DragUserAlbumInfo>) m_Adapter.getAlbumInfoList();

                DragUserAlbumInfo AlbumInfo = m_Data.get(postion);

                int status = 0;
                if (AlbumInfo.status.equals("1")) {
                    status = 1;
                } else {
                    status = 0;
                }
                EventArges eventMsg = UserAlbumHelper.EditUserAlbumDesc(AlbumInfo.m_id, "", status);
                String editStatus = (String) eventMsg.getEventAges();
                String contact = (String) eventMsg.getOtherEventAges();

                Message msg = Message.obtain();
                if (((Boolean) eventMsg.getSender())) {
                    m_uploadNofince = true;

                    msg.what = 5;

                    AlbumInfo.status = editStatus;

                } else {
                    msg.what = 2;
                }
                msg.obj = contact;
                handler.sendMessage(msg);
            }
        };
        th.start();
    }

    /**
     * 选择本地图片或拍照
     */
    private void chooseUserPicture() {

        // 相片路径
        m_camerHeaderPath = MediaManager.CreateJPGPath();
        m_camerHeaderPathTemp = MediaManager.CreateJPGPath();
        MediaManagerBase.createNewFile(m_camerHeaderPathTemp);

        CustomizeDialogMenu dialog = new CustomizeDialogMenu(m_context);
        List<DialogsMenuItemInfo> items1 = new ArrayList<DialogsMenuItemInfo>();
        DialogsMenuItemInfo dialogsItemInfo1 = new DialogsMenuItemInfo(1, "本地图片");
        DialogsMenuItemInfo dialogsItemInfo2 = new DialogsMenuItemInfo(2, "手机拍摄");
        items1.add(dialogsItemInfo1);
        items1.add(dialogsItemInfo2);

        dialog.setItems(items1, false);
        dialog.setTitle("上传照片");
        dialog.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {
            @Override
            public void CallBack(int menuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
                // Menu id 1 opens the multi-picture picker and id 2 opens the camera.
                switch (menuId) {
                    case 1:
                        openAlblum();
                        break;
                    case 2:
                        openCamera();
                        break;
                    default:
                        break;
                }


            }
        });
        dialog.show();
    }

    /**
     * 开启照相机
     */
    public void openCamera() {
        // EXTRA_OUTPUT makes the camera app save the full-size image to m_camerHeaderPath instead
        // of returning a thumbnail; the result comes back with PHOTOHRAPH.
        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定拍照获取的照片的保存位置
        intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(m_camerHeaderPath)));
        getBaseActivity().startActivityForResult(intent1, PHOTOHRAPH);
    }

    /**
     * 打开相册
     */
    public void openAlblum() {
        // Started with startActivity rather than for a result, so no request code comes back here
        // from it. It receives the current grid count, the photo limit and whether the upload is
        // private.
        Intent intent = new Intent(getBaseActivity(), Dynamic_Multipic_Activity.class);
        intent.putExtra("tempindex", 1);
        intent.putExtra("tempcount", m_Adapter.getCount());
        intent.putExtra("maxpics", m_maxPics);
        intent.putExtra("onleForMe", is_upload_me);
        getBaseActivity().startActivity(intent);
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks CropPhoto for a square output of the helper's album size at JPEG quality 85,
        // written to m_camerHeaderPath instead of returned as a bitmap. After a camera capture the
        // input and output are the same file. The result arrives with PHOTORESOULT.
        int size = UserAlbumHelper.getAlbumImageSize();


        try {
            Intent intent = new Intent(getBaseActivity(), CropPhoto.class);
            intent.setDataAndType(uri, "image/*");

            intent.putExtra("crop", false);
            intent.putExtra("aspectX", 1);//裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", size);//输出图片大小
            intent.putExtra("outputY", size);

            intent.putExtra("scale", false);
            intent.putExtra("return-data", false);//直接返回bitmap可能会很大，占用内存
            intent.putExtra("quality", 85);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    m_camerHeaderPath)));
            getBaseActivity().startActivityForResult(intent, PHOTORESOULT);
        } catch (ActivityNotFoundException e) {
            AppLogs.PrintException(e);
        }
    }

    @Override
    public void onCreateView(Object args) {
    }


    @Override
    public void onDestroyView(Object args) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the null check plus clearing the field keeps a second call from
        // unregistering twice.
        if (myBroadcastReceiver != null) {
            getBaseActivity().unregisterReceiver(myBroadcastReceiver);
        }
        myBroadcastReceiver = null;
    }

    private DragUserAlbumInfo photo1;

    //删除单张照片
    public void deletePhotos(final int position) {
        CustomizeDialogs customizeDialogs = new CustomizeDialogs(getBaseActivity());
        customizeDialogs.setTitle("温馨提示");
        customizeDialogs.setMessage("确定要删除该相片吗？");
        customizeDialogs.setCancelable(true);
        customizeDialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
            @Override
            public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
                if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
                    Delete(position, photo1);

                    toast1 = new CustomizecLoadingProgress(getBaseActivity());
                    toast1.setSmallLayout();
                    toast1.showLoading();

                    thisDialogs.cancel();
                } else if (CustomzieHelp.DialogPick.cancel.equals(pickType)) {
                    thisDialogs.cancel();
                }

            }
        });
        customizeDialogs.show();

    }

    /**
     * 上传到服务器
     */
    public void UpAlbumToServer() {
        // Nothing happens until chooseUserPicture has created a path. Otherwise the file is
        // uploaded on a new thread with the private flag. Success sends message 7 with the stored
        // item from getOtherEventAges; failure sends message 6 with the text from getEventAges,
        // the reverse of the fields the delete helper uses.
        if (m_camerHeaderPath != null) {
            toast1 = new CustomizecLoadingProgress(getBaseActivity());
            toast1.setSmallLayout();
            toast1.showLoading();

            Thread th = new Thread() {
                public void run() {
                    EventArges eventMsg = UserAlbumHelper.uploadUserAlbum(m_camerHeaderPath, "", is_upload_me);
                    Message msg = Message.obtain();
                    if (((Boolean) eventMsg.getSender())) {
                        msg.what = 7;
                        msg.obj = eventMsg.getOtherEventAges();
                    } else {
                        msg.what = 6;
                        msg.obj = eventMsg.getEventAges();
                    }
                    handler.sendMessage(msg);
                }
            };
            th.start();
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("yueliao.weiling.view.photo.uploaded.action".equals(action)) {
                // A missing "event_tag" extra gives -1, which falls to the default branch and does
                // nothing.
                int model = intent.getIntExtra("event_tag", -1);
                switch (model) {
                    case 1:
                        String path = intent.getStringExtra("net_path");
                        StringUtil.stringNotEmpty(path);
                        break;

                    default:

                        break;
                }
            }
        }

    }

}
