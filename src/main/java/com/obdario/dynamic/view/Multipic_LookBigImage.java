/*
 * Full-screen pager over a UserPhotos list passed in the launch intent, opened at a given page. In
 * mode 0 (the 'formIndex' extra) it shows a select toggle and a bottom count, lets the user flip
 * the current photo's flag up to nine selections, and reports each flip through
 * BoardCastManager.sendPicChoose. In any other mode the title button shows a page counter instead.
 * The current page and m_selectItemTemp come from the intent and are then kept current by
 * onPageSelected, while taps on a picture hide or show the title and bottom bars.
 */
package com.obdario.dynamic.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.util.Function;
import com.obdario.common.util.StringUtil;
import com.obdario.control.tools.AppLogs;
import com.obdario.dynamic.adapter.MultiImagePagerAdapter;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.more.view.photo.MyViewPager;
import com.obdario.user.model.UserPhotos;
import com.obdario.view.BaseActivity;

import yueliao.weiling.R;

public class Multipic_LookBigImage extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private int m_index = 0;
    /**
     * Selected count from 'chooseSize'. It changes locally on each toggle, is shown in the bottom
     * button, and is checked against the limit of nine.
     */
    private int m_count = 0;
    private int m_Current_Num = 0;//当前页
    private int m_Total_Num = 0;//总图片数
    private Toast               m_Toast;
    private UserPhotos photos = null;
    private TextView look_img_back_title;

    private LinearLayout layout_right;
    private Button look_img_title_right;
    private RelativeLayout m_layout_title;
    /**
     * The album entry on the current page. The toggle edits its flag in place, so paging away and
     * back shows the changed state.
     */
    private DragUserAlbumInfo m_selectItemTemp;
    private MyViewPager pager;
    private MultiImagePagerAdapter pagerAdapter;


    private RelativeLayout m_layout_down;
    private Button mImageCount;
    private TextView mCountDone;


    private boolean m_show_title;//是否显示标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookbigphoto);
        getIntentValues();
        initView();
        setDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 'curretPage' must be a valid index whenever the list is non-empty, since it is read with get
     * directly. An empty or missing list leaves m_selectItemTemp null, and setDate then builds no
     * pager.
     */
    public void getIntentValues() {
        Intent intent = getIntent();
        m_Current_Num = intent.getIntExtra("curretPage", 0);
        m_index = intent.getIntExtra("formIndex", 0);
        m_count = intent.getIntExtra("chooseSize", 0);
        photos = (UserPhotos) intent.getSerializableExtra("userPhotos");
        if(photos != null)
        {
            m_Total_Num = photos.getAlbumInfos().size();
            if(photos != null && m_Total_Num > 0 )
            {
                m_selectItemTemp =  photos.getAlbumInfos().get(m_Current_Num);
            }
        }
    }


    private void initView() {
        look_img_back_title = (TextView) this
                .findViewById(R.id.titleTextView);
        layout_right = (LinearLayout) this
                .findViewById(R.id.layout_rightButton);
        layout_right.setVisibility(View.VISIBLE);
        look_img_title_right = (Button) this
                .findViewById(R.id.rightButton);
        look_img_back_title.setText("照片查看");

        pager = (MyViewPager) findViewById(R.id.pager);
        m_layout_title = (RelativeLayout) findViewById(R.id.layout_title_multi_lookbigphoto);
        // Only mode 0 looks up the bottom bar and count button. In other modes they stay null, and
        // setDataChange and viewChange skip them.
        if (m_index == 0) {
            m_layout_down = (RelativeLayout) findViewById(R.id.layout_id_bottom);
            mImageCount = (Button) findViewById(R.id.id_total_count);
            viewChange(true);
            setDataChange();
            // Shared by the right button and its layout, so a tap on either toggles the current
            // photo.
            View.OnClickListener rightOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(m_selectItemTemp != null)
                    {
                        if(m_selectItemTemp.flag == 1)
                        {
                            m_selectItemTemp.flag = 0;
                            m_count--;
                        }
                        else
                        {
                        	// Adding is refused once nine are chosen. For example, with m_count 8
                        	// a tap makes it 9; the next add only shows the toast, while removing
                        	// still works.
                        	if (m_count >= 9) {
                        		GetToast(true).SetShowLocationOnButtom(true);
                            	GetToast(true).SetShowText(Function.getResourcesString(R.string.dynampic_pic_max)).Show(3);
                        		return;
                        	}
                            m_selectItemTemp.flag = 1;
                            m_count++;
                        }

                        setDataChange();
                        // The broadcast goes out only for entries with a saved name, and only
                        // after the local flag and count have already changed.
                        if(StringUtil.stringNotEmpty(m_selectItemTemp.m_saveName))
                        {
                            BoardCastManager.sendPicChoose(m_selectItemTemp.m_saveName);
                        }
                    }
                }
            };
            layout_right.setOnClickListener(rightOnClick);
            look_img_title_right.setOnClickListener(rightOnClick);
        } else {
            // Page positions are zero-based, so page 0 of 5 reads 1/5.
            look_img_title_right.setText((m_Current_Num + 1) + "/"
                    + m_Total_Num);
        }
    }

    /**
     * 更改数据显示
     */
    private void setDataChange() {
        // The selected background shows only when the current entry exists and has flag 1.
        if(look_img_title_right!=null){
            look_img_title_right.setBackgroundDrawable((m_selectItemTemp != null && m_selectItemTemp.flag == 1) ?
                    Function.getResourcesDrawable(R.drawable.ms_dynamic_photo_choice) : Function.getResourcesDrawable(R.drawable.ms_dynamic_photo_choice_n));
        }
        if(mImageCount!=null){
            if(m_count >= 0){
                mImageCount.setText(String.valueOf(m_count));
            }
        }
    }

    /**
     * 设置图片
     */
    public void setDate() {
        if (photos != null && m_Total_Num > 0) {
            dataChange();
        }
    }

    /**
     * 数据转换
     */
    private void dataChange() {
        // Mode 1 and the other modes pass different arguments to the adapter. Both pass callBack,
        // so taps on a picture toggle the bars.
        if (m_index == 1) {
            pagerAdapter = new MultiImagePagerAdapter(this, photos.getAlbumInfos(),2,3,callBack);
        } else {
            pagerAdapter = new MultiImagePagerAdapter(this, photos.getAlbumInfos(),0,callBack);
        }
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(m_Current_Num);
        // The listener is attached after setCurrentItem, so the starting page relies on the entry
        // picked in getIntentValues rather than on onPageSelected.
        pager.setOnPageChangeListener(this);
    }


    /**
     * m_show_title records the current state so callBack can flip it.
     */
    private void viewChange(boolean isShowTitle) {
        if(!isShowTitle){
            m_show_title = false;
            if(m_layout_title!=null){
                m_layout_title.setVisibility(View.GONE);
            }
            if(m_layout_down!=null){
                m_layout_down.setVisibility(View.GONE);
            }
        }else{
            m_show_title = true;
            if(m_layout_title!=null){
                m_layout_title.setVisibility(View.VISIBLE);
            }
            if(m_layout_down!=null){
                m_layout_down.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 图片点击回调
     */
    private FastCallBack callBack = new FastCallBack() {
        @Override
        public void callback(int eventModel, Object ob) {
            // Events 3 and 4 both toggle the bars. Other codes and the four-argument form do
            // nothing.
            if (eventModel == 3) {
                viewChange(!m_show_title);
            } else if (eventModel == 4) {
                AppLogs.PrintAiliaoLog("====LookBigImage==图片点击====");
                viewChange(!m_show_title);
            }
        }

        @Override
        public void callback(int eventModel, Object ob, Object ob2, Object ob3) {
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            // A tap on the bottom count just closes the preview.
            case R.id.layout_total_count:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the current entry in step with the page, so the toggle edits the visible photo.
        // The right button shows the selected state in mode 0 and the page counter otherwise.
        m_Current_Num = arg0;
        m_selectItemTemp =  photos.getAlbumInfos().get(m_Current_Num);
        if (m_index == 0) {
            look_img_title_right.setBackgroundDrawable((m_selectItemTemp != null && m_selectItemTemp.flag == 1) ?
                    Function.getResourcesDrawable(R.drawable.ms_dynamic_photo_choice) : Function.getResourcesDrawable(R.drawable.ms_dynamic_photo_choice_n));
        } else {
            look_img_title_right.setText((m_Current_Num + 1) + "/"
                    + m_Total_Num);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
