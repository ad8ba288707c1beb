/*
 * A grid of face images fed from a list of FaceListInfo. DataBinds stores the list and flow type
 * and sets an inner adapter on the first call. Later calls, like refreshList, only tell the
 * adapter to redraw from the list it already holds. Each cell shows an animated GIF view when the
 * platform type is above 0 and the type is DefaultGifFace; otherwise it shows a static image from
 * the item's resource id.
 */
package com.obdario.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obdario.control.gif.FaceListInfo;
import com.obdario.control.gif.GifView;
import com.obdario.control.phone.SystemPlatform;
import com.obdario.control.viewflow.MyViewFlowsType;

import java.util.List;

import yueliao.weiling.R;

public class FaceListView extends GridView {

    private imgaeListAdapter m_face_Adapter = null;
    private List<FaceListInfo> m_face_ItemsList = null;
    private Context m_Context = null;
    private MyViewFlowsType m_FlowsType;

    public FaceListView(Context context) {
        super(context);
        initControl(context);
    }

    public FaceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }
    private int m_Layout_ID = -1;
    private int SelectIndex = -1;

    private void initControl(Context context) {
        m_Context = context;
        setCacheColorHint(0);
    }
    public int getItemClickPosition(){
        return SelectIndex;
    }

    public void DataBinds(List<FaceListInfo> face_ItemsList, MyViewFlowsType FlowsType){
        // The list and type passed on any later call are ignored, so only changes made inside the
        // first list appear after the refresh.
        if (m_face_Adapter == null) {
            m_face_ItemsList = face_ItemsList;
            m_face_Adapter = new imgaeListAdapter(m_Context);
            m_face_Adapter.SetItems(m_face_ItemsList);
            m_FlowsType = FlowsType;
            setAdapter(m_face_Adapter);
        }else{
            m_face_Adapter.notifyDataSetChanged();
        }


    }

    @Override
    public int getCount() {
        int count = 0;
        if(m_face_ItemsList != null && m_face_ItemsList.size() > 0){
            count = m_face_ItemsList.size();
        }
        return count;
    }

    /**
     * Returns null for positions outside 0 to size-1 instead of throwing.
     */
    public FaceListInfo getItem(int position) {
        if (checkPositionIn(position)){
            return m_face_ItemsList.get(position);
        }else {
            return null;
        }

    }

    public boolean checkPositionIn(int position){
        boolean isIn = false;
        if (m_face_ItemsList != null && position >= 0 && position < m_face_ItemsList.size()){
            isIn = true;
        }
        return isIn;
    }

    class imgaeListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<FaceListInfo> Items;

        public imgaeListAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void SetItems(List<FaceListInfo> item) {
            Items = item;
        }

        @Override
        public FaceListInfo getItem(int position) {
            // Unlike the outer getItem, this does no bounds check and relies on the grid asking
            // only for positions below getCount.
            if (Items == null) {
                return null;
            }

            FaceListInfo gv = Items.get(position);
            if (gv == null) {
                return null;
            }
            return gv;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            FaceListInfo TempItem = getItem(position);
            // For a null item the recycled view is returned unchanged, which may itself be null.
            if (TempItem != null) {
                // The item layout id is resolved once and then reused for every cell.
                if (m_Layout_ID <= 0)
                    m_Layout_ID = R.layout.control_facelist_gridview_item;
                View v;
                if (convertView == null) {
                    v = mInflater.inflate(m_Layout_ID, parent, false);
                } else {
                    v = (View) convertView;
                }
                // The position is stored as the cell's tag, replacing any tag left from the row it
                // was recycled from.
                v.setTag(Integer.valueOf(position));
                // GIF cells are set to COVER_STOP_DECODER and given the resource id. Each branch
                // makes only its own image view visible and leaves the other one as the layout set
                // it.
                if( SystemPlatform.getSupperPlatformType() > 0 && m_FlowsType == MyViewFlowsType.DefaultGifFace) {
					GifView iv = (GifView) v.findViewById(R.id.control_GridView_ItemImage_gif);
					iv.setGifImageType(GifView.GifImageType.COVER_STOP_DECODER);
					iv.setGifImage(TempItem.FaceResId);
					iv.setVisibility(View.VISIBLE);
                }else{
					ImageView iv = (ImageView) v.findViewById(R.id.control_GridView_ItemImage);
					iv.setImageResource(TempItem.FaceResId);
					iv.setVisibility(View.VISIBLE);
                }

                convertView = v;

            }
            return convertView;

        }

        @Override
        public int getCount() {
            return (Items != null) ? Items.size() : 0;
        }

        // 在list中的序号
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public void refreshList() {
        if(m_face_Adapter != null){
            m_face_Adapter.notifyDataSetChanged();
        }
    }
}
