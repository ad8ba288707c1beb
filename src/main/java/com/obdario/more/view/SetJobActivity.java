/*
 * Lets the user pick a job from the two-level selector in ViewMiddle and returns the choice to the
 * caller. The current value arrives in the "job" extra as a "level1-level2" pair, one of two
 * literal single values, or empty; initView turns it into the two strings ViewMiddle preselects,
 * falling back to "0","0". When the selector reports a non-empty choice, an unchanged value just
 * finishes and a new one is returned under "job" with result code 4.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.obdario.common.util.StringUtil;
import com.obdario.control.tools.AppLogs;
import com.obdario.more.adapter.JobCategoryAdapter1;
import com.obdario.more.adapter.JobCategoryAdapter2;
import com.obdario.more.entity.JobCategory1;
import com.obdario.more.view.layout.ViewMiddle;
import com.obdario.view.BaseActivity;
import com.obdario.view.activity.UserBaseInfoActivity;

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

public class SetJobActivity extends BaseActivity implements View.OnClickListener {

	private Button leftButton;

	private ListView lv_category1,lv_category2;
	private JobCategoryAdapter1 jobCategoryAdapter1;
	private JobCategoryAdapter2 jobCategoryAdapter2;
	private ViewMiddle view_middle;

	private String detailJob;
	
	private List<JobCategory1> list = new ArrayList<JobCategory1>();
	private ArrayList<String> list1 = new ArrayList<String>();
	private JobCategory1 item;
	private int levelPosition1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_job_layout1);
		
		detailJob = getIntent().getStringExtra("job");
		
		initView();
	}
	private void initView() {
		view_middle = (ViewMiddle) findViewById(R.id.view_middle);
		if (StringUtil.stringEmpty(detailJob)) {
			view_middle.updateShowText("0","0");
		} else if(!detailJob.contains("-")){
			if(detailJob.equals("学生")){
				 view_middle.updateShowText("学生","学生");
			}else if(detailJob.equals("无")){
				 view_middle.updateShowText("无","无");
			}else{
				view_middle.updateShowText("0","0");
			}
		}else {
			// Only the first two parts are used; e.g. "a-b-c" preselects a and b, while "a-"
			// splits to one part and falls back to "0","0".
			String[] s = detailJob.split("-");
			AppLogs.PrintLog("devtag", "选择项为"+detailJob);
			if (s.length>1) {
				view_middle.updateShowText(s[0],s[1]);
			} else {
				view_middle.updateShowText("0","0");
			}
		}
		view_middle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				// An empty choice leaves the screen open.
				if(!StringUtil.stringEmpty(showText)){
					if (showText.equals(detailJob)) {
						finish();
					} else {
						Intent intent = new Intent(SetJobActivity.this, UserBaseInfoActivity.class);
						intent.putExtra("job", showText);
						setResult(4,intent);
						finish();
					}
				}
			}
		});
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;

		default:
			break;
		}
	}
}
