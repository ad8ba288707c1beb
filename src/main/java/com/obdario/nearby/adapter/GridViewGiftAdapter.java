/*
 * Adapts a list of MyGift entries to a grid, one cell per gift showing its image through
 * CircleBitmapDisplayer, an "x"-prefixed count and its name. Cells are recycled through a
 * ViewHolder kept in each cell's tag, and empty fields are written as blanks so reused cells lose
 * old values. Callers swap the list with resetData and must then notify the grid themselves.
 */
package com.obdario.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.common.display.CircleBitmapDisplayer;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.StringUtil;
import com.obdario.nearby.entity.MyGift;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

/**
 * 我的礼物列表适配器
 */
public class GridViewGiftAdapter extends BaseAdapter {

    private Context context;
    private DisplayImageOptions userRoundOptions = null;
    private List<MyGift> data = new ArrayList<MyGift>();



    /**
     * The list is kept by reference, not copied, and must not be null because getCount calls
     * size() on it directly.
     */
    public GridViewGiftAdapter(Context context,  List<MyGift> listdata){
        this.context = context;
        data = listdata;
        // Gift icon options: the default square header shows while loading and on failure, and
        // CircleBitmapDisplayer draws the loaded result.
        userRoundOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ms_common_def_header_square)
                .showImageOnFail(R.drawable.ms_common_def_header_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    public List<MyGift> getData() {
        return data;
    }

    /**
     * Only swaps the reference; nothing here notifies the grid, so notifyDataSetChanged has to
     * follow.
     */
    public void resetData(List<MyGift> list) {
        this.data = list;
    }

    @Override
    public int getCount() {
        AppLogs.PrintLog("wwz", data.size() + "");
        return  data.size();
    }

    @Override
    public MyGift getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        if (convertView == null) {
            mHolder = new ViewHolder();
            // Passing the parent with attachToRoot false gives the cell the parent's layout params
            // without adding it to the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_gift_item,parent,false);

            mHolder.iv_small_gift = (ImageView) convertView.findViewById(R.id.iv_small_gift);
            mHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            mHolder.tv_gift_name = (TextView) convertView.findViewById(R.id.tv_gift_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        MyGift myGift = getItem(position);
        // A null entry leaves the recycled cell showing whatever it held before.
        if(myGift != null){
            if(!StringUtil.stringEmpty(myGift.getImage())){
                ImageLoader.getInstance().displayImage(myGift.getImage(), mHolder.iv_small_gift, userRoundOptions);
            }else{
                ImageLoader.getInstance().cancelDisplayTask(mHolder.iv_small_gift);
                mHolder.iv_small_gift.setImageDrawable(null);
                mHolder.iv_small_gift.setBackgroundResource(R.drawable.ms_common_def_header_square);
            }
            if(!StringUtil.stringEmpty(myGift.getNum())){
                // A count of "3" displays as "x3".
                mHolder.tv_count.setText(new StringBuilder("x").append(myGift.getNum()).toString());
            }else{
                mHolder.tv_count.setText("");
            }
            if(!StringUtil.stringEmpty(myGift.getName())){
                mHolder.tv_gift_name.setText(new StringBuilder("").append(myGift.getName()).toString());
            }else{
                mHolder.tv_gift_name.setText("");
            }
        }

        AppLogs.PrintLog("wwz", convertView.toString());


        return convertView;
    }
    public class ViewHolder
    {
        public ImageView iv_small_gift;
        public TextView tv_count;
        public TextView tv_gift_name;
    }

}
