/*
 * Shows a list of CallChargeSet as rows with a name, an optional description, an extra description
 * and an icon. The row's state comes from the numeric "selected" string. Value 0 gives a disabled,
 * non-clickable white row with grey name text. Values 1 and 2 give enabled rows with the
 * more_item_selector background, and differ only in the icon drawable and its pressed flag. Rows
 * are recycled through a ViewHolder in the view tag. resetData swaps the list reference without
 * notifying, so the list redraws only after notifyDataSetChanged.
 */
package com.obdario.more.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.control.util.StringUtil;
import com.obdario.more.entity.CallChargeSet;

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

@SuppressLint("NewApi")
public class CallChargeSetAdapter extends BaseAdapter {
    public class ViewHolder {
        public TextView callchargelist_txt1;
        public TextView callchargelist_txt2;
        public TextView callchargelist_txt3;
        public ImageView callchargelist_img;
        public RelativeLayout callchargelist_rl;
    }

    private Context context;

    private List<CallChargeSet> data = new ArrayList<CallChargeSet>();

    public CallChargeSetAdapter(Context context, List<CallChargeSet> data) {
        this.context = context;
        // Keeps the caller's list reference, not a copy; getCount and getItem need it to be
        // non-null.
        this.data = data;
    }

    public List<CallChargeSet> getData() {
        return data;
    }

    public void resetData(List<CallChargeSet> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CallChargeSet getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.adapter_call_charge_set_item, null);
            viewHolder.callchargelist_img = (ImageView) view.findViewById(R.id.img);
            viewHolder.callchargelist_txt1 = (TextView) view.findViewById(R.id.txt1);
            viewHolder.callchargelist_txt2 = (TextView) view.findViewById(R.id.txt2);
            viewHolder.callchargelist_txt3 = (TextView) view.findViewById(R.id.txt3);
            viewHolder.callchargelist_rl = (RelativeLayout) view.findViewById(R.id.rl);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        CallChargeSet callChargeSet = getItem(position);

        if (callChargeSet != null) {

            if (!StringUtil.stringEmpty(callChargeSet.getName())) {

                viewHolder.callchargelist_txt1.setText(callChargeSet.getName());

            } else {

                // Blanked so a recycled row doesn't keep the previous entry's name.
                viewHolder.callchargelist_txt1.setText("");
            }

            if (!StringUtil.stringEmpty(callChargeSet.getDesc())) {

                viewHolder.callchargelist_txt2.setText(callChargeSet.getDesc());
                viewHolder.callchargelist_txt2.setVisibility(View.VISIBLE);
            } else {

                // Only hidden, not cleared: the old text stays in the view but takes no space
                // until a later bind sets new text and makes it VISIBLE.
                viewHolder.callchargelist_txt2.setVisibility(View.GONE);
            }
            if (!StringUtil.stringEmpty(callChargeSet.getExtdesc())) {

                viewHolder.callchargelist_txt3.setText(callChargeSet.getExtdesc());
            } else {
                viewHolder.callchargelist_txt3.setText("");
            }

            // With an empty "selected" value none of the styling below runs, so the row keeps
            // whatever enabled state, colours and icon its recycled view had.
            if (!StringUtil.stringEmpty(callChargeSet.getSelected())) {


                // parseInt throws NumberFormatException for a non-numeric value such as "x".
                // Numbers other than 0, 1 and 2 match no branch and leave the styling unchanged.
                int s = Integer.parseInt(callChargeSet.getSelected());
                if (s == 0) {

                    // In state 0 both enabled and clickable are turned off, so the row ignores
                    // taps; the name goes to #888888 and the extra description to #b2b2b2.
                    viewHolder.callchargelist_rl.setEnabled(false);
                    viewHolder.callchargelist_img.setEnabled(false);
                    viewHolder.callchargelist_rl.setBackgroundColor(Color.parseColor("#ffffff"));
                    viewHolder.callchargelist_rl.setClickable(false);

                    viewHolder.callchargelist_img.setBackgroundResource(R.drawable.ms_round_bkx);

                    viewHolder.callchargelist_txt1.setTextColor(Color.parseColor("#888888"));
                    viewHolder.callchargelist_txt3.setTextColor(Color.parseColor("#b2b2b2"));

                } else if (s == 2) {
                    // In state 2 the icon is marked pressed and gets ms_round_xz; the row gets the
                    // selector background and black name text.
                    viewHolder.callchargelist_img.setPressed(true);
                    viewHolder.callchargelist_rl.setBackgroundResource(R.drawable.more_item_selector);
                    viewHolder.callchargelist_img.setBackgroundResource(R.drawable.ms_round_xz);
                    viewHolder.callchargelist_rl.setEnabled(true);
                    viewHolder.callchargelist_img.setEnabled(true);

                    viewHolder.callchargelist_txt1.setTextColor(Color.parseColor("#000000"));
                    viewHolder.callchargelist_txt3.setTextColor(Color.parseColor("#b2b2b2"));


                } else if (s == 1) {

                    viewHolder.callchargelist_rl.setEnabled(true);
                    viewHolder.callchargelist_rl.setBackgroundResource(R.drawable.more_item_selector);
                    viewHolder.callchargelist_img.setBackgroundResource(R.drawable.chekc_on_off1);
                    viewHolder.callchargelist_img.setEnabled(true);
                    // In state 1 the pressed flag is reset explicitly, because a recycled row last
                    // bound in state 2 would still have its icon pressed.
                    viewHolder.callchargelist_img.setPressed(false);

                    viewHolder.callchargelist_txt1.setTextColor(Color.parseColor("#000000"));
                    viewHolder.callchargelist_txt3.setTextColor(Color.parseColor("#b2b2b2"));
                }

            }

        }

        return view;
    }
}
