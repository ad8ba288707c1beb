/*
 * Records a voice note of up to RecordTime seconds over a pager of photos passed in the launching
 * Intent, and lets the user pick a cover photo, delete photos, replay the recording and publish
 * the set. Taps, recorder callbacks and player callbacks all become numbered messages on
 * MyHandler. The handler flips the m_recording and m_playing flags, drives MessageSoundManager and
 * calls viewBackgroudChange to swap the visible controls. The photo list, m_Current_Num,
 * m_Total_Num and m_TopUrl are shared by the pager callbacks, photo deletion and the database
 * write. Publishing stores one row per photo and one for the voice file under a shared millisecond
 * timestamp, then closes the screen and broadcasts that key.
 */
package com.obdario.dynamic.view;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.chat.view.RoundProgressBar;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.manager.MyWakeLockManager;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.Function;
import com.obdario.control.util.PublicFunction;
import com.obdario.dynamic.adapter.MultiImagePagerAdapter;
import com.obdario.dynamic.dao.TaskBlogDao;
import com.obdario.dynamic.dao.TaskDao;
import com.obdario.dynamic.entity.TaskEntity;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.model.entity.UserAlbumInfo;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.more.view.photo.MyViewPager;
import com.obdario.user.model.UserPhotos;
import com.obdario.view.BaseActivity;
import com.sjb.manager.MessageSoundManager;
import com.weihua.tools.SharePreferenceHelp;

import yueliao.weiling.R;

/**
 * One object serves as both the click listener and the pager listener; onPageSelected is also
 * called directly after a deletion.
 */
public class Dynamic_PublicActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * 照片
	 */
	private UserPhotos photos = null;
	/**
	 * 当前第几张照片标识
	 */
	private int m_Current_Num = 0;
	/**
	 * 照片总数
	 */
	private int m_Total_Num = 0;
	/**
	 * 播放模式
	 */
	private boolean m_soundModel = true;
	/**
	 * 录音
	 */
	private MessageSoundManager.MessageSoundRecord m_thisSoundRecord = null;
	/**
	 * 录音管理实例
	 */
	private MessageSoundManager m_soundManager = null;
	/**
	 * 最新保存下来的语音文件地址
	 */
	private String voicePath = "";
	/**
	 * 是否播放中
	 */
	private boolean m_playing = false;
	/**
	 * 是否录音中
	 */
	private boolean m_recording = false;
	/**
	 * 录音/停止按钮
	 */
	private ImageView m_img_audio_start = null;
	/**
	 * 播放/暂停/继续按钮
	 */
	private ImageView m_img_audio_play = null;
	/**
	 * 左侧录音动画
	 */
	private ImageView m_img_audio_anim_left = null;
	/**
	 * 右侧录音动画
	 */
	private ImageView m_img_audio_anim_right = null;
	/**
	 * 录音动画资源
	 */
	private AnimationDrawable animationDrawable_left = null;
	/**
	 * 录音动画资源
	 */
	private AnimationDrawable animationDrawable_right = null;
	/**
	 * 播放进度条
	 */
	private RoundProgressBar roundProgressBar = null;
	/**
	 * 重录
	 */
	private LinearLayout layout_reaudio = null;
	/**
	 * 发布
	 */
	private LinearLayout layout_public = null;
	/**
	 * 播放布局
	 */
	private RelativeLayout layout_audio_play = null;
	/**
	 * 最长录音时间（秒）
	 */
	private long RecordTime = 180;
	/**
	 * 标题
	 */
	private TextView tv_title, tv_currenNum, tv_setpic, tv_recordView;
	/**
	 * 重录
	 */
	private TextView tv_reAudio;
	/**
	 * 发布
	 */
	private TextView tv_public;
	/**
	 * 说明文字
	 */
	private TextView tv_intro;
	/**
	 * 照片展示
	 */
	private MyViewPager pager;
	/**
	 * 包裹照片的适配器
	 */
	private MultiImagePagerAdapter pagerAdapter;
	/**
	 * 录音总时长
	 */
	private long mTotalTime;

	/**
	 * 当前选中的照片实例
	 */
	private UserAlbumInfo m_selectItemTemp = null;
	/**
	 * 当前封面路径
	 */
	private String m_TopUrl = null;

	/**
	 * 上次点击时间
	 */
	private long m_last_Presstime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamicpublic);
		// The order matters: views are looked up first so getIntentValues can update tv_setpic,
		// and the intent is read before setDate so dataChange sees the photo list and count.
		initView();
		getIntentValues();
		setDate();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获得前一个页面传递的值
	 */
	public void getIntentValues() {
		Intent intentValues = getIntent();
		// The "curretPage" extra picks the starting photo and defaults to 0; the serializable
		// "userPhotos" extra supplies the list.
		m_Current_Num = intentValues.getIntExtra("curretPage", 0);
		photos = (UserPhotos) intentValues.getSerializableExtra("userPhotos");
		if (photos != null) {
			m_Total_Num = photos.getAlbumInfos().size();
			if (photos != null && m_Total_Num > 0) {
				// The photo shown at launch becomes the cover when it has a non-empty save name,
				// so publishing marks it first unless the user picks another one.
				m_selectItemTemp = (UserAlbumInfo) photos.getAlbumInfos().get(m_Current_Num);
			}
			if (m_selectItemTemp != null && StringUtil.stringNotEmpty(m_selectItemTemp.m_saveName)) {
				m_TopUrl = m_selectItemTemp.m_saveName;
				if (tv_setpic != null) {
					tv_setpic.setText("\u5f53\u524d\u5c01\u9762");
					tv_setpic.setBackgroundResource(R.drawable.ms_dynamic_set_button_pressed);
				}
			}
		}
	}

	/**
	 * 初始化界面变量
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titleTextView);
		tv_title.setText("\u5f55\u97f3");
		pager = (MyViewPager) findViewById(R.id.pager);
		tv_currenNum = (TextView) findViewById(R.id.tv_currenNum);
		tv_setpic = (TextView) findViewById(R.id.tv_setPic);
		tv_recordView = (TextView) findViewById(R.id.tv_audio_time);
		layout_reaudio = (LinearLayout) findViewById(R.id.layout_reaudio);
		layout_public = (LinearLayout) findViewById(R.id.layout_public);
		layout_audio_play = (RelativeLayout) findViewById(R.id.layout_audio_play);

		m_img_audio_start = (ImageView) findViewById(R.id.tv_audio_start);
		m_img_audio_play = (ImageView) findViewById(R.id.tv_audio_play);
		m_img_audio_anim_left = (ImageView) findViewById(R.id.iv_audioing_left);
		m_img_audio_anim_right = (ImageView) findViewById(R.id.iv_audioing_right);
		// The same resource is loaded twice so each ImageView holds its own drawable;
		// viewBackgroudChange starts and stops both together.
		animationDrawable_left = (AnimationDrawable) getResources().getDrawable(R.drawable.dynamic_audioing_list);
		animationDrawable_right = (AnimationDrawable) getResources().getDrawable(R.drawable.dynamic_audioing_list);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		tv_public = (TextView) findViewById(R.id.tv_audio_public);
		tv_intro = (TextView) findViewById(R.id.tv_pic_intro);
		tv_reAudio = (TextView) findViewById(R.id.tv_reaudio);
		layout_reaudio.setOnClickListener(this);
		// Starts in the idle layout: only the record button and intro text show, and publish is
		// hidden and not clickable.
		viewBackgroudChange(0, false);
	}

	/**
	 * 设置并初始化录音回调接口
	 */
	public void setDate() {
		// The pager is filled only when photos arrived, but the sound manager is created either
		// way, so recording works without photos.
		if (photos != null && m_Total_Num > 0) {
			dataChange();
		}
		m_soundManager = new MessageSoundManager();
		m_soundManager.setPlayModel(m_soundModel);
		// Routes every recorder and player event into soundCallBack.
		m_soundManager.m_messageSoundListener = soundCallBack;
	}

	/**
	 * 重新设置pager显示内容
	 */
	public void dataChange() {
		// The adapter receives the live album list, so removals in delPicFromList show up after
		// notifyDataSetChanged.
		pagerAdapter = new MultiImagePagerAdapter(this, photos.getAlbumInfos(), 1,null);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(m_Current_Num);
		pager.setOnPageChangeListener(this);
		// The counter is one-based: with m_Current_Num 2 and 5 photos it reads 3/5.
		tv_currenNum.setText(new StringBuilder().append(m_Current_Num + 1).append("/").append(m_Total_Num).toString());
	}

	/**
	 * @param change
	 *            0:等待录音,1:录音,2:播放,3:发布,4:重录
	 * @param isToStop
	 *            stop:true , not:false
	 */
	public void viewBackgroudChange(int change, boolean isToStop) {
		// Modes 0 and 4 reset to idle, mode 1 moves between recording and recorded, mode 2 between
		// playing and stopped, and mode 3 runs the publish checks instead of changing the layout.
		switch (change)// 录音
		{
		case 0:// 非录音
		case 4:// 重录
			if (true) {
				tv_recordView.setText("\u70b9\u51fb\u5f00\u59cb\u5f55\u97f3");
				m_img_audio_start.setBackgroundResource(R.drawable.btn_dynamic_record_bg);
				m_img_audio_start.setVisibility(View.VISIBLE);
				tv_intro.setVisibility(View.VISIBLE);
				layout_audio_play.setVisibility(View.GONE);
				m_img_audio_play.setVisibility(View.GONE);
				m_img_audio_play.setBackgroundResource(R.drawable.ms_dynamic_play_n);
				tv_public.setSelected(false);
				tv_public.setClickable(false);
				tv_public.setVisibility(View.GONE);
				layout_public.setVisibility(View.INVISIBLE);
			
				tv_reAudio.setVisibility(View.GONE);
				layout_reaudio.setVisibility(View.INVISIBLE);
				m_img_audio_anim_left.setVisibility(View.GONE);
				m_img_audio_anim_right.setVisibility(View.GONE);
			}
			break;
		case 1:// 录音中 isToStop stop为true
			if (true) {
				m_img_audio_start.setBackgroundResource(isToStop ? R.drawable.btn_dynamic_record_bg : R.drawable.btn_dynamic_recording_bg);
				// When recording ends, the record button is hidden and the play, re-record and
				// publish controls appear. Publish becomes selectable only when voicePath is
				// non-empty, and message 1 sets voicePath just before calling here.
				if (isToStop)// 完成录音
				{
					m_img_audio_start.setVisibility(View.GONE);
					m_img_audio_play.setBackgroundResource(R.drawable.btn_dynamic_play_bg);
					layout_audio_play.setVisibility(View.VISIBLE);
					m_img_audio_play.setVisibility(View.VISIBLE);
					layout_reaudio.setVisibility(View.VISIBLE);
					tv_reAudio.setVisibility(View.VISIBLE);
					layout_public.setVisibility(View.VISIBLE);
					tv_public.setVisibility(View.VISIBLE);
					animationDrawable_left.stop();
					animationDrawable_right.stop();
					m_img_audio_anim_left.setImageDrawable(Function.GetResourcesDrawable(R.drawable.ms_dynamic_tapes_1));
					m_img_audio_anim_right.setImageDrawable(Function.GetResourcesDrawable(R.drawable.ms_dynamic_tapes_1));
					tv_intro.setVisibility(View.INVISIBLE);
					
					
					if (StringUtil.stringNotEmpty(voicePath)) {
						m_img_audio_play.setClickable(true);
						tv_public.setSelected(true);
						tv_public.setClickable(true);
					} else {
						tv_public.setSelected(false);
						tv_public.setClickable(false);
					}
				} else// 开始录音
				{
					m_img_audio_play.setBackgroundResource(R.drawable.ms_dynamic_play_n);
					m_img_audio_play.setClickable(false);
					tv_public.setVisibility(View.GONE);
					layout_public.setVisibility(View.INVISIBLE);
				
					tv_reAudio.setVisibility(View.GONE);
					layout_reaudio.setVisibility(View.INVISIBLE);
					// The tape animations are swapped in and started while recording; on stop they
					// are halted and replaced by a still frame.
					m_img_audio_anim_left.setImageDrawable(animationDrawable_left);
					m_img_audio_anim_right.setImageDrawable(animationDrawable_right);
					m_img_audio_anim_left.setVisibility(View.VISIBLE);
					m_img_audio_anim_right.setVisibility(View.VISIBLE);
					animationDrawable_left.start();
					animationDrawable_right.start();
				}
			}
			break;
		case 2:// 停止播放 isToStop stop为true
			if (true) {
				// A stopped player gets the play icon and shows re-record and publish again.
				// During playback those two are hidden and the progress ring is reset to 0 and
				// shown, so neither can be tapped mid-playback.
				m_img_audio_play.setBackgroundResource(isToStop ? R.drawable.btn_dynamic_play_bg : R.drawable.btn_dynamic_playpause_bg);
				m_img_audio_start.setBackgroundResource(R.drawable.btn_dynamic_record_bg);
				m_img_audio_start.setVisibility(View.GONE);
				m_img_audio_play.setVisibility(View.VISIBLE);
				if (isToStop) {
					tv_public.setVisibility(View.VISIBLE);
					layout_public.setVisibility(View.VISIBLE);
					
					tv_reAudio.setVisibility(View.VISIBLE);
					layout_reaudio.setVisibility(View.VISIBLE);
					roundProgressBar.setVisibility(View.INVISIBLE);
				} else {
					tv_public.setVisibility(View.GONE);
					layout_public.setVisibility(View.INVISIBLE);
					tv_reAudio.setVisibility(View.GONE);
					layout_reaudio.setVisibility(View.INVISIBLE);
					roundProgressBar.setProgress(0);
					roundProgressBar.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 3:// 发布
			if (true) {
				// Publishing needs a saved voice path. Playback is stopped first so the wake lock
				// and headset receiver are released before the screen closes.
				if (StringUtil.stringNotEmpty(voicePath)) {
					stopPlayAudio();
					startToPublic();
				} else {
					GetToast(true).SetShowLocationOnButtom(true);
					GetToast(true).SetShowText("\u8bf7\u5148\u5f55\u5236\u8bed\u97f3\u518d\u53d1\u5e03").Show(3);
				}
			}
			break;

		}
	}

	/**
	 * 将播放时间显示到界面上进度条旁
	 * 
	 * @param timer
	 *            当前播放的时间
	 */
	private void setPlayProgress(long timer) {
		// Skips non-positive timers and a zero length, which also avoids dividing by zero.
		if (roundProgressBar != null && timer > 0 && mTotalTime > 0) {
			// Here timer is in milliseconds and mTotalTime in seconds (message 1 converts it).
			// Seconds are truncated before scaling: 4500 ms into a 10 s clip gives 4 * 100 / 10 =
			// 40 percent.
			int pro = (int) (timer / 1000 * 100 / mTotalTime);// 进度条的
			roundProgressBar.setProgress(pro);
			try {
				// While playing, the label shows elapsed whole seconds; otherwise it shows the
				// full length.
				tv_recordView.setText(PublicFunction.getSoundTime(m_playing ? timer / 1000 : mTotalTime));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void playVoice(String path) {
		if (m_soundManager != null) {
			// The play model is reapplied before each play, then the proximity wake lock and
			// headset receiver are set up; stopPlayAudio undoes both steps.
			m_soundManager.setPlayModel(m_soundModel);
			m_soundManager.playSoundByInternal(path);
			// 打开红外传感器监听
			MyWakeLockManager.getInstance().acquireProximityWakeLock();
			// 注册耳机
			registerHeadsetPlugReceiver();
		}
	}

	/**
	 * 停止播放录音
	 */
	public void stopPlayAudio() {
		// The flag is cleared first so the next play tap starts playback, and the play model is
		// reset to true once the sound stops.
		m_playing = false;
		if (m_soundManager != null) {
			m_soundManager.stopSoundByInternal();
			m_soundManager.setPlayModel(true);
			// 关闭红外传感器监听
			MyWakeLockManager.getInstance().releaseProximityWakeLock();
			// 取消耳机监听
			unRegisterHearset();

		}
	}

	/**
	 * 开始发布平铺数据
	 */
	private void startToPublic() {
		// After message 1 mTotalTime holds whole seconds, so a recording under one second is
		// refused with a toast.
		if (mTotalTime >= 1) {
			writeDataToDB(); // 写入数据库
			// writeDataToDB assigns dynamicType, so the broadcast built afterwards carries the new
			// timestamp as its blog task id. The application context is used because this activity
			// is already finishing.
			finish();
			// 发送广播通知IICallService
			Intent BroadIntent = new Intent("yueliao.weiling.IICallService.nofince");
			BroadIntent.putExtra("event_tag", 9);
			BroadIntent.putExtra("blogTaskId", dynamicType + "");
			ApplicationBase.ctx.sendBroadcast(BroadIntent);
		} else {
			GetToast(true).SetShowLocationOnButtom(true);
			GetToast(true).SetShowText("\u5f55\u97f3\u592a\u77ed,\u8fd8\u662f\u91cd\u5f55\u5427").Show(3);

		}
	}

	/**
	 * 设置当前封面
	 */
	private void setPicsTop() {
		if (m_selectItemTemp != null) {
			// Stores the shown photo's save name as the cover and marks the button; onPageSelected
			// keeps the button in step while paging.
			m_TopUrl = m_selectItemTemp.m_saveName;
			if (tv_setpic != null) {
				tv_setpic.setText("\u5f53\u524d\u5c01\u9762");
				tv_setpic.setBackgroundResource(R.drawable.ms_dynamic_set_button_pressed);
			}
			GetToast(true).SetShowLocationOnButtom(false);
			GetToast(true).SetShowText(m_selectItemTemp != null ? "\u5c01\u9762\u8bbe\u7f6e\u6210\u529f" : "\u5c01\u9762\u8bbe\u7f6e\u5931\u8d25").Show(2);
		}
	}

	/**
	 * 删除当前图片
	 */
	private void showDel() {
		CustomizeDialogs customizeDialogs = new CustomizeDialogs(this);
		customizeDialogs.setTitle("\u6e29\u99a8\u63d0\u793a");
		customizeDialogs.setMessage("\u786e\u5b9a\u5220\u9664\u5417\uff1f");
		customizeDialogs.setCancelable(true);
		customizeDialogs.setButtonText("\u786e\u5b9a", "\u53d6\u6d88", null);
		// Only the ok pick deletes; cancel or dismissal leaves the list untouched.
		customizeDialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {

			@Override
			public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
				if (CustomzieHelp.DialogPick.ok.equals(pickType))// 确定删除
				{
					delPicFromList();
				}
			}
		});
		customizeDialogs.show();
	}

	/**
	 * 删除图片
	 */
	private void delPicFromList() {
		// At least two photos are needed so one remains after removal; onClick checks the same
		// count before showing the dialog.
		if (photos != null && m_Total_Num > 1) {
			UserAlbumInfo th = null;
			try {
				// A failure during removal leaves th null, which leads to the failure toast
				// instead of a crash.
				th = (UserAlbumInfo) photos.getAlbumInfos().remove(m_Current_Num);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (th != null) {
				pagerAdapter.notifyDataSetChanged();
				// The adjustment below uses the count from before removal. For example, with 5
				// photos, deleting index 4 moves to 3; deleting any other index keeps it, which
				// now shows the photo that slid into its place.
				if (m_Current_Num == 0) {

				} else if (m_Current_Num == m_Total_Num - 1) {
					m_Current_Num--;
				}
				// Deleting the cover clears m_TopUrl, so writeDataToDB falls back to marking the
				// first photo.
				if (StringUtil.stringNotEmpty(th.m_saveName) && th.m_saveName.equals(m_TopUrl)) {
					m_TopUrl = null;
				}
				m_Total_Num = photos.getAlbumInfos().size();
				// m_Total_Num is refreshed first so the counter is right. onPageSelected is called
				// directly because the pager fires no selection event when the index stays the
				// same. The label and cover button must still follow the photo that slid in:
				// deleting index 1 of 3 stays on index 1 and shows 2/2.
				pager.setCurrentItem(m_Current_Num);
				onPageSelected(m_Current_Num);
				tv_currenNum.setText(new StringBuilder().append(m_Current_Num + 1).append("/").append(m_Total_Num).toString());
				GetToast(true).SetShowLocationOnButtom(true);
				GetToast(true).SetShowText("\u56fe\u7247\u5220\u9664\u6210\u529f").Show(3);

			} else {
				GetToast(true).SetShowLocationOnButtom(true);
				GetToast(true).SetShowText("\u56fe\u7247\u5220\u9664\u5931\u8d25").Show(3);
			}

		}
	}

	/**
	 * 写入数据库
	 */
	private void writeDataToDB() {
		// Both DAOs are keyed by the user id stored in shared preferences.
		TaskDao dbDao = TaskDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
		TaskBlogDao blogDao = TaskBlogDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.ctx).getStringValue("userid"));
		// The current time in milliseconds becomes the key shared by the blog row, each photo row
		// and the voice row, and later by the broadcast.
		dynamicType = System.currentTimeMillis();
		TaskEntity taskEntity = null;
		DragUserAlbumInfo info = null;
		if (photos != null) {
			int size = photos.getAlbumInfos().size();
			if (size > 0) {
				// The blog row is written only when at least one photo exists, and its broadcast
				// is sent after all photo rows.
				blogDao.insertTask(String.valueOf(dynamicType));
				for (int z = 0; z < size; z++) {
					info = photos.getAlbumInfos().get(z);
					// Entries without a save name get no row.
					if (info != null && StringUtil.stringNotEmpty(info.m_saveName)) {
						taskEntity = new TaskEntity();
						taskEntity.setTaskType(String.valueOf(dynamicType));
						taskEntity.setTaskUploadPath(info.m_saveName);
						taskEntity.setIsSoundTask(0);
						taskEntity.setTaskUploadCount(0);
						taskEntity.setBlogStartTime(String.valueOf(dynamicType));
						// With a chosen cover, only the matching photo gets first-blog 1; without
						// one, index 0 does. For three photos with the second as cover the flags
						// are 0, 1, 0; with no cover they are 1, 0, 0.
						if (StringUtil.stringNotEmpty(m_TopUrl)) {
							if (m_TopUrl.equals(info.m_saveName)) {
								taskEntity.setIsFirstBlog(1);
							} else {
								taskEntity.setIsFirstBlog(0);
							}
						} else {
							if(z==0){
								taskEntity.setIsFirstBlog(1);
							}else{
								taskEntity.setIsFirstBlog(0);
							}
						}
						if (dbDao != null) {
							dbDao.insertTask(taskEntity);
						}
					}
				}
				BoardCastManager.sendBlogBoardCast(String.valueOf(dynamicType)); // 创建了相册的body后就发送广播通知
			}
		}
		// The voice row is flagged as a sound task, never as first, and stores mTotalTime in
		// seconds.
		if (StringUtil.stringNotEmpty(this.voicePath)) {
			taskEntity = new TaskEntity();
			taskEntity.setTaskType(String.valueOf(dynamicType));
			taskEntity.setTaskUploadPath(this.voicePath);
			taskEntity.setSoundTime(String.valueOf(mTotalTime));
			taskEntity.setIsSoundTask(1);
			taskEntity.setTaskUploadCount(0);
			taskEntity.setIsFirstBlog(0);
			taskEntity.setBlogStartTime(String.valueOf(dynamicType));
			if (dbDao != null) {
				dbDao.insertTask(taskEntity);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes directly, and the finish override stops recording and
		// playback.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			this.finish();
			break;
		case R.id.btn_imagedel:
			// With only one photo left, a toast is shown instead of the delete dialog.
			if (m_Total_Num > 1) {
				showDel();
			} else {
				GetToast(true).SetShowLocationOnButtom(true);
				GetToast(true).SetShowText("\u53d1\u5e03\u9b45\u529b\u79c0\u6700\u4f4e\u9700\u8981\u4e00\u5f20\u56fe\u7247").Show(3);
			}
			break;
		case R.id.tv_setPic:
			setPicsTop();
			break;
		case R.id.layout_reaudio:
		case R.id.tv_reaudio:// 重录
			if (true) {
				// Re-record is queued as message 14 so it runs in order with recorder events
				// already posted.
				MyHandler.sendMessage(MyHandler.obtainMessage(14));
			}

			break;
		case R.id.layout_audio_play:
		case R.id.tv_audio_play:
			// The play and record buttons share m_last_Presstime, so a tap on either within 500 ms
			// of the last accepted tap is dropped. For example, a record tap at 1000 ms blocks a
			// play tap at 1300 ms but not one at 1600 ms.
			if (m_last_Presstime==0 || System.currentTimeMillis() - m_last_Presstime > 500) {// 500毫秒内的重复点击不处理
				m_last_Presstime = System.currentTimeMillis();
				MyHandler.sendMessage(MyHandler.obtainMessage(13));
			}
			break;
		case R.id.tv_audio_start:// 录音按钮
			if (m_last_Presstime==0 || System.currentTimeMillis() - m_last_Presstime > 500) {// 500毫秒内的重复点击不处理
				m_last_Presstime = System.currentTimeMillis();
				MyHandler.sendMessage(MyHandler.obtainMessage(12));
			}
			break;
		case R.id.layout_public:
		case R.id.tv_audio_public:
			AppLogs.PrintAiliaoLog("========点击发布了=========");
			// Mode 3 runs the publish checks rather than changing the layout.
			viewBackgroudChange(3, false);
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Recording and playback are stopped on every finish path: the back key, the title button
		// and publishing.
		if (m_soundManager != null) {
			m_soundManager.stopRecord();
		}
		stopPlayAudio();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlayAudio();
		// 关闭红外传感器监听
		MyWakeLockManager.getInstance().releaseProximityWakeLock();
		MyWakeLockManager.getInstance().setDistanceListener(null);
		if (m_soundManager != null) {
			// Detaching soundCallBack means the manager no longer holds a reference to this
			// screen's callback before the fields are nulled.
			m_soundManager.m_messageSoundListener = null;
		}
		m_soundManager = null;
		m_selectItemTemp = null;
		photos = null;
		pager = null;
		pagerAdapter = null;
		System.gc();
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		m_Current_Num = position;
		// Looks up the photo at the new position; the cover button gets the active look only when
		// its save name equals m_TopUrl.
		m_selectItemTemp = (UserAlbumInfo) photos.getAlbumInfos().get(m_Current_Num);
		tv_currenNum.setText(new StringBuilder().append(m_Current_Num + 1).append("/").append(m_Total_Num).toString());
		if (m_selectItemTemp != null) {
			if (StringUtil.stringNotEmpty(m_selectItemTemp.m_saveName) && m_selectItemTemp.m_saveName.equals(m_TopUrl)) {
				if (tv_setpic != null) {
					tv_setpic.setText("\u5f53\u524d\u5c01\u9762");
					tv_setpic.setBackgroundResource(R.drawable.ms_dynamic_set_button_pressed);
				}
			} else {
				if (tv_setpic != null) {
					tv_setpic.setText("\u8bbe\u4e3a\u5c01\u9762");
					tv_setpic.setBackgroundResource(R.drawable.ms_dynamic_set_button);
				}
			}
		}
	}

	/**
	 * 发布任务的时间戳
	 */
	long dynamicType = 0;
	/**
	 * 录音回调接口
	 */
	MessageSoundManager.iMessageSoundCallBack soundCallBack = new MessageSoundManager.iMessageSoundCallBack() {

		@Override
		public void TrackEventActivated(MessageSoundManager.MessageSoundTrack track, int playState) {
			// MyHandler is created with the activity on the main thread, and every callback below
			// posts its UI work to it. State -1 or 2 ends playback: message 3 with false restores
			// the stopped layout and message 11 runs stopPlayAudio. State 1 marks playback as
			// active.
			if (playState == -1 || playState == 2) {// 播放异常或者正常退出播放
				m_playing = false;
				Message msg = new Message();
				msg.what = 3;
				msg.obj = false;
				MyHandler.sendMessage(msg);
				MyHandler.sendEmptyMessage(11);
			} else if (playState == 1) {
				m_playing = true;
			}
		}

		@Override
		public void RecordEventActivated(MessageSoundManager.MessageSoundRecord record, boolean recordSuccess) {
			m_thisSoundRecord = record;
			if (recordSuccess) {
				// mTotalTime still holds the last millisecond value from RecordTimerChange. A
				// recording counts only above 1000 ms; otherwise message 10 resets to idle with a
				// toast. A failed recording sends message 6 with an alert.
				long sountTime = mTotalTime;
				if (sountTime > 1000) {
					Object[] dataObj = new Object[2];
					dataObj[0] = m_thisSoundRecord.getSoundPath();
					dataObj[1] = sountTime;
					MyHandler.sendMessage(MyHandler.obtainMessage(1, dataObj));
				} else {
					m_recording = false;
					Message msg = new Message();
					msg.what = 10;
					msg.obj = Function.GetResourcesString(R.string.record_time_too_short);
					MyHandler.sendMessage(msg);
				}
			} else {// 未成功录音发出
				Message msg = new Message();
				msg.what = 6;
				msg.obj = Function.GetResourcesString(R.string.chating_recording_text2);
				MyHandler.sendMessage(msg);
			}

		}

		@Override
		public void RecordTimerChange(MessageSoundManager.MessageSoundRecord record, long timer, float volume) {
			// Elapsed milliseconds are kept in mTotalTime and shown as whole seconds through
			// message 0. At exactly 1 second, message 2 reapplies the recording layout. At
			// RecordTime (180) seconds, message 12 stops recording as if the button were tapped,
			// because m_recording is still true; its false payload is not read.
			mTotalTime = timer;
			long time = mTotalTime / 1000;
			MyHandler.sendMessage(MyHandler.obtainMessage(0, PublicFunction.getSoundTime(time)));
			if (time == 1) {
				MyHandler.sendMessage(MyHandler.obtainMessage(2, true));
			} else if (time >= RecordTime) {
				MyHandler.sendMessage(MyHandler.obtainMessage(12, false));
			}
		}

		@Override
		public void TrackTimerChange(MessageSoundManager.MessageSoundTrack track, long timer, float volume) {
			// Each playback tick becomes message 9, which moves the progress ring.
			MyHandler.sendMessage(MyHandler.obtainMessage(9, timer));
		}
	};
	/**
	 * 消息
	 */
	Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 刷新录音时间
				if (msg.obj != null) {
					String time = (String) msg.obj;
					if (tv_recordView != null) {
						tv_recordView.setText(time);
					}
				}
				break;
			case 1:// 录音完成，保存语音路径与时长
				if (msg.obj != null) {
					Object[] obj = (Object[]) msg.obj;
					voicePath = obj[0].toString();
					// Converts the length to whole seconds, so a 5400 ms recording stores 5;
					// setPlayProgress, startToPublic and writeDataToDB all expect seconds.
					mTotalTime = (int) ((Long) obj[1] / 1000);
					viewBackgroudChange(1, true);
				}
				break;
			case 2:// 录音状态
				if (msg.obj != null) {
					boolean recording = (Boolean) msg.obj;
					viewBackgroudChange(1, !recording);
				}
				break;
			case 3:// 播放中
				if (msg.obj != null) {
					boolean playing = (Boolean) msg.obj;
					viewBackgroudChange(2, !playing);// 播放状态
				}
				break;
			case 6:// 录音失败
				if (true) {
					String alert = (String) msg.obj;
					// Shows the alert, if one came, then returns to the idle layout.
					if (alert != null) {
						GetToast(true).SetShowLocationOnButtom(true);
						GetToast(true).SetShowText(alert).Show(3);
					}
					viewBackgroudChange(0, false);
				}
				break;
			case 7:// 开始录音或停止录音
				if (msg.obj != null) {
					boolean recording = (Boolean) msg.obj;
					// Starting a recording first stops any playback so the two never run together.
					if (recording) {
						if (m_playing) {
							stopPlayAudio();
						}
						if (m_soundManager != null) {
							m_soundManager.startRecord();
						}
					} else {
						if (m_soundManager != null) {
							m_soundManager.stopRecord();
						}
					}
				}
				break;
			case 8:// 开始播放或停止播放
				if (msg.obj != null) {
					boolean isToPlay = (Boolean) msg.obj;
					if (isToPlay) {// 开始播放
						if (!StringUtil.stringEmpty(voicePath)) {
							playVoice(voicePath);
						} else {
							m_playing = false;
							// 录音播放失败
							GetToast(true).SetShowLocationOnButtom(true);
							GetToast(true).SetShowText("\u5f55\u97f3\u64ad\u653e\u5931\u8d25").Show(3);
						}
					} else {// 停止播放
						stopPlayAudio();
					}
				}
				break;
			case 9:// 播放进度条
				if (msg.obj != null) {
					long timer = (Long) msg.obj;
					setPlayProgress(timer);
				}
				break;
			case 10:// 录音太短
				// Clearing the flag makes the next record tap start a new recording rather than
				// stop one.
				m_recording = false;// 置录音结束状态
				viewBackgroudChange(0, false);
				if (m_soundManager != null) {
					m_soundManager.stopRecord();
				}
				if (msg.obj != null) {
					String alert = (String) msg.obj;
					if (alert != null) {
						GetToast(true).SetShowLocationOnButtom(true);
						GetToast(true).SetShowText(alert).Show(3);
					}
				}
				break;
			case 11:// 停止播放
				stopPlayAudio();
				break;
			case 12:// 录音按钮点击或录音时长达到上限
				if (true) {
					// Toggles on m_recording, flipping the flag before the manager call and the
					// layout change.
					if (m_recording) {
						m_recording = false;
						if (m_soundManager != null) {
							m_soundManager.stopRecord();
						}
						viewBackgroudChange(1, true);
					} else {
						m_recording = true;
						if (m_soundManager != null) {
							m_soundManager.startRecord();
						}
						viewBackgroudChange(1, false);
					}
				}
				break;
			case 13:// 播放按钮点击
				if (true) {
					// Stopping calls stopRecord and stopPlayAudio. Starting sets m_playing to
					// true, but resets it and shows a toast when there is no voice path.
					if (m_playing) {
						m_playing = false;
						if (m_soundManager != null) {
							m_soundManager.stopRecord();
						}
						stopPlayAudio();
						viewBackgroudChange(2, true);
					} else {
						m_playing = true;
						if (!StringUtil.stringEmpty(voicePath)) {
							playVoice(voicePath);
							viewBackgroudChange(2, false);
						} else {
							m_playing = false;
							viewBackgroudChange(2, false);
							// 录音播放失败
							GetToast(true).SetShowLocationOnButtom(true);
							GetToast(true).SetShowText("\u5f55\u97f3\u64ad\u653e\u5931\u8d25").Show(3);
						}
					}
				}
				break;
			case 14:// 重录
				// Stops any recording and playback, then mode 4 restores the idle layout so
				// recording can start again.
				if (m_soundManager != null) {
					m_soundManager.stopRecord();
				}
				stopPlayAudio();
				viewBackgroudChange(4, false);
				break;
			}
		}
	};
}
