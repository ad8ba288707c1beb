/*
 * Shows two paged lists of visitor records, page 0 for those who visited the user and page 1 for
 * those the user visited, and swaps in an empty or VIP prompt view where a list has nothing to
 * show. onCreate builds both pages and starts one GetVisitorListAsyncTask per list, with task ID 0
 * or 1. doAfterAscTask posts each result to mHandler under the same number, and the handler
 * installs the adapter and picks the empty view from nowPage and checkVip. Rows can play a
 * visitor's sound clip: FastCallBack events 100 and 101 record the row, DownMusic supplies a local
 * path as message 2023, and soundCallBack posts 25 or 26 to update the play icon. The type field
 * and the adapters' isplay and selectIndex fields are the state these paths share.
 */
package com.obdario.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.chat.adapter.VisitorRecordAdapter;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.display.CircleBitmapDisplayer;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.FileManager;
import com.obdario.common.util.StringUtil;
import com.obdario.common.view.SimpleProgressTip;
import com.obdario.control.init.ActivityJumper;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.util.MyRingAudio;
import com.obdario.model.entity.VisitorEntity;
import com.obdario.model.net.FileDownloader;
import com.obdario.more.view.VipActivity;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.view.UserInfoDetailActivity;
import com.obdario.view.BaseActivity;
import com.obdario.view.adapter.VisitorPagerAdapter;
import com.obdario.view.asynctask.GetVisitorListAsyncTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sjb.manager.MessageSoundManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

/**
 * 访客记录界面
 */
public class VisitorRecordActivity extends BaseActivity implements ViewPager.OnPageChangeListener ,IAscTaskCallBack{
	/**
	 * Holds the two list pages built in getPageListView; onPageSelected mirrors its position into
	 * nowPage.
	 */
	private ViewPager mPager;
	private TextView tv_visitorme;
	private TextView tv_myvisitor;
	private ListView mListView1;
	private ListView mListView2;

	/**
	 * Starts as an empty list, not null, and the handler replaces it only with a non-empty result.
	 */
	private List<VisitorEntity> mVisitorMeList = new ArrayList<VisitorEntity>();
	/**
	 * Created only when message 0 carries entries; until then it stays null.
	 */
	private VisitorRecordAdapter mVisitorMeAdapter;
	
	private List<VisitorEntity> mMeVisitorList = new ArrayList<VisitorEntity>();
	private VisitorRecordAdapter mMeVisitorAdapter;
	
	private SimpleProgressTip mSPT;
	
	ImageView img_myvisitor;
	ImageView img_visitorme;
	ImageView img_no_visitor_head;
	RelativeLayout layout_my_visitor;
	RelativeLayout layout_visitor_me;
	RelativeLayout layout_no_visitor_view;
	LinearLayout layout_vip_visitor_null;
	LinearLayout layout_visitor_null;
	TextView tv_visitor_name;
	TextView tv_visitor_desc;
	TextView tv_visitor_desc1;
	Button btn_VipList;
	
	/**
	 * Counts shown by showNoVipView: type 1 uses visitorMeNum and any other type uses
	 * myVisitorNum. Their string lengths also set how far the red span reaches.
	 */
	public static String visitorMeNum="0";
	public static String myVisitorNum="0";
	
	VisitorPagerAdapter adapter;

	/**
	 * mPager must be found before getPageListView, and the list views must exist before the
	 * fetches start, because the handler writes adapters into mListView1 and mListView2.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vistore_record);
		findViewById(R.id.leftButton).setOnClickListener(onClickListener);

		tv_visitorme = (TextView) findViewById(R.id.tv_visitor_me);
		tv_myvisitor = (TextView) findViewById(R.id.tv_me_visitor);
		img_visitorme = (ImageView) findViewById(R.id.img_visitor_me);
		img_myvisitor = (ImageView) findViewById(R.id.img_me_visitor);
		img_no_visitor_head=(ImageView) findViewById(R.id.img_no_visitor_head);
		layout_my_visitor=(RelativeLayout) findViewById(R.id.layout_my_visitor);
		layout_visitor_me=(RelativeLayout) findViewById(R.id.layout_visitor_me);
		layout_my_visitor.setOnClickListener(onClickListener);
		layout_visitor_me.setOnClickListener(onClickListener);
		
		layout_no_visitor_view=(RelativeLayout) findViewById(R.id.layout_no_visitor_view);
		layout_vip_visitor_null=(LinearLayout) findViewById(R.id.layout_vip_visitor_null);
		layout_visitor_null=(LinearLayout) findViewById(R.id.layout_visitor_null);
		tv_visitor_name=(TextView) findViewById(R.id.tv_visitor_name);
		tv_visitor_desc1=(TextView) findViewById(R.id.tv_visitor_desc1);
		tv_visitor_desc=(TextView) findViewById(R.id.tv_visitor_desc);
		btn_VipList=(Button) findViewById(R.id.btn_VipList);
		btn_VipList.setOnClickListener(onClickListener);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		
		getPageListView();
		// The task IDs 0 and 1 used by these methods decide which page a result lands on;
		// "visitme" and "myvisit" are passed to the task as its request type.
		getVisitorMeList("visitme");
		getMeVisitorList("myvisit");

		// The same callback is set again by playAudio before each clip, so play state changes
		// reach mHandler.
		manager.m_messageSoundListener=soundCallBack;
	}

	/**
	 * Inflates the same list layout twice, once per page. The order of views.add makes page 0 the
	 * visited-me list and page 1 the my-visits list, which matches the tab clicks and the handler
	 * cases; both lists share clickListener.
	 */
	public void getPageListView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view1 = inflater.inflate(R.layout.activity_visitor_list, null);
		mListView1 = (ListView) view1.findViewById(R.id.lv_visitor_list);
		mListView1.setOnItemClickListener(clickListener);
		
		View view2 = inflater.inflate(R.layout.activity_visitor_list, null);
		mListView2 = (ListView) view2.findViewById(R.id.lv_visitor_list);
		mListView2.setOnItemClickListener(clickListener);
		
		views.add(view1);
		views.add(view2);

		adapter = new VisitorPagerAdapter(views,this);
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(this);
	}

	/**
	 * A VIP opens the tapped visitor's profile, passing the entity's userid and an empty distance;
	 * anyone else gets the open-VIP dialog instead.
	 */
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if(checkVip()){
				VisitorEntity visitorEntity;
				visitorEntity = (VisitorEntity) parent.getItemAtPosition(position);
				Intent activityIntent = new Intent(VisitorRecordActivity.this,
						UserInfoDetailActivity.class);
				activityIntent.putExtra("distance","");
				activityIntent.putExtra("userid",visitorEntity.getUserid());
				
				startMyActivity(activityIntent);
			}else{
				showTipOpenVipDialog();
			}
		}};
		
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tab headers move the pager directly, and onPageSelected then repaints the tabs
			// and the empty views. The VIP button opens VipActivity and closes this screen.
			switch (v.getId()) {
			case R.id.leftButton:
				finish();
				
				break;
			case R.id.layout_visitor_me:
				mPager.setCurrentItem(0);
				break;
			case R.id.layout_my_visitor:
				mPager.setCurrentItem(1);
				break;
			case R.id.btn_VipList:
				startMyActivity(new Intent(VisitorRecordActivity.this,VipActivity.class));
				finish();
				break;
			default:
				break;
			}
		}
	};

	// 分页视图集合
	List<View> views = new ArrayList<View>();

	/**
	 * VIP弹出层对话框
	 */
	private void showTipOpenVipDialog() {
		CustomizeDialogs Dialogs=new CustomizeDialogs(VisitorRecordActivity.this);
		Dialogs.setTitle(getString(R.string.wenxin_tip));
		Dialogs.setMessage(getString(R.string.open_vip_dialog_msg_for_visit));
		Dialogs.setCancelable(true);
		Dialogs.setButtonText(getString(R.string.open_vip),getString(R.string.dialog_cancel),null);
		Dialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel,
				new CustomizeDialogs.IDialogsCallBack(){
					public void EventActivated(CustomzieHelp.DialogPick pickType,CustomizeDialogs thisDialogs, Object Tag1,Object Tag2)
					{
						// Only the ok choice acts, going to the VIP screen through ActivityJumper;
						// any other choice does nothing here.
						if(CustomzieHelp.DialogPick.ok.equals(pickType))
						{
							ActivityJumper.jumpToVipActivity(VisitorRecordActivity.this);
						}
					}
		});
		Dialogs.show();
	}
	
	/**
	 * 获取访问我的的访客列表
	 */
	private void getVisitorMeList(String rtype) {
		// Task ID 0 returns through doAfterAscTask as handler message 0, which fills mListView1.
		new GetVisitorListAsyncTask(this, 0).execute(new String[] { rtype });
	}

	/**
	 * 获取我访问过的访客列表
	 */
	private void getMeVisitorList(String rtype) {
		// Task ID 1 becomes message 1, which fills mListView2.
		new GetVisitorListAsyncTask(this, 1).execute(new String[] { rtype });
	}
	
	/**
	 * Picks which adapter messages 25, 26 and 2023 update: 0 selects the visited-me adapter and
	 * anything else the my-visits adapter. FastCallBack sets it before a clip starts or stops.
	 */
	int type=0;
	/**
	 * Runs all list and play-state updates. Messages 0 and 1 are list results, 25 and 26 come from
	 * soundCallBack, and 2023 carries a local clip path from DownMusic.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ArrayList<VisitorEntity> visitorMeList = (ArrayList<VisitorEntity>) msg.obj;
				// A null or empty result keeps the list loaded earlier, so the empty check below
				// reads the old list, which starts out empty.
				if (visitorMeList != null && visitorMeList.size() > 0) {// 说明有人看我
					mVisitorMeList = visitorMeList;
					mVisitorMeAdapter = new VisitorRecordAdapter(VisitorRecordActivity.this,mVisitorMeList,back,0);
					mListView1.setAdapter(mVisitorMeAdapter);
				}
				// The empty view is changed only when this page is showing; otherwise
				// onPageSelected decides once the user swipes here. Page 0 shows the VIP-style
				// empty view without checking VIP.
				if(nowPage==0)
				{
					if (mVisitorMeList.size() == 0)
					{
						showVipView();
					}
				}
				break;
			case 1:
				ArrayList<VisitorEntity> meVisitorList = (ArrayList<VisitorEntity>) msg.obj;
				if (meVisitorList != null && meVisitorList.size() > 0) {// 说明我看过谁
					mMeVisitorList = meVisitorList;
					mMeVisitorAdapter = new VisitorRecordAdapter(VisitorRecordActivity.this,mMeVisitorList,back,1);
					mListView2.setAdapter(mMeVisitorAdapter);
				}
				// The second list starts hidden here. It is made visible only for VIP users who
				// have entries.
				mListView2.setVisibility(View.INVISIBLE);
				// On page 1, a non-VIP always gets showNoVipView(0), which shows myVisitorNum,
				// whatever the list holds. A VIP sees either the list or the empty view.
				if(nowPage==1)
				{
					if(checkVip()){
						if (mMeVisitorList.size() == 0)
						{
							showVipView();
						}
						else
						{
							layout_no_visitor_view.setVisibility(View.GONE);
							mListView2.setVisibility(View.VISIBLE);
						}
					}
					else
						showNoVipView(0);
				}
				break;
			// Playback has ended: clear the play flag on the adapter chosen by type, then stop the
			// sound and release what playAudio took.
			case 25:
				if(type==0)
				{
					mVisitorMeAdapter.isplay = false;
					mVisitorMeAdapter.notifyDataSetChanged();
				}else{
					mMeVisitorAdapter.isplay = false;
					mMeVisitorAdapter.notifyDataSetChanged();
				}
				stopPlayAudio();
				break;
			// Playback has started: set the play flag so the selected row shows its playing state.
			case 26:
				if(type==0)
				{
					mVisitorMeAdapter.isplay = true;
					mVisitorMeAdapter.notifyDataSetChanged();
				}else{
					mMeVisitorAdapter.isplay = true;
					mMeVisitorAdapter.notifyDataSetChanged();
				}
				break;
			case 2023:
				String path = (String) msg.obj;
				// Stores the local path on the entity, so a later tap on the same row passes a
				// non-http path to DownMusic and skips the download. An empty path is stored but
				// not played.
				entity.setSignsound(path);
				if (!StringUtil.stringEmpty(path)) {
					playAudio(path);
					if(type==0)
					{
						mVisitorMeAdapter.isplay = true;
						mVisitorMeAdapter.notifyDataSetChanged();
					}else{
						mMeVisitorAdapter.isplay = true;
						mMeVisitorAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;

			}
		}
	};

	
	private MessageSoundManager manager = new MessageSoundManager();
	/**
	 * Static, so it is shared across instances of this activity; it holds the row whose clip was
	 * last started or stopped.
	 */
	static VisitorEntity entity;
	/**
	 * Event 100 starts a clip for the row given as (entity, position, type), and event 101 stops
	 * it. Both record the position in selectIndex of the adapter chosen by type. The two-argument
	 * callback does nothing.
	 */
	FastCallBack back = new FastCallBack() {

		@Override
		public void callback(int eventModel, Object ob) {
		}

		@Override
		public void callback(int eventModel, Object ob, Object ob2, Object ob3) {
			if (eventModel == 100) {
				entity = (VisitorEntity) ob;
				int position = (Integer) ob2;
				type = (Integer) ob3;
				if(type==0)
				{
					mVisitorMeAdapter.selectIndex = position;
				}else {
					mMeVisitorAdapter.selectIndex = position;
				}
				DownMusic(entity.getSignsound(), mHandler);
			} else if (eventModel == 101) {
				entity = (VisitorEntity) ob;
				int position = (Integer) ob2;
				type = (Integer) ob3;
				if(type==0)
				{
					mVisitorMeAdapter.selectIndex = position;
					mVisitorMeAdapter.isplay = false;
					mVisitorMeAdapter.notifyDataSetChanged();
				}else{
					mMeVisitorAdapter.isplay = false;
					mMeVisitorAdapter.selectIndex = position;
					mMeVisitorAdapter.notifyDataSetChanged();
				}
				stopPlayAudio();
			}
		}
	};

	public void DownMusic(String url, Handler m_handler) {
		// Builds the target path from FileManager.AUDIO_PATH and the name part that MediaManager
		// returns for the url.
		String fileName = MediaManager.getFileNameNotExt(url);
		String UserImagePath = FileManager.AUDIO_PATH + "/" + fileName;
		// A url not starting with "http", such as a path stored by message 2023, is treated as
		// already local and posted straight back as message 2023.
		if (!url.startsWith("http")) {
			Message msg = Message.obtain();
			msg.what = 2023;
			msg.obj = UserImagePath;
			m_handler.sendMessage(msg);
			return;
		}
		// Otherwise FileDownloader receives the handler and saves the file to the path built
		// above.
		FileDownloader fd = new FileDownloader(url, m_handler);
		fd.setDownFileUrl(url);
		fd.setSavePath(UserImagePath);
		fd.downFile();
	}

	/**
	 * Undoes what playAudio set up: stops the sound, resets the play mode, releases the proximity
	 * wake lock and unregisters the headset receiver.
	 */
	public void stopPlayAudio() {
		manager.stopSoundByInternal();
		manager.setPlayModel(true);
		MyWakeLockManager.getInstance().releaseProximityWakeLock();
		unRegisterHearset();
	}

	/**
	 * Starts the clip with the speaker off. After that the proximity listener turns the speaker
	 * off when the phone is near, and on when it is far unless a headset is plugged in. The wake
	 * lock and headset receiver taken here are released by stopPlayAudio, or by soundCallBack when
	 * playback ends.
	 */
	public void playAudio(String path) {

		manager.setPlayModel(true);
		manager.m_messageSoundListener = soundCallBack;
		manager.playSoundByInternal(path);


		MyWakeLockManager.getInstance().setDistanceListener(new MyWakeLockManager.DistanceListener() {
			@Override
			public void onNear() {
				setSpeakOn(false);
			}

			@Override
			public void onFar() {

				if (MyRingAudio.instance().checkHeadset()) {
					setSpeakOn(false);
				} else {
					setSpeakOn(true);
				}
			}
		});
		setSpeakOn(false);
		MyWakeLockManager.getInstance().acquireProximityWakeLock();
		registerHeadsetPlugReceiver();
		checkSHowPlayToast();

	}

	/**
	 * Only TrackEventActivated acts; the recording events and timer updates are ignored. It posts
	 * to mHandler, so adapter changes run on the thread that created the handler.
	 */
	private MessageSoundManager.iMessageSoundCallBack soundCallBack = new MessageSoundManager.iMessageSoundCallBack() {

		@Override
		public void RecordEventActivated(MessageSoundManager.MessageSoundRecord thisSound, boolean handle) {
		}

		@Override
		public void RecordTimerChange(MessageSoundManager.MessageSoundRecord thisSound, long timer, float sound_db) {
		}

		@Override
		public void TrackEventActivated(MessageSoundManager.MessageSoundTrack t, int playType) {
			// 播放完成或失败的几个状态都返回这个接口，然后清空对应的数据。
			if (playType == -1 || playType == 2) {
				MyWakeLockManager.getInstance().releaseProximityWakeLock();
				unRegisterHearset();
				Message msg = new Message();
				msg.what = 25;
				msg.arg1 = playType;
				if (mHandler != null)
					mHandler.sendMessage(msg);
			} else if (playType == 1) {
				// playType 1 posts 26 to mark the row as playing; any other value besides -1 and 2
				// is ignored.
				Message msg = new Message();
				msg.what = 26;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void TrackTimerChange(MessageSoundManager.MessageSoundTrack t, long timer, float sound_db) {
		}

	};

	public void doInAscTask(int taskID, Map<String, Object> data) {
	}

	/**
	 * Each finished fetch hands its "list" entry to mHandler under its task ID, so the UI work
	 * happens in handleMessage; other task IDs are ignored.
	 */
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		if(taskID==0)
		{
			ArrayList<VisitorEntity> list = (ArrayList<VisitorEntity>) data.get("list");
			sendMessage(0, list);
		}
		if(taskID==1)
		{
			ArrayList<VisitorEntity> list = (ArrayList<VisitorEntity>) data.get("list");
			sendMessage(1, list);
		}
	}

	public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {
	}

	public void dobeforeAscTask(int taskID, Map<String, Object> data) {
	}
	
	/**
	 * 发送一条Handle消息
	 * @param what
	 * @param obj
	 */
	public void sendMessage(int what,Object obj) {
			// what selects the handler case and obj carries the payload.
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			mHandler.sendMessage(message);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	/**
	 * Index of the visible page. onPageSelected keeps it current, and the handler reads it to
	 * decide whether a fresh result should change the empty view.
	 */
	private int nowPage=0;
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void onPageSelected(int index) {
		nowPage=index;
		// The selected tab's text and underline get redTxt_default; the other tab gets
		// defaultcolor text and the stroke colour.
		if(index==0)
		{
			tv_visitorme.setTextColor(getResources().getColor(R.color.redTxt_default));
			tv_myvisitor.setTextColor(getResources().getColor(R.color.defaultcolor));
			img_visitorme.setBackgroundColor(getResources().getColor(R.color.redTxt_default));
			img_myvisitor.setBackgroundColor(getResources().getColor(R.color.common_rectangle_bar_stroke_color));
		}else
		{
			tv_visitorme.setTextColor(getResources().getColor(R.color.defaultcolor));
			tv_myvisitor.setTextColor(getResources().getColor(R.color.redTxt_default));
			img_visitorme.setBackgroundColor(getResources().getColor(R.color.common_rectangle_bar_stroke_color));
			img_myvisitor.setBackgroundColor(getResources().getColor(R.color.redTxt_default));
		}
		if(index==1)// 我看过的
		{
			// Page 1 with entries: a VIP sees the list, while others get the list hidden and the
			// non-VIP prompt. Without entries, a VIP sees the empty view and others the prompt.
			if(mMeVisitorList!=null&&mMeVisitorList.size()>0)
			{
				if(checkVip()){
					layout_no_visitor_view.setVisibility(View.GONE);
					mListView2.setVisibility(View.VISIBLE);
				}else{
					mListView2.setVisibility(View.INVISIBLE);
					layout_no_visitor_view.setVisibility(View.VISIBLE);
					showNoVipView(0);
				}
			}else
			{
				if(checkVip()){
					showVipView();
				}else
				{
					showNoVipView(0);
				}
					
			}
		}else// 看过我的
		{
			// Page 0 never checks VIP: entries hide the empty view, and no entries show it.
			if(mVisitorMeList!=null&&mVisitorMeList.size()>0)
			{
				layout_no_visitor_view.setVisibility(View.GONE);
			}else
			{
				showVipView();
			}
		}
	}
	
	/**
	 * 判断用户是否是VIP
	 */
	public boolean checkVip(){
		// A vip_level that StringUtil.stringEmpty reports as empty, or one equal to "0", counts as
		// non-VIP; for example "0" gives false and "3" gives true.
		return !(StringUtil.stringEmpty(ApplicationBase.userInfo.getVip_level())||ApplicationBase.userInfo.getVip_level().equals("0"));
	}

	
	/**
	 * 没有访客的界面处理
	 */
	public void showVipView(){

		// Empty view for the VIP case: it greets the user by nickname, shows their round avatar
		// and both description lines with the VIP panel, and hides the non-VIP panel.
		layout_no_visitor_view.setVisibility(View.VISIBLE);
		layout_vip_visitor_null.setVisibility(View.VISIBLE);
		layout_visitor_null.setVisibility(View.GONE);
		tv_visitor_desc.setVisibility(View.VISIBLE);
		tv_visitor_desc1.setVisibility(View.VISIBLE);
		tv_visitor_name.setText("Hi,"+ApplicationBase.userInfo.getNickname());
		ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(),img_no_visitor_head,userRoundOptions);
	}
	
	/**
	 * 非VIP用户的界面处理
	 */
	public void showNoVipView(int type){
		// Non-VIP prompt: the panels are swapped compared with showVipView, and the second
		// description line is hidden. The type parameter shadows the field of the same name.
		layout_no_visitor_view.setVisibility(View.VISIBLE);
		tv_visitor_name.setText("Hi,"+ApplicationBase.userInfo.getNickname());

		layout_vip_visitor_null.setVisibility(View.GONE);
		layout_visitor_null.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(),img_no_visitor_head,userRoundOptions);
		tv_visitor_desc.setVisibility(View.VISIBLE);
		if(type==1)
		{
			tv_visitor_desc.setText("有"+visitorMeNum+"人来看过你");
			SpannableStringBuilder ssb = new SpannableStringBuilder(tv_visitor_desc.getText().toString());
			ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.redTxt));
			// "有" takes one character, so the red span starts at index 1 and covers only the
			// count. For example, visitorMeNum "12" gives the text 有12人来看过你 and a span from 1 to
			// 3. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
			ssb.setSpan(Span, 1, 1+visitorMeNum.length(), 33);
			tv_visitor_desc.setText(ssb);
		}else{
			tv_visitor_desc.setText("你看过"+myVisitorNum+"人");
			SpannableStringBuilder ssb = new SpannableStringBuilder(tv_visitor_desc.getText().toString());
			ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.redTxt));
			// "你看过" takes three characters, so the span starts at 3. For example, myVisitorNum "5"
			// gives 你看过5人 and a span from 3 to 4.
			ssb.setSpan(Span, 3, 3+myVisitorNum.length(), 33);
			tv_visitor_desc.setText(ssb);
		}
		
		tv_visitor_desc1.setVisibility(View.GONE);
		
	}
	
	/**
	 * Used by both empty views: the default header shows while loading or on failure, the image is
	 * cached in memory and on disk, and it is drawn as a circle.
	 */
	private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true).cacheOnDisc(true).displayer(new CircleBitmapDisplayer()).imageScaleType(ImageScaleType.EXACTLY)
			.build();
}
