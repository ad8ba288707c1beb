/*
 * Builds one settings row with a label, an icon from either a drawable resource or an image file
 * in the Customize media folder, and an optional "new" badge. The layout is inflated on the first
 * fill. The background selector and bottom line depend on IsTopChild and IsButtomChild, so these
 * flags must be set before FullSettingList. A click on the row calls ViewCallBack with 1 and
 * itemType, and NotifIcon reloads the file-based icon from the stored path.
 */
package com.obdario.view.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obdario.control.CallBack.FastCallBack;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.util.BitmapOperate;
import com.obdario.control.util.StringUtil;

import yueliao.weiling.R;

/**
 * @ClassName Setting_ItemList_Child
 * 功能描述：设置item（条目）
 */
public class Setting_ItemList_Child extends LinearLayout {
    private Context context;

    public boolean IsTopChild = false;                  // 子菜单顶部
    public boolean IsButtomChild = false;               // 子菜单底部
    /**
     * Reported as the second callback argument when the row is clicked.
     */
    public int itemType = -1;                           // 子菜单类型
    private TextView itemText;
    ImageView itemIcon;
    ImageView itemNewIcon;
    public Boolean isShowNew = false;                   // 是否需要显示 new 图标
    private ImageView bottomLineImageView;              // 底部线条
    View currentView = null;
    TableRow tableRow = null;

    public FastCallBack ViewCallBack = null;

    /**
     * 功能描述：构造函数
     *
     * @param context 上下文对象
     */
    public Setting_ItemList_Child(Context context) {
        super(context);
        this.context = context;
    }

    public Setting_ItemList_Child(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 功能描述：填充设置列表
     *
     * @param ItemText   子菜单文字
     * @param ItemLogoID 子菜单logo
     * @param ItemType   子菜单类型
     * @param isShowNew  是否需要显示 new 图标
     */
    public void FullSettingList(String ItemText, int ItemLogoID, int ItemType, boolean isShowNew) {
        // Stored before inflation; the click listener reads itemType only when a click happens.
        this.itemType = ItemType;
        this.isShowNew = isShowNew;
        SetContentView();
        itemText.setText(ItemText);
        itemIcon.setImageResource(ItemLogoID);
        if (isShowNew) {
            itemNewIcon.setVisibility(VISIBLE);
        } else {
            itemNewIcon.setVisibility(GONE);
        }
        // Chooses the background from the position flags, which must already be set.
        SetItemLayoutBackGround();
    }

    /**
     * Stored only by the path-based fill, so NotifIcon does nothing for rows filled from a
     * resource.
     */
    private String ItemLogopath;

    public void FullSettingList(String ItemText, String ItemLogopath, int ItemType, boolean isShowNew) {
        this.itemType = ItemType;
        this.isShowNew = isShowNew;
        this.ItemLogopath = ItemLogopath;
        SetContentView();
        itemText.setText(ItemText);
        if (!StringUtil.StringEmpty(ItemLogopath)) {
            // The path is reduced to a file name without extension and resolved to a full path
            // under the Customize image folder. The icon changes only if a bitmap loads; otherwise
            // it keeps the layout's default.
            String fileName = MediaManager.getFileNameNotExt(ItemLogopath);
            if (!fileName.equals("") && fileName != null) {
                String UserImagePath = MediaManager.GetFileFullPath(MediaManager.MediaModel.Customize, MediaManager.FileType.Image, fileName, true);
                Bitmap bit = BitmapOperate.GetBitmap(UserImagePath);          //图片显示
                if (bit != null) {
                    itemIcon.setImageBitmap(bit);
                }
            }
        }
        if (isShowNew) {
            itemNewIcon.setVisibility(VISIBLE);
        } else {
            itemNewIcon.setVisibility(GONE);
        }
        SetItemLayoutBackGround();
    }

    /**
     * 功能描述：判断界面是否填充，并有条件的填充界面
     */
    private void SetContentView() {
        // Inflation happens once, and later fills reuse the same child views. With attachToRoot
        // true, inflate returns this view, so currentView is the row itself and the lookups search
        // its inflated children.
        if (currentView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            currentView = mInflater.inflate(R.layout.control_setting_list_item, this, true);
            tableRow = (TableRow) currentView.findViewById(R.id.setting_item_tablerow);
            bottomLineImageView = (ImageView) currentView.findViewById(R.id.setting_item_bottom_line);
            itemText = (TextView) currentView.findViewById(R.id.setting_item_des_text);
            itemIcon = (ImageView) currentView.findViewById(R.id.setting_item_icon);
            itemNewIcon = (ImageView) currentView.findViewById(R.id.setting_item_new_flag);

            // listener is a field set up during construction, so it already exists here.
            tableRow.setOnClickListener(listener);

        }
    }

    /**
     * 功能描述：子菜单点击监听事件
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads ViewCallBack and itemType at click time, so values assigned after filling are
            // the ones reported.
            if (ViewCallBack != null) {
                ViewCallBack.callback(1, itemType);
            }
        }
    };

    /**
     * Depends on an earlier FullSettingList, since itemIcon exists only after inflation. Repeats
     * the path-based icon load and leaves the icon unchanged when no bitmap loads.
     */
    public void NotifIcon() {
        if (!StringUtil.StringEmpty(ItemLogopath)) {
            String fileName = MediaManager.getFileNameNotExt(ItemLogopath);
            if (!fileName.equals("") && fileName != null) {
                String UserImagePath = MediaManager.GetFileFullPath(MediaManager.MediaModel.Customize, MediaManager.FileType.Image, fileName, true);
                Bitmap bit = BitmapOperate.GetBitmap(UserImagePath);          //图片显示
                if (bit != null) {
                    itemIcon.setImageBitmap(bit);
                }
            }
        }
    }

    /**
     * 功能描述：设置子菜单背景图片
     */
    void SetItemLayoutBackGround() {
        // Four cases: top only gets the up selector, top and bottom gets the alone selector,
        // bottom only gets the down selector, and neither gets the center one. The bottom line is
        // hidden for any bottom row.
        if (IsTopChild) {
            if (!IsButtomChild)
                tableRow.setBackgroundResource(R.drawable.setting_bg_1up_selector);
            else                                                     //need setting alone backgournd
            {
                tableRow.setBackgroundResource(R.drawable.setting_bg_4alone_selector);
                bottomLineImageView.setVisibility(View.GONE);
            }
        } else {
            if (IsButtomChild) {
                tableRow.setBackgroundResource(R.drawable.setting_bg_3down_selector);
                bottomLineImageView.setVisibility(View.GONE);
            } else
                tableRow.setBackgroundResource(R.drawable.setting_bg_2center_selector);
        }
    }
}
