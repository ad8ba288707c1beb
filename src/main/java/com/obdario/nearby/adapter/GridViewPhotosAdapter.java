/*
 * Adapts a list of UserPhoto entries to a grid of thumbnails, each cell an ImageView loaded from
 * the photo's thumb URL with shared rounded options. Cells are recycled through a ViewHolder in
 * the view tag, and a null list counts as empty.
 */
package com.obdario.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdario.model.constant.UserConstant;
import com.obdario.nearby.entity.UserPhoto;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

/**
 * 我的照片列表适配器
 * */
public class GridViewPhotosAdapter extends BaseAdapter{

    List<UserPhoto> pohotoUris = new ArrayList<UserPhoto>();
    private Context context;

    public GridViewPhotosAdapter(Context context, List<UserPhoto> pohotoUris) {
        this.context = context;
        this.pohotoUris = pohotoUris;
    }

    public List<UserPhoto> getPohotoUris() {
        return pohotoUris;
    }

    /**
     * Replaces the list reference only; the caller has to notify the grid afterwards.
     */
    public void resetPohotoUris(List<UserPhoto> pohotoUris) {
        this.pohotoUris = pohotoUris;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, which also makes getItem return null.
        return pohotoUris != null ? pohotoUris.size() : 0;
    }

    @Override
    public UserPhoto getItem(int position) {
        return (getCount() > 0) ? pohotoUris.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        final UserPhoto userPhoto = getItem(position);
        // When the item is null the incoming convertView is returned untouched, and it may be
        // null.
        if (userPhoto != null) {
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.grid_view_item_picture, null, false);
                mHolder.grid_picture_image = (ImageView) convertView
                        .findViewById(R.id.picture_image);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // Clearing the bitmap first keeps a recycled cell from showing the previous photo
            // until the new thumbnail arrives.
            mHolder.grid_picture_image.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(userPhoto.getThumb(),
                    mHolder.grid_picture_image,
                    UserConstant.optionsCommenRoundPx);
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView grid_picture_image;
    }

}
