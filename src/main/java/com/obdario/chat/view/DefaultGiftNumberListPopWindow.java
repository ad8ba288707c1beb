/*
 * Shows a popup list of preset gift quantities: each row pairs an entry from a number array with
 * one from a word array, followed by an extra footer row. The constructor builds the list, the
 * adapter and a focusable popup once. show places the popup relative to an anchor view. Item
 * clicks go to the listener set by setOnNumberItemClickListener, and closing is reported through
 * setOnDismissListener.
 */
package com.obdario.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obdario.control.tools.AppLogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

public class DefaultGiftNumberListPopWindow implements AdapterView.OnItemClickListener {

    private static final String TAG = "DefaultGiftNumberListPopWindow";

    private Context mContext;
    private PopupWindow mPopupWindow;
    private OnNumberItemClickListener mOnNumberItemClickListener;

    public DefaultGiftNumberListPopWindow(Context context) {
        mContext = context;
        String[] numberArray = context.getResources().getStringArray(R.array.default_option_gift_number_array);
        String[] wordArray = context.getResources().getStringArray(R.array.default_option_gift_word_array);
        List<Map<String, String>> data = new ArrayList<>();
        // Loops over the number array, so the word array needs at least as many entries or
        // indexing throws; extra words are ignored.
        for (int i = 0; i < numberArray.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("number", numberArray[i]);
            map.put("word", wordArray[i]);
            data.add(map);
        }
        // Inflated with no parent; the popup's size comes from the PopupWindow constructor below.
        View view = LayoutInflater.from(context).inflate(R.layout.common_list, null);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setDivider(context.getResources().getDrawable(R.drawable.shape_default_gift_number_list_divider));
        listView.setFooterDividersEnabled(true);
        listView.setHeaderDividersEnabled(true);
        listView.setBackgroundResource(R.drawable.ms_gift_bj);
        TextView textView = new TextView(context);
        textView.setText(R.string.other_number);
        textView.setTextColor(Color.parseColor("#ff7f00"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
        int paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        textView.setPadding(0, paddingTop, 0, paddingBottom);
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer follows the adapter rows, so clicking it reports a position equal to the
        // entry count, for example 6 when there are six numbers.
        listView.addFooterView(textView);
        // The keys map each row's number and word onto the item layout's two TextViews.
        SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.default_gift_number_list_item, new String[]{"number", "word"}, new int[]{R.id.numberTextView, R.id.wordTextView});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157, context.getResources().getDisplayMetrics());
        // 157dp wide and as high as its content; focusable so that it takes input while open.
        mPopupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setAnimationStyle(R.style.DefaultGiftNumberListPopWindow);
        // A non-null background lets the focusable popup close on an outside touch or the back
        // key.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    public void show(View anchor) {
        // Needs the anchor to have three parent levels that are Views. The offset is the third
        // ancestor's height minus the anchor's top and its parent's top, so 800 - 20 - 600 = 180.
        // With BOTTOM gravity, that lifts the popup's bottom edge 180 px above the bottom of the
        // window.
        int paddingBottom = ((View) anchor.getParent().getParent().getParent()).getHeight() - anchor.getTop() - ((View) anchor.getParent()).getTop();
        AppLogs.PrintLog(TAG, "y = " + paddingBottom);
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, paddingBottom);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void setOnNumberItemClickListener(OnNumberItemClickListener listener) {
        mOnNumberItemClickListener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mPopupWindow.setOnDismissListener(listener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnNumberItemClickListener != null) {
            // Row clicks pass that row's map from the SimpleAdapter; the footer, added without a
            // data object, passes null.
            mOnNumberItemClickListener.onNumberItemClicked(position, parent.getAdapter().getItem(position));
        }
    }

    public interface OnNumberItemClickListener {
        void onNumberItemClicked(int position, Object item);
    }

}
