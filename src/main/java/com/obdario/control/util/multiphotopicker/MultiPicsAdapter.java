/*
 * Binds each image path in a grid to a cell with a thumbnail and a selection toggle, and keeps the
 * chosen paths in an ordered list. Taps on the toggle or its container add or remove the path, up
 * to a limit that depends on m_index, m_maxpics and m_hasNum. Taps on the thumbnail only report
 * the path. Every outcome is reported to pressOverListener with a numeric code. Each bind
 * reapplies the selection look from the list, so reused cells never keep a previous item's state.
 */
package com.obdario.control.util.multiphotopicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdario.common.util.StringUtil;
import com.obdario.control.CallBack.FastCallBack;

import java.util.LinkedList;
import java.util.List;

import yueliao.weiling.R;

/**
 * 多图上传的适配器
 *
 */
public class MultiPicsAdapter extends MultipicCommonAdapter<String> {

    /**
     * Selected paths in the order they were chosen; the selection look of every cell is read from
     * this list.
     */
    private List<String> mSelectedImage = new LinkedList<>();
    private int m_index=0;
    /**已经存在的大小*/
    private int m_hasNum = 0;
    /**允许的最大张数*/
    private int m_maxpics = 0;

    public MultiPicsAdapter(Context context, LinkedList<String> mDatas, int itemLayoutId,FastCallBack press,int index,int hasNum, int maxpic ) {
        super(context, mDatas, itemLayoutId);
        pressOverListener =press;
        m_index = index;
        m_hasNum = hasNum;
        m_maxpics = maxpic;
    }
    /**
     * 刷新选中结果
     * @param path
     */
    public void updataStatues(String path){
        // Empty paths are ignored. Unlike a tap, this toggle does not check the selection limit
        // before adding.
        if(StringUtil.stringNotEmpty(path) && mSelectedImage != null){
            if(mSelectedImage.contains(path))
                mSelectedImage.remove(path);
            else
                mSelectedImage.add(path);
            notifyDataSetChanged();
        }
    }
    public FastCallBack pressOverListener; // 选择状态回调

    @Override
    public void convert(final MultipicViewHolder helper, final String item) {
        // Resets the cell to placeholder images before the URL loads, so a reused cell does not
        // briefly show the previous item.
        helper.setImageResource(R.id.id_item_image, R.drawable.ms_common_def_square_rightangle);
        helper.setImageResource(R.id.id_item_select, R.drawable.ms_dynamic_photo_choice);
        helper.setImageByUrl(R.id.id_item_image,item );

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect    = (ImageView) helper.getView(R.id.id_item_select);
        final RelativeLayout mRtSelect    = (RelativeLayout) helper.getView(R.id.rt_item_select);

        // A new listener is created for each bind, so it always acts on the item currently shown
        // in the cell.
        View.OnClickListener onListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedImage.contains(item)){
                    // Deselecting reports code 3 with the path.
                    mSelectedImage.remove(item);
                    mSelect.setImageResource(R.drawable.ms_dynamic_photo_choice_n);
                    mImageView.setColorFilter(null);
                    if(pressOverListener!=null)
                        pressOverListener.callback(3,item);
                }else{
                    // The limit is 9 unless m_index is 1, in which case m_maxpics is used.
                    int temp_num = 9;
                    if (m_index == 1) {
                        temp_num =  m_maxpics ;
                    }
                    // Room left is the limit minus images already present. Example: limit 9 with
                    // m_hasNum 3 allows 6 picks; a seventh tap reports code 4 with the limit 9
                    // instead of adding.
                    if(mSelectedImage.size() >= (temp_num -m_hasNum)){
                        if(pressOverListener!=null)
                            pressOverListener.callback(4,temp_num);
                    }else{
                        // A successful selection reports code 2 with the path.
                        mSelectedImage.add(item);
                        mSelect.setImageResource(R.drawable.ms_dynamic_photo_choice);
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                        if(pressOverListener!=null)
                            pressOverListener.callback(2,item);
                    }
                }
            }
        };
        mSelect.setOnClickListener(onListener);
        mRtSelect.setOnClickListener(onListener);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the thumbnail itself reports code 1 with the path and does not change
                // the selection.
                if(pressOverListener!=null)
                    pressOverListener.callback(1,item);
            }
        });

        // Reapplies the selected or unselected look from the list on every bind.
        if(mSelectedImage.contains(item)){
            mSelect.setImageResource(R.drawable.ms_dynamic_photo_choice);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }else{
            mSelect.setImageResource(R.drawable.ms_dynamic_photo_choice_n);
            mImageView.setColorFilter(null);
        }
    }
}
