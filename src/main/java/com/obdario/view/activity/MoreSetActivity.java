/*
 * Builds the account screen. onCreate inflates the layout and binds views and click handlers in
 * init, sizes the header, requests fresh user details from the server, and sets up debug-only
 * audio controls in testIp. Each onResume redraws from the cached ApplicationBase.userInfo through
 * fillContent and may request a visitor count, at most once per ten minutes. Both async tasks
 * report back through doAfterAscTask, which either stores the new user record and redraws, or adds
 * the new visitor count to a stored running total. A broadcast receiver, registered in onCreate
 * and unregistered in finish, refreshes only the photo-verification badges.
 */
package com.obdario.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.display.CircleBitmapDisplayer;
import com.obdario.control.init.AppData;
import com.obdario.control.init.AppSetting;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.model.net.NetState;
import com.obdario.more.entity.VipImage;
import com.obdario.more.util.NewPointUtil;
import com.obdario.more.view.CallChargeSetActivity;
import com.obdario.more.view.MoreSettingActivity;
import com.obdario.more.view.MyInfoActivity;
import com.obdario.more.view.MyWalletActivity;
import com.obdario.more.view.MyWatchActivity;
import com.obdario.more.view.RechargeCoinsActivity;
import com.obdario.more.view.SetIpActivity;
import com.obdario.more.view.ShareUsActivity;
import com.obdario.more.view.VipActivity;
import com.obdario.more.view.WatchActivity;
import com.obdario.nearby.asynctask.GetUserInfoDetailAsynctask;
import com.obdario.nearby.asynctask.GetVisitorNumAsynctask;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.nearby.parseJson.ParseServerInfo;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.weihua.tools.SharePreferenceHelp;
import com.calmevik.sip.SipManager;
import com.calmevik.weihua.sua.MyAudioMng;

import java.util.Map;

import yueliao.weiling.R;

/**
 * Implements IAscTaskCallBack so that the two async tasks started here report to doAfterAscTask,
 * which tells them apart by the task IDs declared below.
 */
public class MoreSetActivity extends BaseActivity implements IAscTaskCallBack {


	/**
	 * Current user record that fillContent draws. It is replaced from ApplicationBase.userInfo on
	 * resume and on the auth broadcast, and by the server result. It becomes null whenever
	 * ApplicationBase.userInfo is null, and fillContent then draws nothing.
	 */
	UserInfo info = new UserInfo();
	private UserBiz biz = new UserBiz();
	private RelativeLayout m_tableRow_set, more_focus, more_fans;
	private RelativeLayout rl_yourself_photo, rl_scores_store, chargeSeting;

	/** 修改信息 **/
	private RelativeLayout more_not_finish_info;

	/** 推荐好友 **/
	private RelativeLayout recommend_layout;

	/** 升级VIP **/
	private RelativeLayout upgrade_vip_layout;

	/** 充值赚币 **/
	private RelativeLayout rl_recharge_coins;

	/** 访客记录**/
	private RelativeLayout rl_visitor_record;

	/** 意见反馈 **/
	private RelativeLayout m_tableRow_liaoba_fankuei;

	private ImageView img_vip_new,img_recommend_new, img_walle_new, img_yourself_photo_new, iv_fans_red,more_set_vip_ico;
	// more_set_name更多名称，more_set_icon_image 头像，more_set_icon_rel 头像的父控件用于跳转到个人资料

	/** 用户头像 **/
	private ImageView more_set_icon_image;

	/** 获取用户头像控件 外层relative **/
	private RelativeLayout more_set_icon_rel;

	/** 用户昵称 **/
	private TextView more_set_name;

	/**用户陌生号**/
	private TextView tv_obdario_num;

	/**用户粉丝，关注**/
	private  TextView tv_fours_count,tv_fans_count;

	/** 完善个人资料 **/
	private TextView fill_userinfo_tv;

	/** 推荐好友 **/
	private TextView txt_recommend;

	/** 在线充值的new **/
	private TextView recharge_coins_new;

	/** 在线充值的new **/
	private ImageView recharge_coins_point;

	/** 自己生活照审核 后台返回 (0: 未提交 1：通过，2：不通过,3审核中)小红点 **/
	private TextView yourself_photo_point;
	/** 自己生活照审核new **/
	private ImageView yourself_photo_new;

	/**
	 * Shared helper whose flags decide which "new" markers fillContent shows. Click handlers call
	 * its setters, such as setVipNew(true), and fillContent reads the matching getters back on the
	 * next redraw.
	 */
	private NewPointUtil newPointUtil =  new NewPointUtil();

	/** 用户是否完善资料提示信息 **/
	private String user_tips = "";

	/**
	 * Read in fillContent for the per-user fan and follow counts.
	 */
	private SharePreferenceHelp preferenceHelp = SharePreferenceHelp.getInstance(this);

	/**
	 * Avatar options: a circular crop via CircleBitmapDisplayer, the default header image while
	 * loading and on failure, and caching in memory and on disk.
	 */
	private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true).cacheOnDisc(true)
			.displayer(new CircleBitmapDisplayer())
			.imageScaleType(ImageScaleType.EXACTLY).build();
	/**
	 * Same as userRoundOptions but without the circle displayer, so the VIP badge image is not
	 * cropped to a circle.
	 */
	private DisplayImageOptions userRoundOptions2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * Passed to each async task and echoed back to doAfterAscTask to tell the two results apart.
	 */
	public static final int ASYNC_GET_MY_USER_INFO = 1;
	public static final int ASYNC_GET_MY_VISITOR_NUM = 2;


	/**
	 * Maps a VIP level to its badge image. It is parsed once in onCreate and looked up with
	 * info.getVip_level() in fillContent. A null or empty map leaves the badge image unloaded.
	 */
	private Map<String, VipImage> vipImgMap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more_set);
		// Parsed before any fillContent call, the first of which happens in onResume.
		vipImgMap = new ParseServerInfo().parseVipImageMap();
		init();

		// Must follow init, because it measures more_set_icon_rel, which init looks up.
		adjustHeaderHeight();
		// The header height already includes the status bar, so the root view stops fitting system
		// windows and the status bar tint is turned off.
		getRootView().setFitsSystemWindows(false);
		getSystemBarTintManager().setStatusBarTintEnabled(false);

		// The server refresh runs once per creation; onResume only redraws from the cache.
		getServerMyUserInfo();
		testIp();

		// 监听头像认证状态变化
		IntentFilter intfilter = new IntentFilter();
		intfilter.addAction("yueliao.weiling.auth_photo.action");
		registerReceiver(broadcastReceiver, intfilter);

	}


	@Override
	public void finish() {
		// Releases the receiver registered in onCreate before the activity finishes.
		unregisterReceiver(broadcastReceiver);
		super.finish();
	}


	/**
	 * Measures the header's natural height using an UNSPECIFIED height spec. It then adds the
	 * status bar height when the tint manager reports a status bar: for example, 180 px measured
	 * plus a 72 px bar gives 252 px. The cast requires the header's parent to be a LinearLayout.
	 */
	private void adjustHeaderHeight() {

		more_set_icon_rel.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int nHeight = more_set_icon_rel.getMeasuredHeight();
		LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) more_set_icon_rel.getLayoutParams();
        int nStatusbarHeight = getSystemBarTintManager().isStatusBarAvailable() ? getStatusBarHeight(this) : 0;
        mLayoutParams.height = nHeight + nStatusbarHeight;

        more_set_icon_rel.setLayoutParams(mLayoutParams);
	}

    @Override
    protected void onResume() {
        // Redraws from the cache first; when the visitor request returns, it may then update its
        // own badge.
        getUserInfoFromDB();
        getVisitorNum();
        super.onResume();
    }

	/**
	 * 接口请求, 获取用户信息
	 */
	private void getServerMyUserInfo() {
		Double[] parm = ApplicationBase.getLocation();
		// A request is sent only with a logged-in user and a network connection; otherwise the
		// cached record stays. parm[1] is sent as the second argument and parm[0] as the third.
		if (ApplicationBase.userLoginInfo != null && NetState.CheckNetConnection()) {
			new GetUserInfoDetailAsynctask(this, ASYNC_GET_MY_USER_INFO).execute(
					ApplicationBase.userLoginInfo.getUserid(),
					String.valueOf(parm[1]),
					String.valueOf(parm[0])
			);
		}
	}
	/**
	 * Latest visitor count from the server, or "0" after the visitor screen opens. doAfterAscTask
	 * adds it to the stored total.
	 */
	String visitorNum = "";
	/**
	 * 获取访客次数
	 */
	private void getVisitorNum() {
		long time = SharePreferenceHelp.getInstance(this).getLongValue("requestVisitorNumTime");
		// 距上次请求超过10分钟才重新请求
		if (System.currentTimeMillis() - time > 600000L) {
			new GetVisitorNumAsynctask(this, ASYNC_GET_MY_VISITOR_NUM).execute("");
			SharePreferenceHelp.getInstance(this).setLongValue("requestVisitorNumTime", System.currentTimeMillis());
		}
	}


	/**
	 * 从DB取用户信息
	 */
	public void getUserInfoFromDB() {
		// Takes whatever record the last server call or other screens stored in
		// ApplicationBase.userInfo; this may be null.
		info = ApplicationBase.userInfo;
		user_tips = AppData.getStringData("user_tips", "");
		fillContent();
	}

	private void fillContent() {
		// With no user record, nothing is touched and the views keep their earlier content.
		if (info != null) {
			if (!StringUtil.StringEmpty(info.getNickname())) {
				more_set_name.setText(info.getNickname());
			} else {
				more_set_name.setText("");
			}
			if (!StringUtil.StringEmpty(info.getUsername())) {
				tv_obdario_num.setText("约聊号:"+info.getUsername());
			} else {
				tv_obdario_num.setText("");
			}

			// With no avatar URL, the default header is set as the background instead of loading
			// an image.
			if (!StringUtil.stringEmpty(info.getAvatar())) {
				ImageLoader.getInstance().displayImage(info.getAvatar(),more_set_icon_image, userRoundOptions);
			}  else {
				more_set_icon_image.setBackgroundResource(R.drawable.ms_common_def_header);
			}

			// A VIP level that is empty or "0" leaves the badge as it is. Otherwise the badge is
			// made visible, and its image loads only when the map holds an entry for that level.
			if (!StringUtil.stringEmpty(info.getVip_level()) && !info.getVip_level().equals("0")) {
				more_set_vip_ico.setVisibility(View.VISIBLE);
				if(vipImgMap != null && vipImgMap.size() > 0){
					VipImage vipImage = vipImgMap.get(info.getVip_level());
					if (vipImage != null) {
						ImageLoader.getInstance().displayImage(vipImage.getImg_list(),more_set_vip_ico, userRoundOptions2);
					}
				}
			}

			// Counts are stored per user id, for example under "watchmeNum" + "1001". This line
			// requires ApplicationBase.userLoginInfo to be non-null.
			int watchNum = preferenceHelp.getIntValue("watchmeNum" + ApplicationBase.userLoginInfo.getUserid());//关注我（粉丝）
			int mywatchNum = preferenceHelp.getIntValue("MywatchNum" + ApplicationBase.userLoginInfo.getUserid());//我关注的
			// 关注数量 粉丝数量
			tv_fans_count.setText(""+watchNum);
			tv_fours_count.setText(""+mywatchNum);

			// A missing city or signature marks the profile as incomplete: the prompt row is shown
			// and the user-info point flag is set. The tip text is replaced only when AppData
			// holds one.
			if (StringUtil.stringEmpty(info.getCity()) || StringUtil.stringEmpty(info.getSigntext())) {
				if (!StringUtil.stringEmpty(user_tips)) {
					fill_userinfo_tv.setText(user_tips);
				}
                newPointUtil.setUserInfoPoint(true);
                more_not_finish_info.setVisibility(View.VISIBLE);
			} else {
                newPointUtil.setUserInfoPoint(false);
                more_not_finish_info.setVisibility(View.GONE);
			}

			// The photo, VIP and recommend markers show while their flags are unset. The wallet
			// marker works the other way: it shows while either task flag is set.
			if(!newPointUtil.isPhotoAuth()){
				img_yourself_photo_new.setVisibility(View.VISIBLE);
			}else{
				img_yourself_photo_new.setVisibility(View.GONE);
			}
			if(!newPointUtil.isVipNew()){
				img_vip_new.setVisibility(View.VISIBLE);
			}else{
				img_vip_new.setVisibility(View.GONE);
			}
			if(!newPointUtil.isSharePoint()){
				img_recommend_new.setVisibility(View.VISIBLE);
			}else{
				img_recommend_new.setVisibility(View.GONE);
			}
			if(newPointUtil.isDailyTaskPoint()||newPointUtil.isNewbieTaskPoint()){
				img_walle_new.setVisibility(View.VISIBLE);
			} else {
				img_walle_new.setVisibility(View.GONE);
			}
			// Pending pay text doubles as the recharge marker's label. Tapping the recharge row
			// clears it through setNewPayInfo("").
			if(!StringUtil.stringEmpty(newPointUtil.getNewPayInfo())){
				recharge_coins_new.setVisibility(View.VISIBLE);
				recharge_coins_new.setText(newPointUtil.getNewPayInfo());
			}else{
				recharge_coins_new.setVisibility(View.GONE);
			}
			// The photo-verification badges are drawn last, from the same info.
			isShowAuthState();
		}
	}

	/**
	 * 自拍照状态显示 0: 未提交 1：通过，2：不通过，3：审核中
	 */
	public void isShowAuthState() {
		if (info.getAvatar_verify() == null) {
			yourself_photo_point.setVisibility(View.GONE);
			yourself_photo_new.setVisibility(View.GONE);
			return;
		}
		if (info.getAvatar_verify().equals("0")) {
			yourself_photo_point.setVisibility(View.GONE);
			yourself_photo_new.setVisibility(View.GONE);
		} else if (info.getAvatar_verify().equals("1")) {
			yourself_photo_point.setVisibility(View.GONE);
			yourself_photo_new.setVisibility(View.VISIBLE);
			yourself_photo_new
					.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
		} else if (info.getAvatar_verify().equals("3")) {
			yourself_photo_point.setVisibility(View.VISIBLE);
			yourself_photo_new.setVisibility(View.GONE);
			yourself_photo_point.setText("审核中");
		} else if (info.getAvatar_verify().equals("2")) {
			yourself_photo_point.setVisibility(View.GONE);
			yourself_photo_new.setVisibility(View.VISIBLE);
			yourself_photo_new
					.setBackgroundResource(R.drawable.ms_yourself_certificate_no);
		} else {
			yourself_photo_point.setVisibility(View.GONE);
			yourself_photo_new.setVisibility(View.GONE);
		}

	}

	/**
	 * Binds views and applies server-driven switches stored in AppData. It must run after
	 * setContentView and before adjustHeaderHeight and any fillContent call.
	 */
	private void init() {
		more_set_icon_rel = (RelativeLayout) findViewById(R.id.more_set_icon_rel);
		rl_recharge_coins = (RelativeLayout) findViewById(R.id.rl_recharge_coins);
		rl_yourself_photo = (RelativeLayout) findViewById(R.id.rl_yourself_photo);
		rl_scores_store = (RelativeLayout) findViewById(R.id.rl_scores_store);
		m_tableRow_set = (RelativeLayout) findViewById(R.id.tableRow_set);
		rl_visitor_record = (RelativeLayout) findViewById(R.id.rl_visitor_record);
		m_tableRow_liaoba_fankuei = (RelativeLayout) findViewById(R.id.tableRow_liaoba_fankuei);
        img_vip_new = (ImageView) findViewById(R.id.img_vip_new);
        img_yourself_photo_new = (ImageView) findViewById(R.id.img_yourself_photo_new);

		more_set_icon_image = (ImageView) findViewById(R.id.more_set_icon_image);
		yourself_photo_new = (ImageView) findViewById(R.id.yourself_photo_new);
		more_set_vip_ico = (ImageView) findViewById(R.id.more_set_vip_ico);
		more_set_name = (TextView) findViewById(R.id.more_set_name);
		more_fans = (RelativeLayout) findViewById(R.id.more_fans);

		more_focus = (RelativeLayout) findViewById(R.id.more_focus);
		upgrade_vip_layout = (RelativeLayout) findViewById(R.id.upgrade_vip_layout);
		tv_obdario_num = (TextView) findViewById(R.id.tv_obdario_num);

		tv_fours_count = (TextView) findViewById(R.id.tv_fours_count);
		tv_fans_count= (TextView) findViewById(R.id.tv_fans_count);

		fill_userinfo_tv = (TextView) findViewById(R.id.fill_userinfo_tv);
		txt_recommend = (TextView) findViewById(R.id.txt_recommend);

		recharge_coins_new = (TextView) findViewById(R.id.recharge_coins_new);
		yourself_photo_point = (TextView) findViewById(R.id.yourself_photo_point);
		// This field is declared further down, beside the debug fields.
		visitor_record_new = (TextView) findViewById(R.id.visitor_record_new);
		img_walle_new = (ImageView) findViewById(R.id.img_walle_new);
		more_not_finish_info = (RelativeLayout) findViewById(R.id.more_not_finish_info);
		recommend_layout = (RelativeLayout) findViewById(R.id.recommend_layout);
		chargeSeting = (RelativeLayout) findViewById(R.id.chargeSeting);
		
		iv_fans_red = (ImageView) findViewById(R.id.iv_fans_red);
		img_recommend_new = (ImageView) findViewById(R.id.img_recommend_new);

		// 判断是男性还是女性
		if (!AppData.getBooleanData("isGirl", true)) {
			rl_scores_store.setVisibility(View.GONE);
			chargeSeting.setVisibility(View.GONE);
			txt_recommend.setText("免费赚金币");
		}
		// 控制是否开启认证
		if (AppData.getStringData("avatar_verify_enable", "-1").equals("0")) {
			rl_yourself_photo.setVisibility(View.GONE);
			findViewById(R.id.img_yourself_photo_line).setVisibility(View.GONE);
		}

		// Listeners are attached even to rows hidden above.
		initListener();
		// 关注 粉丝是否开启
		if(AppData.getStringData("watchme_enable", "0").equals("0")){
			findViewById(R.id.more_focus_fans).setVisibility(View.GONE);
		}
	}

	/**
	 * Every row shares the onclic listener, which dispatches on the view id. The wallet row is
	 * looked up directly, without a field.
	 */
	private void initListener() {
		findViewById(R.id.rl_my_wallet).setOnClickListener(onclic);
		m_tableRow_set.setOnClickListener(onclic);
		rl_recharge_coins.setOnClickListener(onclic);
		rl_yourself_photo.setOnClickListener(onclic);
		rl_scores_store.setOnClickListener(onclic);
		m_tableRow_liaoba_fankuei.setOnClickListener(onclic);
		more_set_icon_rel.setOnClickListener(onclic);
		more_fans.setOnClickListener(onclic);
		more_not_finish_info.setOnClickListener(onclic);
		more_focus.setOnClickListener(onclic);
		recommend_layout.setOnClickListener(onclic);
		chargeSeting.setOnClickListener(onclic);
		upgrade_vip_layout.setOnClickListener(onclic);
		rl_visitor_record.setOnClickListener(onclic);
	}

	/**
	 * Most targets open through startMyActivity. The profile-completion, wallet, recharge and
	 * points store rows use startActivity instead.
	 */
	private View.OnClickListener onclic = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.more_set_icon_rel: // 头像 跳转个人资料
					YouMengTools.setUMeng(41);
					// 默认个人信息
					if (info == null) break;
					Intent intent = new Intent(MoreSetActivity.this, MyInfoActivity.class);
					intent.putExtra("userid", info.getUserid());
					intent.putExtra("isMoreSettingTransfer", true);
					startMyActivity(intent);
					break;
				case R.id.more_not_finish_info: // 完善个人资料
					intent = new Intent(MoreSetActivity.this,UserBaseInfoActivity.class);
					intent.putExtra("UserInfo", ApplicationBase.userInfo);
					startActivity(intent);
					break;
				case R.id.more_focus: // 关注
					YouMengTools.setUMeng(40);
					startMyActivity(new Intent(MoreSetActivity.this,MyWatchActivity.class).putExtra("isFrom",1));
					break;
				case R.id.more_fans: // 粉丝
					YouMengTools.setUMeng(39);
					startMyActivity(new Intent(MoreSetActivity.this,WatchActivity.class));
					break;
				case R.id.rl_my_wallet: // 我的钱包
					startActivity(new Intent(MoreSetActivity.this,MyWalletActivity.class));
					break;
				case R.id.rl_recharge_coins: // 充值赚币
					YouMengTools.setUMeng(71);
					startActivity(new Intent(MoreSetActivity.this, RechargeCoinsActivity.class));
					// A fresh NewPointUtil clears the pay text that fillContent shows as the
					// recharge marker.
					new NewPointUtil().setNewPayInfo("");
					break;
				case R.id.upgrade_vip_layout: // VIP
					// The flag is set before leaving, so the next fillContent reads the changed
					// VIP state.
					newPointUtil.setVipNew(true);
					YouMengTools.setUMeng(70);
					startMyActivity(new Intent(MoreSetActivity.this, VipActivity.class));
					break;
				case R.id.recommend_layout: // 推荐好友
					YouMengTools.setUMeng(42);
					startMyActivity(new Intent(MoreSetActivity.this,ShareUsActivity.class));
					break;
				case R.id.rl_yourself_photo: // 生活照认证
					// The flag is set on every tap, even when info is null.
					newPointUtil.setPhotoAuth(true);
					if(info != null){
						// "1" opens the view screen, "3" only shows a toast, and "0" or any other
						// value, such as "2", opens the upload screen.
						if ("1".equals(info.getAvatar_verify())) {
							startMyActivity(new Intent(MoreSetActivity.this,ShowAuthPhotoActivity.class));// 通过不能设置,进入审核界面
						}  else if ("0".equals(info.getAvatar_verify())) {
							startMyActivity(new Intent(MoreSetActivity.this,SetYourPhotoActivity.class));// 未设置的跳转到设置界面
						}else if ("3".equals(info.getAvatar_verify())) {
							MyToastUtil.getInstance().showToastOnCenter("你已经提交认证，请等待系统审核");
						} else {
							startMyActivity(new Intent(MoreSetActivity.this,SetYourPhotoActivity.class));
						}
					}

					break;
				case R.id.rl_visitor_record: // 访客记录
					startMyActivity(new Intent(MoreSetActivity.this,VisitorRecordActivity.class));
					// Resets the stored running total so the next server count starts from zero.
					// The badge text is cleared, but its visibility is left unchanged.
					visitorNum = "0";
					AppData.setStringData("visitorNum", visitorNum);
					visitor_record_new.setText("");
					break;
				case R.id.rl_scores_store: // 积分商城
					Intent intent1=new Intent(MoreSetActivity.this,SetHelpActivity.class);
					intent1.putExtra("helpName","PointsMall");
					startActivity(intent1);

					break;
				case R.id.chargeSeting: // 通话计费
					startMyActivity(new Intent(MoreSetActivity.this,CallChargeSetActivity.class));
					break;
				case R.id.tableRow_liaoba_fankuei: // 意见反馈
					YouMengTools.setUMeng(49);
					startMyActivity(new Intent(MoreSetActivity.this,SetFanngkActivity.class));
					break;

				case R.id.tableRow_set: // 设置
					startMyActivity(new Intent(MoreSetActivity.this,MoreSettingActivity.class));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Back launches the home screen as a new task instead of finishing, so this activity stays in
	 * the background and its receiver stays registered. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;

		// 得到点击返回时，后台运行的效果。
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;

	}


	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> params) {

	}



	@Override
	public void doInAscTask(int taskID, Map<String, Object> map) {

	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> map) {
		if(taskID == ASYNC_GET_MY_USER_INFO){
			// Only a non-null result replaces info and the cached ApplicationBase.userInfo.
			// Otherwise the previous info is kept and the UI is not refreshed.
			UserInfo result = (UserInfo) map.get("userInfo");
			if (result != null) {
				info = result;
				ApplicationBase.userInfo = info;
				// 资料未完善时显示提示
				if (ApplicationBase.userInfo != null) {
					if (StringUtil.stringEmpty(ApplicationBase.userInfo.getCity())
							|| StringUtil.stringEmpty(ApplicationBase.userInfo.getSigntext())) {
						more_not_finish_info.setVisibility(View.VISIBLE);
					} else {
						more_not_finish_info.setVisibility(View.GONE);
					}
				}
				fillContent();
			}

		}
		if(taskID == ASYNC_GET_MY_VISITOR_NUM){
			// Example: a stored total of "3" and a server value of "2" give a new stored total of
			// 5 and a badge showing "+5". An empty or "0" result hides the badge and leaves the
			// stored total unchanged. Both strings must parse as integers.
			visitorNum = (String) map.get("visitorNum");
			if ((!StringUtil.stringEmpty(visitorNum)) && (!visitorNum.equals("0"))) {
				String lastVistoNum = AppData.getStringData("visitorNum", "0");
				int NowvisitorNum = Integer.parseInt(lastVistoNum)+Integer.parseInt(visitorNum);
				AppData.setStringData("visitorNum",String.valueOf(NowvisitorNum));
				visitor_record_new.setVisibility(View.VISIBLE);
				visitor_record_new.setText("+"+NowvisitorNum);
			}else{
				visitor_record_new.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> params) {

	}


	/******************************************************************************************************/
	/*************** testIp *******************/
	/******************************************************************************************************/
	private RelativeLayout layout_chage_ip,// 设置ip
			layout_chage_openFec,	// FEC开关
			layout_chage_pkgNum, layout_chage_g729pkgNum,// g729每包含帧数
			layout_chage_ailiao;
	/**
	 * The debug audio inputs are bound in testIp only when AppSetting.ThisAppRunOnDebug is set;
	 * otherwise these fields stay null.
	 */
	private EditText edt_pkgNum, edt_g729pkgNum;
	private CheckBox chk_openFec, chk_ailiao;

	private TextView visitor_record_new;

	/**
	 * Reloads info from ApplicationBase.userInfo and redraws only the photo-verification badges.
	 * isShowAuthState needs that record to be non-null.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("yueliao.weiling.auth_photo.action")){
				info = ApplicationBase.userInfo;
				isShowAuthState();
			}
		}
	};
	
	/**
	 * Always looks up the five debug rows, but configures them only when
	 * AppSetting.ThisAppRunOnDebug is set. In that case only the IP row is shown; the other four
	 * rows are hidden, although their controls are still initialised and wired.
	 */
	public void testIp()
	{
		layout_chage_ip = (RelativeLayout) findViewById(R.id.layout_chage_ip);
		layout_chage_openFec = (RelativeLayout) findViewById(R.id.layout_chage_openFec);
		layout_chage_pkgNum = (RelativeLayout) findViewById(R.id.layout_chage_pkgNum);
		layout_chage_g729pkgNum = (RelativeLayout) findViewById(R.id.layout_chage_g729pkgNum);
		layout_chage_ailiao= (RelativeLayout) findViewById(R.id.layout_chage_ailiao);
		
		if(AppSetting.ThisAppRunOnDebug)
		{
			layout_chage_ip.setVisibility(View.VISIBLE);
			layout_chage_openFec.setVisibility(View.GONE);
			layout_chage_pkgNum.setVisibility(View.GONE);
			layout_chage_g729pkgNum.setVisibility(View.GONE);
			layout_chage_ailiao.setVisibility(View.GONE);
			layout_chage_ip.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(MoreSetActivity.this, SetIpActivity.class);
					startActivity(intent);
				}
			});
			
			chk_openFec = (CheckBox) findViewById(R.id.check_openFec);
			chk_openFec.setChecked(MyAudioMng.test_openFec);
			chk_openFec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked)
				{
					// Stores the choice in the static MyAudioMng field and passes it on to the SIP
					// helper.
					MyAudioMng.test_openFec = isChecked;
					SipManager.getInstance().getPjSipHelper().setG729Fec(isChecked);
				}
			});
			
			chk_ailiao = (CheckBox) findViewById(R.id.check_ailiao);
			chk_ailiao.setChecked(MyAudioMng.IsAiliaoModel);
			chk_ailiao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked)
				{
					// Only the static flag changes here; nothing is passed to the SIP helper.
					MyAudioMng.IsAiliaoModel = isChecked;
				}
			});
			
			edt_pkgNum = (EditText) findViewById(R.id.edt_pkgNum);
			edt_pkgNum.setText(String.valueOf(MyAudioMng.test_pkgnum));
			edt_pkgNum.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {
					
				}
	
				@Override
				public void afterTextChanged(Editable s) {
					// Blank text is ignored. Text that is not an integer makes parseInt throw
					// NumberFormatException.
					if (!edt_pkgNum.getText().toString().trim().equals("")) {
						// The helper receives half of the entered value by integer division: for
						// example, 20 gives 10 and 21 also gives 10.
						MyAudioMng.test_pkgnum = Integer.parseInt(edt_pkgNum
								.getText().toString().trim());
						//设置每获取的采样数
		                SipManager.getInstance().getPjSipHelper().setFrmsPerPacket(MyAudioMng.test_pkgnum / 2);
	                }
				}
			});
			
			edt_g729pkgNum = (EditText) findViewById(R.id.edt_g729pkgNum);
			edt_g729pkgNum.setText(String.valueOf(MyAudioMng.test_g729pkgnum));
			edt_g729pkgNum.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
	
				@Override
				public void afterTextChanged(Editable s) {
					if (!edt_g729pkgNum.getText().toString().trim().equals("")) {
						// Unlike the field above, the full value is passed on without halving.
						MyAudioMng.test_g729pkgnum = Integer.parseInt(edt_g729pkgNum
								.getText().toString().trim());
						//设置g729每包含帧数
						SipManager.getInstance().getPjSipHelper().setG729FrmsPerPacket(MyAudioMng.test_g729pkgnum);
					}
				}
			});
		}
	}
}
