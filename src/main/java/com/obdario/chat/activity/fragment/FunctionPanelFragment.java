/*
 * Shows a grid of chat functions and forwards taps to the host activity together with the tapped
 * item's data map. Each cell is built from a logo drawable and a title string resource at the same
 * index. Two entries also carry a "new" badge, shown or hidden by stored boolean flags. After the
 * first layout pass the grid measures one cell and spreads the leftover width evenly between
 * columns. The activity can later clear a badge through dismissSmallVideoNew by passing back the
 * map it received.
 */
package com.obdario.chat.activity.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obdario.common.view.SystemVersionUtil;
import com.obdario.control.init.AppData;
import com.obdario.control.tools.AppLogs;
import com.obdario.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

public class FunctionPanelFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "FunctionPanelFragment";
    /**
     * Paired with FUNCTION_TITLE_RES_IDS by index, so both arrays must keep the same length and
     * order. The loop in onCreateView runs over this array's length, and the click position is
     * this index.
     */
    private final int[] FUNCTION_LOGO_RES_IDS = {
            R.drawable.ms_chat_open_gift,
            R.drawable.ms_chat_open_call,
            R.drawable.ms_chat_open_private,
            R.drawable.ms_chat_open_smallvideo,
            R.drawable.ms_chat_open_sincere,
            R.drawable.ms_chat_open_sincere_private,
            R.drawable.ms_chat_open_picture,
            R.drawable.ms_chat_big_expression};
    private final int[] FUNCTION_TITLE_RES_IDS = {
            R.string.gift, 
            R.string.phone, 
            R.string.privateimage,
            R.string.small_video,
            R.string.truth_text,
            R.string.private_truth_text,
            R.string.image,
            R.string.big_express};
    /**
     * Each key in FROM binds to the view in TO at the same index inside a grid cell. FROM[2] holds
     * a badge drawable id or -1.
     */
    private final String[] FROM = {"logo", "title", "new"};
    private final int[] TO = {R.id.logoImageView, R.id.titleTextView, R.id.newImageView};

    private GridView mFunctionGridView;
    private SimpleAdapter mFunctionGridAdpater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_function_panel, container, false);
        mFunctionGridView = (GridView) contentView.findViewById(R.id.functionGridView);
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < FUNCTION_LOGO_RES_IDS.length; ++i) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(FROM[0], FUNCTION_LOGO_RES_IDS[i]);
            map.put(FROM[1], FUNCTION_TITLE_RES_IDS[i]);
            // Indices 4 and 5 are the two truth entries. Their badge shows while the stored flag
            // is absent or true, because true is passed as the default. The other entries get no
            // "new" key.
            if (i == 4) { // 真心话
                map.put(FROM[2], AppData.getBooleanData("small_truth_new_show", true) ? R.drawable.ms_chat_add_new : -1);
            } else if (i == 5) { // 私密真心话
                map.put(FROM[2], AppData.getBooleanData("small_private_truth_new_show", true) ? R.drawable.ms_chat_add_new : -1);
            }
            data.add(map);
        }
        mFunctionGridAdpater = new SimpleAdapter(getActivity(), data, R.layout.function_grid_item, FROM, TO);
        // Titles are stored as string resource ids, so default binding would display the raw
        // number. The binder resolves the resource for titleTextView only. It returns false for
        // the other views so they keep the default image binding.
        mFunctionGridAdpater.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                boolean result = false;
                switch (view.getId()) {
                    case R.id.titleTextView:
                        ((TextView)view).setText(((Integer)data).intValue());
                        result = true;
                        break;
                }
                return result;
            }
        });
        mFunctionGridView.setAdapter(mFunctionGridAdpater);
        mFunctionGridView.setOnItemClickListener(this);
        // The grid's width is known only after layout, so the spacing is computed here. Example:
        // width 720, padding 20 on each side, 4 columns and cell width 150 give (720 - 40 - 600) /
        // 3 = 26.67, which the +0.5 rounds to 27.
        mFunctionGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @TargetApi(16)
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Only the first cell is measured, so every cell is assumed to share its width.
                // UNSPECIFIED specs give the cell's natural size.
                View view = mFunctionGridAdpater.getView(0, null, mFunctionGridView);
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(widthMeasureSpec, heightMeasureSpec);
                int itemViewWidth = view.getMeasuredWidth();
                AppLogs.PrintLog(TAG, "itemViewWidth:" + itemViewWidth);
                int horizontalSpacing = (int) (((mFunctionGridView.getWidth() - mFunctionGridView.getPaddingLeft()
                        - mFunctionGridView.getPaddingRight() - mFunctionGridView.getNumColumns() * itemViewWidth)
                        / ((mFunctionGridView.getNumColumns() - 1) * 1.0f)) + 0.5);
                AppLogs.PrintLog(TAG, "HorizontalSpacing:" + horizontalSpacing);
                mFunctionGridView.setHorizontalSpacing(horizontalSpacing);
                // The listener removes itself after its first run, so the spacing is set once.
                // Below API 16 the older removal method is used.
                if (SystemVersionUtil.hasJellyBean()) {
                    mFunctionGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mFunctionGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        return contentView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof OnFunctionItemClickedListener) {
            // SimpleAdapter.getItem returns the map held in the data list, so the activity
            // receives the same map the adapter binds from.
            Map<String, Object> data = (Map<String, Object>) mFunctionGridAdpater.getItem(position);
            ((OnFunctionItemClickedListener)activity).onFunctionItemClicked(position, data);
        }
    }

    /**
     * Sets the "new" value to -1 (no badge) and rebinds just that cell in place. The position is used as a
     * child index, which matches only while the first item is visible.
     */
    public void dismissSmallVideoNew(int position, Map<String, Object> data) {
        data.put(FROM[2], -1);
        View convertView = mFunctionGridView.getChildAt(position);
        // Passing the existing child as convertView rebinds only that cell instead of the whole
        // grid.
        mFunctionGridAdpater.getView(position, convertView, mFunctionGridView);
    }

    /**
     * 使用 FunctionPanelFragment 的 Activity 需要实现 OnFunctionItemClickedListener 接口，以获取功能点击事件
     *
     */
    public interface OnFunctionItemClickedListener {
        /**
         * 回调函数
         *
         * @param id 功能图图标和文字的索引，也就是 position
         * @param data 被点击项的数据
         */
        void onFunctionItemClicked(int id, Map<String, Object> data);
    }
}
