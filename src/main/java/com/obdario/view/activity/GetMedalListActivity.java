/*
 * Shows a grid of medals. When the starting Intent carries a MedalList under "medalList", its
 * medals and owner name are shown directly. Otherwise the logged-in user's medals are fetched with
 * GetMedalListAsyncTask. The task reports back through doAfterAscTask, which forwards the list to
 * mHandler, and the handler rebuilds the adapter on the UI thread. Tapping a medal opens
 * MedalDialogActivity with that entity.
 */
package com.obdario.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.common.util.DensityUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.more.asynctask.GetMedalListAsyncTask;
import com.obdario.more.entity.MedalEntity;
import com.obdario.more.entity.MedalList;
import com.obdario.more.view.MedalDialogActivity;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

public class GetMedalListActivity extends BaseActivity implements IAscTaskCallBack {
	public static final int ASYNC_GET_MY_MEDAL 	= 3;
	private GridView gv_Medal;
	private TextView tv_title;
	private Button navbar_leftButton;
	/**
	 * Needs initUI to have run, since it writes tv_title. With no extra, the grid stays empty
	 * until the async task delivers.
	 */
	public void getIntentInfo(){
		MedalList medal = (MedalList) getIntent().getSerializableExtra("medalList");
		if(medal != null){
			medalEntities = medal.getMedalList();
			tv_title.setText(medal.getName() + "的勋章");
			setMedalAdapter();
		}else{
			getMedalList();
			tv_title.setText(ApplicationBase.userInfo.getNickname() + "的勋章");
		}
	};
	
	/**
	 * Builds a fresh adapter on every call, so a later list replaces the grid contents entirely.
	 * medalEntities must be non-null, because getCount calls size on it.
	 */
	public void setMedalAdapter(){
		medalAdapter = new MedalAdapter(medalEntities);
		gv_Medal.setAdapter(medalAdapter);
		gv_Medal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MedalEntity entity = (MedalEntity) parent.getItemAtPosition(position);
				Intent intent = new Intent(GetMedalListActivity.this,MedalDialogActivity.class);
				intent.putExtra("medal", entity);
				startActivity(intent);
			}
		});
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal_list);
		initUI();
		getIntentInfo();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj is the list posted by sendMessage from doAfterAscTask.
			case REQ_MEDAL:{
				medalEntities = (ArrayList<MedalEntity>) msg.obj;
				setMedalAdapter();
				break;
			}
			default:
				break;
			}
		}
	};
	private MedalAdapter medalAdapter;
	private List<MedalEntity> medalEntities;
	/**
	 * Used both as the async task id and as the Message what, so one constant ties the task result
	 * to the handler case.
	 */
	private static final int REQ_MEDAL = 3;
	private void getMedalList() {
		// The logged-in user's id is the only parameter passed to the task.
		new GetMedalListAsyncTask(this, REQ_MEDAL).execute(new String[] { ApplicationBase.userLoginInfo.getUserid() });
	}
	
	private void initUI() {
		tv_title = (TextView) findViewById(R.id.public_titlebar_layou_title);
		navbar_leftButton = (Button) findViewById(R.id.navbar_leftButton);
		gv_Medal = (GridView) findViewById(R.id.meda_grid);
		navbar_leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> data) {
	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> data) {
	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		switch (taskID) {
		case REQ_MEDAL: {
			// Reads the "list" entry of the task's result map and hands it to mHandler instead of
			// touching the adapter here.
			medalEntities = (ArrayList<MedalEntity>) data.get("list");
			sendMessage(REQ_MEDAL,medalEntities);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {
		
	}
	
	public void sendMessage(int what,Object obj){
		Message message = new Message();
		message.what=what;
		message.obj=obj;
		mHandler.sendMessage(message);
	}
	
	private class MedalAdapter extends BaseAdapter{
		List<MedalEntity> arrayList = null;
		public DisplayImageOptions userRoundOptions = null;
		public MedalAdapter(List<MedalEntity> arrayList){
			this.arrayList = arrayList;
			// The field initializer runs before the constructor body, so this test always finds
			// null. Each adapter therefore builds its own options: a square placeholder for
			// loading and failure, 7dp rounded corners converted to pixels, and memory and disc
			// caching.
			if (userRoundOptions == null) {
				userRoundOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.ms_common_def_header_square)
						.showImageOnFail(R.drawable.ms_common_def_header_square)
						.cacheInMemory(true)
						.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(ApplicationBase.ctx, 7))) // 指定圆角，设置图像圆角的弧度
						.cacheOnDisc(true)
						.imageScaleType(ImageScaleType.EXACTLY).build();
			}
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is offered, and caches its two child views
			// in a ViewHolder tag so findViewById runs once per row view.
			if(view == null){
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(GetMedalListActivity.this).inflate(R.layout.layout_medal_listitem, viewGroup, false);
				viewHolder.medal_head = (ImageView) view.findViewById(R.id.medal_head);
				viewHolder.medal_name = (TextView) view.findViewById(R.id.medal_name);
				view.setTag(viewHolder);
			}else{
				viewHolder= (ViewHolder) view.getTag();
			}
			MedalEntity entity = (MedalEntity) getItem(position);
			if(entity != null){
				ImageLoader.getInstance().displayImage(entity.getImage(), viewHolder.medal_head,userRoundOptions);
				viewHolder.medal_name.setText(entity.getName());
				// An is_own value of "0" marks an unowned medal and uses the default color. Any
				// other value uses the medal name color.
				if(entity.getIs_own().equals("0")){
					viewHolder.medal_name.setTextColor(getResources().getColor(R.color.defaultcolor));
				}else{
					viewHolder.medal_name.setTextColor(getResources().getColor(R.color.medal_name_color));
				}
			}
			return view;
		}
		public class ViewHolder{
			private ImageView medal_head;
			private TextView medal_name;
		}
		
	}

	
}
