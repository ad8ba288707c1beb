/*
 * Shows a list of Task as rows, each with a name and a gold-coin button. The button's background
 * and enabled state follow the numeric status string. Status 1 enables the button. Status 2
 * disables it with a grey background. Status 3 disables it, shows the finish icon and greys the
 * name. Tapping the button reports the row's Task to the constructor's FastCallBack with code 100,
 * but only while the button is enabled and the status is exactly "1". Rows are recycled through a
 * ViewHolder in the view tag.
 */
package com.obdario.more.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.interfaces.FastCallBack;
import com.obdario.control.util.StringUtil;
import com.obdario.more.entity.Task;

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

public class DailyTaskAdapter extends BaseAdapter {

    public class ViewHolder {
        public RelativeLayout dailytasklist_rl_daily_task;
        public TextView dailytasklist_tv_name;
        public Button dailytasklist_btn_goldcoin;
        public ImageView dailytasklist_finishget;
    }

    private Context context;

    private List<Task> data = new ArrayList<Task>();
    /**
     * Called only from the button click below; it must be non-null whenever an enabled status-"1"
     * button can be tapped.
     */
    FastCallBack fastCallBack;

    public DailyTaskAdapter(Context context, List<Task> data, FastCallBack fastCallBack) {
        this.context = context;
        this.data = data;
        this.fastCallBack = fastCallBack;

    }

    public List<Task> getData() {
        return data;
    }

    public void resetData(List<Task> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Task getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Read before inflating and declared final, so the click listener created later can
        // capture this row's Task.
        final Task item = getItem(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.adapter_daily_task_item, null);

            viewHolder.dailytasklist_rl_daily_task = (RelativeLayout) view.findViewById(R.id.rl_daily_task);
            viewHolder.dailytasklist_tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.dailytasklist_btn_goldcoin = (Button) view.findViewById(R.id.btn_goldcoin);
            viewHolder.dailytasklist_finishget = (ImageView) view.findViewById(R.id.iv_finish_get);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (item != null) {

            if (!StringUtil.stringEmpty(item.getName())) {
                viewHolder.dailytasklist_tv_name.setText(item.getName());
            } else {
                viewHolder.dailytasklist_tv_name.setText("");
            }
            if (!StringUtil.stringEmpty(item.getGoldcoin())) {
                viewHolder.dailytasklist_btn_goldcoin.setText(item.getGoldcoin());
            } else {
                // With no goldcoin text, the button shows "0金币".
                viewHolder.dailytasklist_btn_goldcoin.setText("0金币");
            }
            if (!StringUtil.stringEmpty(item.getStatus())) {
                // Status is parsed again in each branch. A non-numeric value throws
                // NumberFormatException, and numbers other than 1, 2 and 3 leave the recycled
                // styling unchanged.
                if (Integer.parseInt(item.getStatus()) == 1) {
                    viewHolder.dailytasklist_finishget.setVisibility(View.GONE);
                    viewHolder.dailytasklist_btn_goldcoin.setEnabled(true);
                    viewHolder.dailytasklist_tv_name.setTextColor(Color.parseColor("#000000"));
                    viewHolder.dailytasklist_btn_goldcoin.setBackgroundResource(R.drawable.finish_task_bg);
                    // Sets the new background fully opaque after the resource is applied.
                    viewHolder.dailytasklist_btn_goldcoin.getBackground().setAlpha(255);
                } else if (Integer.parseInt(item.getStatus()) == 2) {
                    viewHolder.dailytasklist_finishget.setVisibility(View.GONE);
                    // Status 2 hides the finish icon and disables the button, but keeps the name
                    // black.
                    viewHolder.dailytasklist_btn_goldcoin.setEnabled(false);
                    viewHolder.dailytasklist_tv_name.setTextColor(Color.parseColor("#000000"));
                    viewHolder.dailytasklist_btn_goldcoin.setBackgroundResource(R.drawable.ms_prices_button_grey);
                } else if (Integer.parseInt(item.getStatus()) == 3) {
                    // Status 3 is the only state that shows the finish icon and greys the name to
                    // #888888.
                    viewHolder.dailytasklist_finishget.setVisibility(View.VISIBLE);
                    viewHolder.dailytasklist_tv_name.setTextColor(Color.parseColor("#888888"));
                    viewHolder.dailytasklist_btn_goldcoin.setEnabled(false);
                    viewHolder.dailytasklist_btn_goldcoin.setBackgroundResource(R.drawable.ms_gold_coins_button_get);
                }
            }
        }

        // viewHolder is assigned in two branches, so it is not effectively final; this final copy
        // lets the anonymous listener read it.
        final ViewHolder holder = viewHolder;
        // A new listener is set on every bind, so a recycled button always refers to the Task
        // currently shown, not the one it was first created for.
        viewHolder.dailytasklist_btn_goldcoin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is only attached to btn_goldcoin, so this case is the only one that
                // can match.
                switch (v.getId()) {
                    case R.id.btn_goldcoin:
                        // Both checks must pass. A status of "01" parses to 1 and enables the
                        // button, but fails "1".equals, so a tap sends nothing.
                        if (holder.dailytasklist_btn_goldcoin.isEnabled() && "1".equals(item.getStatus())) {
                            fastCallBack.callback(100, item);
                        }
                        break;
                }
            }
        });
        return view;
    }


}
