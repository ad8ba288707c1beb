/*
 * Shows a full-screen, swipeable viewer for one user's album photos, which arrive in the launching
 * intent along with the starting index and the owner id. onCreate must run initView,
 * getIntentValues and setDate in that order. setDate then builds the pager through dataChange, and
 * ImagePagerAdapter loads each page's bitmap with ImageLoader. Comparing the owner id with the
 * logged-in user picks one of two modes. On your own album the bottom bar shows read-only praise
 * and unlock counts. On someone else's album it offers praise, report and paid unlocking of locked
 * photos. Server calls run on a DelegateAgent logic thread and come back to the main thread as
 * MyHandler messages or UI-phase callbacks. Page swipes keep the shared fields m_Current_Num and
 * m_selectItemTemp in step with the visible photo.
 */
package com.obdario.more.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.dialog.CustomizeDialogMenu;
import com.obdario.common.dialog.CustomizeDialogs;
import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.dialog.CustomzieHelp;
import com.obdario.common.dialog.DialogsMenuItemInfo;
import com.obdario.common.util.Function;
import com.obdario.common.util.ImageUtils;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.crop.CropPhoto;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.AppTool;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.model.entity.UserAlbumInfo;
import com.obdario.model.net.entry.UserAlbumHelper;
import com.obdario.model.net.entry.UserLoginHelper;
import com.obdario.more.view.photo.MyViewPager;
import com.obdario.more.view.photo.PhotoView;
import com.obdario.more.view.photo.PhotoViewAttacher;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.user.model.UserPhotos;
import com.obdario.view.ViewEventTag;
import com.obdario.view.ViewInstance;
import com.obdario.view.ViewIntent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import yueliao.weiling.R;

/**
 * The IAscTaskCallBack hooks are implemented empty. The ViewPager page-change callbacks are what
 * keep the title and the bottom bar in sync with the visible photo.
 */
public class PhotosActivity extends Activity implements IAscTaskCallBack, View.OnClickListener, ViewPager.OnPageChangeListener {

	public static final int	ASYNC_GET_PHOTOS	= 1;
	public static final int PHOTOHRAPH			= 1;			// 拍照
	public static final int SELECT_PICTURE		= 2;			// 从相册选择
	/**
	 * Request code passed to startActivityForResult when the crop screen is opened in
	 * startPhotoZoom.
	 */
	public static final int PHOTORESOULT 		= 3; 			// 结果

	private MyViewPager pager;									// 用于滑动浏览的viewpaget
	private RelativeLayout	layout_friend_buttom;
	private RelativeLayout layout_imagelook_Report; 				// 点击进行举报
	private DisplayImageOptions options;						// 使用DisplayImgeLoader显示图片需要用到的显示图片配置
	private ImagePagerAdapter pagerAdapter;						// 做为viewpager的显示的适配器
	private RelativeLayout	layout_imagelook_zan; 					// 点赞

	/**
	 * Id of the album owner, read from the intent. Every mode decision in this class compares it
	 * with ApplicationBase.userLoginInfo.getUserid(): equal means the viewer owns the album.
	 */
	private String userid = "";
	private String userNickname = "";

	private Button look_img_btn_settoheadimg; // 用于设置头像
	private Button look_img_back_button; // 用于返回的按钮
	private TextView look_img_back_title; // 用于标题员动态声明显示的当前第几张相片
	private RelativeLayout show_title_layout; // 下载，返回的按钮layout
	private LinearLayout show_down_layout; // 头像设置的按钮
	private ImageView imagelook_text_jubao_ico; // 举报的图标
	private TextView imagelook_text_jubao; // 举报的字
	private ImageView imagelook_img_love; // 点赞的爱心
	private TextView imagelook_text_zan; // 点赞的数量图标
	private TextView split_line;

	/**
	 * Album passed in the intent; m_Current_Num indexes into its getAlbumInfos() list.
	 */
	private UserPhotos photos = null;

	/**
	 * Zero-based index of the photo on screen. It starts from the "curretPage" extra and is
	 * overwritten in onPageSelected.
	 */
	private int m_Current_Num = 0;
	private boolean isFromPhotos = false;														// 是否来源于相册选择照片

	/**
	 * 是否来自于消息列表
	 */
	private boolean fromMessageList = false;
	/**
	 * Handles the title bar and bottom bar buttons. Praise and report both act only when the
	 * current photo's status is "1"; for any other status the tap does nothing.
	 */
	private View.OnClickListener ViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.frame_layout:
				// isPress true means the title and bottom bars are hidden, so every tap flips
				// between showing and hiding both together. onPhotoTap applies the same toggle.
				if (isPress) {
					isPress = false;
					show_title_layout.setVisibility(View.VISIBLE);
					show_down_layout.setVisibility(View.VISIBLE);
				} else {
					isPress = true;
					show_title_layout.setVisibility(View.INVISIBLE);
					show_down_layout.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.look_img_btn_settoheadimg:
				// When the viewer was not opened from photo selection, the user photo screen is
				// started first. Either way this screen then finishes.
				if (!isFromPhotos) {
					Intent intent = ViewIntent.View_UserPhoto(userid, false, userNickname);
					ViewInstance.StartActivity(ViewEventTag.View_UserPhoto, PhotosActivity.this, intent);
				}
				finish();
				break;
			case R.id.look_img_back_button:// 返回按钮
				finish();
				break;
			case R.id.layout_imagelook_zan:// 点赞
				// Praise is skipped on your own album. Otherwise it is sent only for a photo whose
				// status is "1".
				if (!userid.equals(ApplicationBase.userLoginInfo.getUserid())) {
					YouMengTools.setUMeng(22);
					if (photos.getAlbumInfos().get(m_Current_Num).status.equals("1")) {
						praiseToServer(photos.getAlbumInfos().get(m_Current_Num).m_id);
					}
				}
				break;
			case R.id.layout_imagelook_Report:// 举报
				YouMengTools.setUMeng(23);
				if (photos.getAlbumInfos().get(m_Current_Num).status.equals("1")) {
					showReportOperate(PhotosActivity.this, photos.getAlbumInfos().get(m_Current_Num).m_id);
				}
				break;
			default:
				break;
			}
		}
	};

	// 保存头像的路径
	private String m_camerHeaderPath = "";
	// 用来保存临时从拍照和系统相册中获取的头像原图地址
	private String m_camerHeaderPathTemp = null;
	// 当前操作的相册信息
	private UserAlbumInfo m_selectItemTemp;
	/**
	 * Works in two phases on one listener. On the logic thread it calls updateUserInfoHeader with
	 * the sender's string and hands the result to the UI delegate. On the UI-thread phase it looks
	 * up the local header cache for the returned image path.
	 */
	private CallBackListener updateHeaderLostener = new CallBackListener() {

		@Override
		public void EventActivated(EventArges eventObject) {
			if (!eventObject.IsUiDelegateCallBack) {
				EventArges eventMsg = UserLoginHelper.updateUserInfoHeader(eventObject.getSender().toString(), true);
				eventObject.getUI_DelegateAgent().SetUI_EventArges(eventMsg);
				eventObject.getUI_DelegateAgent().executeEvent_UI_Thread();
			} else {
				if (eventObject.getSender().equals(true)) { // 如果成功更新了用户信息
					// 查找本地的用户头像缓存
					String originImgPath = (String) eventObject.getEventAges();
					String m_localImagePath = MediaManager.UserHeaderSearch(originImgPath, true);
					StringUtil.StringEmpty(m_localImagePath);
				} else {
					eventObject.getEventAges();
				}
			}
		}
	};
	/**
	 * Used only in its logic-thread phase, since praiseToServer registers it for both phases but
	 * the UI phase does nothing. The result is posted to MyHandler instead: what 2 carries the
	 * error text, what 3 carries the praised item.
	 */
	private CallBackListener RequestPraise = new CallBackListener() {
		@Override
		public void EventActivated(EventArges eventObject) {
			if (!eventObject.IsUiDelegateCallBack) {
				try {
					// The sender and event args are the msgid and m_selectItemTemp that
					// praiseToServer packed into EventArges.
					long msgid = (Long) eventObject.getSender();
					UserAlbumInfo selectItem = (UserAlbumInfo) eventObject.getEventAges();
					if (null != selectItem) {
						// The server gets the new total rather than a delta. For example,
						// m_praiseCount 4 sends 5, and case 3 then raises the local count to 5 to
						// match.
						long curpraicount = selectItem.m_praiseCount + 1;
						EventArges eventMsg = UserAlbumHelper.EditUserAlbumPopularity(msgid, curpraicount, 0L, true, userid);
						Message msg = new Message();
						// 如果赞失败
						if (!(Boolean) eventMsg.getSender()) {
							msg.obj = (String) eventMsg.getEventAges();
							msg.what = 2;
						} else {
							msg.what = 3;
							msg.obj = selectItem;
						}

						// MyHandler was created together with the activity, so posting to it moves
						// the view updates off the worker thread and onto the main thread.
						MyHandler.sendMessage(msg);
					}
				} catch (Exception E) {
					AppLogs.PrintException(E);
				}
			}
		}
	};
	/**
	 * Main-thread dispatcher for worker results. Codes: 2 praise failed, 3 praise succeeded, 5
	 * unlock succeeded, 6 unlock refused for errno 619 (leads to the recharge dialog), 7 any other
	 * unlock error.
	 */
	private Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // 点赞失败
				String msgerror = (String) msg.obj;
				// An empty server message falls back to the generic network-response string.
				if (StringUtil.StringEmpty(msgerror)) {
					MyToast.SystemToast(PhotosActivity.this, Function.getResourcesString(R.string.http_network_response), 1);
				} else {
					MyToast.SystemToast(PhotosActivity.this, msgerror, 1);
				}
				break;
			case 3: // 点赞成功
				UserAlbumInfo selectItemTemp = (UserAlbumInfo) msg.obj;
				if (selectItemTemp != null) {
					// Local counts are raised by one instead of being re-fetched. This keeps the
					// label consistent with the total already sent to the server.
					selectItemTemp.m_praiseCount = selectItemTemp.m_praiseCount + 1;
					selectItemTemp.m_myPraiseCount = selectItemTemp.m_myPraiseCount + 1;
					setPraiseShow(selectItemTemp.m_praiseCount, selectItemTemp.m_myPraiseCount);
				}
				imagelook_img_love.setBackgroundResource(R.drawable.ms_data_praise_after);
				// This marks the item that was sent, whose count was raised above.
				selectItemTemp.is_praise = "1";
				startAnmantion(imagelook_img_love);
				break;
			case 5:// 解锁成功
				String contact = (String) msg.obj;
				MyToastUtil.getInstance().showToastOnButtom(contact);
				// The worker already set the unlocked item's status to "1". Rebuilding the adapter
				// makes the pages reload in unlocked mode, and the pager returns to m_Current_Num.
				dataChange();
				break;
			case 6:// 金币余额不足，提示去充值
				String contact1 = (String) msg.obj;
				showDialog(contact1);
				break;
			case 7:// 其他错误
				String contact2 = (String) msg.obj;
				MyToastUtil.getInstance().showToastOnButtom(contact2);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws. The fullscreen
		// flag hides the status bar while photos are viewed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_user_photos);

		// setDate depends on both the views found here and the intent values read next, so these
		// three calls cannot be reordered.
		initView();
		getIntentValues();
		setDate();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取Intent传递过来的参数
	 * 
	 */
	public void getIntentValues() {
		Intent intent = getIntent();
		// Extras read here: owner id, start index, source flags, the album and the owner's
		// nickname. A missing "curretPage" defaults to the first photo.
		userid = intent.getStringExtra("userid");
		m_Current_Num = intent.getIntExtra("curretPage", 0);
		intent.getBooleanExtra("isFromHead", false);
		isFromPhotos = intent.getBooleanExtra("isFromPhotos", false);
		fromMessageList = intent.getBooleanExtra("fromMessageList", false);
		photos = (UserPhotos) intent.getSerializableExtra("userPhotos");
		userNickname = intent.getStringExtra("userNickname");
		// m_selectItemTemp stays null for a missing or empty album. setDate checks for that and
		// then leaves the bottom bar untouched.
		if(photos != null && photos.getAlbumInfos().size() > 0){
			m_selectItemTemp = photos.getAlbumInfos().get(m_Current_Num);
		}

	}

	/**
	 * Builds the shared DisplayImageOptions used by every page's loads and looks up all views.
	 * setListener is called last because it needs those lookups to be non-null.
	 */
	private void initView() {
		// DisplayImageOptions用于指导每一个imageview将要如何显示，例如显示默认的图片，显示失败时的图片，退出这个activty自动销毁imageview缓存时等显示显示状态。并且使用ImageLoader对图像开始加载的时候这个类作为参数使用的对象。
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				// 设置图片加载开始前是否重新显示，默认为false
				.cacheOnDisc(true) // 设置下载的图片是否缓存在本地
				.imageScaleType(ImageScaleType.EXACTLY) // 设置显示图片的缩放类型
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(300)) // 图片加载后渐显的动画时间
				.build(); // 构建的DisplayImageOptions

		look_img_back_button = (Button) findViewById(R.id.look_img_back_button);
		look_img_back_title = (TextView) findViewById(R.id.look_img_back_title);
		look_img_btn_settoheadimg = (Button) findViewById(R.id.look_img_btn_settoheadimg);
		layout_friend_buttom = (RelativeLayout) findViewById(R.id.layout_friend_buttom);
		show_title_layout = (RelativeLayout) findViewById(R.id.show_title_layout);
		show_down_layout = (LinearLayout) findViewById(R.id.show_down_layout);
		layout_imagelook_Report = (RelativeLayout) findViewById(R.id.layout_imagelook_Report);
		layout_imagelook_zan = (RelativeLayout) findViewById(R.id.layout_imagelook_zan);

		pager = (MyViewPager) findViewById(R.id.pager);
		imagelook_img_love = (ImageView) findViewById(R.id.imagelook_img_love);
		imagelook_text_jubao_ico = (ImageView) findViewById(R.id.imagelook_text_jubao_ico);
		imagelook_text_zan = (TextView) findViewById(R.id.imagelook_text_zan);
		imagelook_text_jubao = (TextView) findViewById(R.id.imagelook_text_jubao);
		split_line = (TextView) findViewById(R.id.split_line);
		setListener();
	}

	/**
	 * Sets up the first screen. The pager gets an adapter only when the album is non-empty. The
	 * bar is then configured for owner mode or visitor mode. fromMessageList runs last, so its
	 * hiding wins over the visibility set earlier.
	 */
	public void setDate() {
		if(photos != null && photos.getAlbumInfos().size() > 0){
			dataChange();
		}	
		// Owner mode: the praise controls lose their click listeners and the label reads "被赞(n)",
		// a received count, not an action.
		if (m_selectItemTemp != null && userid.equals(ApplicationBase.userLoginInfo.getUserid())) {
			imagelook_text_zan.setOnClickListener(null);
			imagelook_img_love.setOnClickListener(null);
			imagelook_text_zan.setText("被赞(" + photos.getAlbumInfos().get(m_Current_Num).m_praiseCount + ")");
			imagelook_img_love.setBackgroundResource(R.drawable.ms_data_praise_after);
			// For the owner's locked photos the report slot is reused to show how many times the
			// photo has been unlocked, with its click listener removed. This also replaces the
			// heart background set just above.
			if (!m_selectItemTemp.status.equals("1")) {
				layout_imagelook_Report.setVisibility(View.VISIBLE);
				layout_imagelook_Report.setOnClickListener(null);
				// An empty unlock_times shows as zero: "" gives "解锁(0)", while "3" gives "解锁(3)".
				imagelook_text_jubao.setText("解锁(" + (m_selectItemTemp.unlock_times.equals("")?"0":m_selectItemTemp.unlock_times) + ")");
				imagelook_img_love.setBackgroundResource(R.drawable.ms_top_be_praised_icon);
				imagelook_text_jubao_ico.setBackgroundResource(R.drawable.ms_data_browsing_normal);
				split_line.setVisibility(View.VISIBLE);
			} else {
				split_line.setVisibility(View.GONE);
				layout_imagelook_Report.setVisibility(View.GONE);
			}
		} else if (m_selectItemTemp != null) {
			layout_friend_buttom.setVisibility(View.VISIBLE);
			layout_imagelook_zan.setVisibility(View.VISIBLE);
			layout_imagelook_Report.setVisibility(View.VISIBLE);
			imagelook_text_zan.setText("点赞(" + photos.getAlbumInfos().get(m_Current_Num).m_praiseCount + ")");

			if (m_selectItemTemp.is_praise.equals("1")) {
				imagelook_img_love.setBackgroundResource(R.drawable.ms_data_praise_after);
			}
		}
		if (fromMessageList) {// 从消息列表进入，要隐藏看图界面的某些按钮
			look_img_btn_settoheadimg.setVisibility(View.GONE);
			layout_friend_buttom.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates a fresh adapter over the album list and jumps to m_Current_Num. The title is
	 * one-based: index 0 of 5 photos reads "1/5".
	 */
	public void dataChange() {
		pagerAdapter = new ImagePagerAdapter(photos.getAlbumInfos());				// 实例化适配器，将所有的相册信息放到adapter中。
		pager.setAdapter(pagerAdapter);
		// On the first call the page-change listener is attached after this jump, so the first
		// page's bar state comes from setDate rather than onPageSelected.
		pager.setCurrentItem(m_Current_Num);										// 设置通过跳转传过来的值的界面为显示界面，下标索引从0开始
		pager.setOnPageChangeListener(this);
		look_img_back_title.setText((m_Current_Num + 1) + "/" + photos.getAlbumInfos().size());
	}

	private void setListener() {
		// The title bar, back button, report, set-to-head and praise views all share
		// ViewOnClickListener.
		show_title_layout.setOnClickListener(ViewOnClickListener);
		look_img_back_button.setOnClickListener(ViewOnClickListener);
		layout_imagelook_Report.setOnClickListener(ViewOnClickListener);
		look_img_btn_settoheadimg.setOnClickListener(ViewOnClickListener);
		layout_imagelook_zan.setOnClickListener(ViewOnClickListener);
	}

	/**
	 * The four async-task callbacks do no work in this activity.
	 */
	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> paramMap) {
	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> paramMap) {
	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> paramMap) {

	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> paramMap) {
	}

	/**
	 * Only the leftButton id is handled; it closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton: // 返回
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 裁切头像照片并保存
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		int size = ApplicationBase.getUserHeaderBigSize();

		try {
			Intent intent = new Intent(PhotosActivity.this, CropPhoto.class);
			intent.setDataAndType(uri, "image/*");
			// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
			intent.putExtra("crop", true);
			intent.putExtra("quality", 85);
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX,outputY 是剪裁图片的宽高
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("output", Uri.fromFile(new File(m_camerHeaderPathTemp)));
			startActivityForResult(intent, PHOTORESOULT);
		} catch (ActivityNotFoundException anfe) {
			AppLogs.PrintException(anfe);
		}
	}

	public void deletePhotos() {
		CustomizeDialogs customizeDialogs = new CustomizeDialogs(this);
		customizeDialogs.setTitle("温馨提示");
		customizeDialogs.setMessage("确定要删除该相片吗？");
		customizeDialogs.setCancelable(true);
		customizeDialogs.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {

			@Override
			public void EventActivated(CustomzieHelp.DialogPick pickType, final CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
				if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
					thisDialogs.cancel();
				} else if (CustomzieHelp.DialogPick.cancel.equals(pickType)) {
					thisDialogs.cancel();
				}
			}
		});
		customizeDialogs.show();
	}
	
	/**
	 * Sends a praise for the photo on screen. The msgid and m_selectItemTemp travel to
	 * RequestPraise through the logic-thread EventArges.
	 */
	private void praiseToServer(long msgid) {
		DelegateAgent delegateAgent = new DelegateAgent();
		delegateAgent.SetLogic_EventArges(new EventArges(msgid, m_selectItemTemp));
		delegateAgent.SetThreadListener(RequestPraise, RequestPraise);
		delegateAgent.executeEvent_Logic_Thread();
	}
	/**
	 * Two-phase report flow. The logic phase sends the chosen reason id as a string plus the image
	 * id to complainUserPhonos, then passes the result to the UI delegate. The UI phase shows
	 * "举报成功" when the Boolean sender is true, otherwise the server's message.
	 */
	private CallBackListener requestReportListener = new CallBackListener() {
		@Override
		public void EventActivated(EventArges eventObject) {
			// eventObject.getEventAges() 传递的参数
			if (!eventObject.IsUiDelegateCallBack) {
				// The sender is the menu id picked in showReportOperate (1 to 4); the other args
				// hold the image id.
				int menuId = (Integer) eventObject.getSender();
				long imgId = (Long) eventObject.getOtherEventAges();
				EventArges backArges = UserAlbumHelper.complainUserPhonos(imgId, String.valueOf(menuId), "",
						userid);
				eventObject.getUI_DelegateAgent().SetUI_EventArges(backArges);
				eventObject.getUI_DelegateAgent().executeEvent_UI_Thread();
			} else {
				if ((Boolean) eventObject.getSender()) {// 举报成功
					MyToastUtil.getInstance().showToastOnButtom("举报成功");
				} else {
					MyToastUtil.getInstance().showToastOnButtom(eventObject.getEventAges().toString());
				}

			}
		}
	};

	/**
	 * Shows four fixed report reasons with ids 1 to 4. Picking one starts the report on the logic
	 * thread. imgId is final so the menu callback can capture it.
	 */
	public void showReportOperate(Context pcontext, final long imgId) {

		ArrayList<DialogsMenuItemInfo> longMenuList = new ArrayList<DialogsMenuItemInfo>(4);
		longMenuList.add(new DialogsMenuItemInfo(1, "色情图片"));
		longMenuList.add(new DialogsMenuItemInfo(2, "暴力血腥图片"));
		longMenuList.add(new DialogsMenuItemInfo(3, "政治图片"));
		longMenuList.add(new DialogsMenuItemInfo(4, "盗用他人照片"));

		// 举报菜单
		CustomizeDialogMenu gmlist = new CustomizeDialogMenu(pcontext);
		gmlist.setCanceledOnTouchOutside(true);
		gmlist.setItems(longMenuList, false);
		gmlist.setCanceledOnTouchOutside(true);

		gmlist.SetListener(new CustomizeDialogMenu.IDialogsMenuCallBack() {

			@Override
			public void CallBack(int MenuId, CustomizeDialogMenu thisDiaLogs, Object tag1, Object tag2) {
				DelegateAgent delegateAgent = new DelegateAgent();
				EventArges callBackAregs = new EventArges();
				callBackAregs.setSender(MenuId);
				callBackAregs.setOtherEventAges(imgId);
				delegateAgent.SetLogic_EventArges(callBackAregs);
				delegateAgent.SetThreadListener(requestReportListener, requestReportListener);
				delegateAgent.executeEvent_Logic_Thread();
			}
		});
		gmlist.show();
	}

	/**
	 * Rewrites the visitor praise label, e.g. num 5 gives "点赞(5)". myNum does not affect the
	 * output.
	 */
	private void setPraiseShow(long num, long myNum) {
		// 点赞
		if (imagelook_text_zan != null) {
			imagelook_text_zan.setText("点赞(" + num + ")");
		}
	}
	/**
	 * 开启动画
	 * 
	 * @param imageview
	 */
	private void startAnmantion(ImageView imageview) {
		if (imageview != null) {
			try {
				Animation myAnimation = AppTool.AnimationSetting(this, imageview, R.anim.gift_dialog_show);
				if (myAnimation != null) {
					myAnimation.start();
				}
			} catch (Exception E) {
				AppLogs.PrintException(E);
			}
		}
	}
	// 每一张图片都需要一个imageview，但是这种方式最多只会有三个imageview存在于内存中。其余的imageview由系统在内存中自动销毁。提高了内存的利用效率。
	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Backing list of album entries; getCount and instantiateItem both index into it by pager
		 * position.
		 */
		private ArrayList<DragUserAlbumInfo> albumInfos;
		private LayoutInflater inflater;

		// 从构造函数中获取到所有的相册信息集合。
		ImagePagerAdapter(ArrayList<DragUserAlbumInfo> images) {
			this.albumInfos = images;
			inflater = getLayoutInflater();
		}

		// 销毁其中的一个item，这里用方法remove掉。
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 返回list集合的大小。
		@Override
		public int getCount() {
			return albumInfos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Builds one page in one of three modes. Own album: full image, no lock overlay.
			// Visitor with a locked photo (status not "1"): lock overlay with price, and only the
			// icon URL is loaded. Visitor with an unlocked photo: the icon shows first, then the
			// full image.
			final DragUserAlbumInfo dragUserAlbumInfo = albumInfos.get(position);
			View imageLayout = null;
			imageLayout = inflater.inflate(R.layout.pro_imageshow, container, false);
			final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image); // 初始化显示图片的imagview控件
			RelativeLayout layout_picture_lock = (RelativeLayout) imageLayout.findViewById(R.id.layout_picture_lock); // 初始化显示提示布局控件
			Button btn_lock_picture = (Button) imageLayout.findViewById(R.id.btn_lock_picture); // 初始化提示布局中解锁过的按钮

			final ImageView loading = (ImageView) imageLayout.findViewById(R.id.loading);
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!userid.equals(ApplicationBase.userLoginInfo.getUserid())) {
				// For a locked photo the button text includes the price, e.g. a price of 10 reads
				// "解锁私照（需10金币）".
				if (!dragUserAlbumInfo.status.equals("1")) {
					btn_lock_picture.setText("解锁私照（需" + dragUserAlbumInfo.price + "金币）");

					layout_picture_lock.setVisibility(View.VISIBLE);
					// A locked photo never requests m_imageNetWorkUrl; only the icon image is
					// fetched.
					imageLoader.loadImage(dragUserAlbumInfo.m_icoNetWorkUrl, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE); // 显示旋转图标
							Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(PhotosActivity.this,
									R.anim.wait_animation);
							loading.startAnimation(hyperspaceJumpAnimation);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
							loading.clearAnimation();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
							loading.clearAnimation();
							try {
								// Status is read again when the bitmap arrives, not when loading
								// started. Statuses "3", "4" and "5" are shown blurred with radius
								// 5; any other status shows the icon as loaded.
								if (dragUserAlbumInfo.status.equals("1")) {
									photoView.setImageBitmap(loadedImage);
								} else {// 未解锁
									if(dragUserAlbumInfo.status.equals("3") || dragUserAlbumInfo.status.equals("4") || dragUserAlbumInfo.status.equals("5")){
										Bitmap bm = ImageUtils.fastblur(PhotosActivity.this, loadedImage, 5);
										photoView.setImageBitmap(bm);
									}else{
										photoView.setImageBitmap(loadedImage);
									}
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							loading.setVisibility(View.GONE);
							loading.clearAnimation();
						}
					}); // 开始载入图片

				} else {
					imageLoader.loadImage(dragUserAlbumInfo.m_imageNetWorkUrl, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE); // 显示旋转图标
							Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(PhotosActivity.this,
									R.anim.wait_animation);
							loading.startAnimation(hyperspaceJumpAnimation);
							// 先载入小一点的图片
							ImageLoader.getInstance().displayImage(dragUserAlbumInfo.m_icoNetWorkUrl, photoView, options);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
							loading.clearAnimation();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
							loading.clearAnimation();
							try {
								photoView.setImageBitmap(loadedImage);
							} catch (Exception e) {
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							loading.setVisibility(View.GONE);
							loading.clearAnimation();
						}
					}); // 开始载入图片
					layout_picture_lock.setVisibility(View.GONE);
				}
				// The unlock button gets a listener in both visitor branches, but it sits inside
				// layout_picture_lock, which is visible only for locked photos. The picture id and
				// pager position go to userPhotoUnlock.
				btn_lock_picture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						userPhotoUnlock(dragUserAlbumInfo.m_id, position);
					}
				});
			} else {
				layout_picture_lock.setVisibility(View.GONE);
				imageLoader.loadImage(dragUserAlbumInfo.m_imageNetWorkUrl, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading.setVisibility(View.VISIBLE); // 显示旋转图标
						Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(PhotosActivity.this,
								R.anim.wait_animation);
						loading.startAnimation(hyperspaceJumpAnimation);
						// 先载入小一点的图片
						ImageLoader.getInstance().displayImage(dragUserAlbumInfo.m_icoNetWorkUrl, photoView, options);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loading.setVisibility(View.GONE);
						loading.clearAnimation();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
						loading.clearAnimation();
						try {
							photoView.setImageBitmap(loadedImage);
						} catch (Exception e) {
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						loading.setVisibility(View.GONE);
						loading.clearAnimation();
					}
				}); // 开始载入图片
			}
			// Tapping the photo itself toggles the title and bottom bars through the same isPress
			// flag as the frame click.
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					if (isPress) {
						isPress = false;
						show_title_layout.setVisibility(View.VISIBLE);
						show_down_layout.setVisibility(View.VISIBLE);
					} else {
						isPress = true;
						show_title_layout.setVisibility(View.INVISIBLE);
						show_down_layout.setVisibility(View.INVISIBLE);
					}
				}
			});
			((ViewPager) container).addView(imageLayout, 0); // 将imageview放到viewpager中。
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key is the inflated layout itself, so a view and its key are the same
			// object.
			return view.equals(object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no state across configuration changes;
			// restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * Starts false, so the title and bottom bars are visible when the screen opens.
	 */
	boolean isPress = false;

	/**
	 * @Description: 当进行了页面的切换时调用改方法
	 * @param arg0
	 *            改变后的页面
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int arg0) {

		// Keeps the shared index and selected item in step with the pager. Praise, report and
		// unlock all act on these values.
		m_Current_Num = arg0;
		m_selectItemTemp = photos.getAlbumInfos().get(m_Current_Num);
		if (userid.equals(ApplicationBase.userLoginInfo.getUserid())) {
			// On your own album the item is marked praised. Because of this, the unlocked branch
			// further down always shows the filled heart for owners.
			m_selectItemTemp.is_praise = "1";
			if (!m_selectItemTemp.status.equals("1")) {

				layout_imagelook_Report.setVisibility(View.VISIBLE);
				layout_imagelook_Report.setOnClickListener(null);
				imagelook_text_jubao.setText("解锁(" + (m_selectItemTemp.unlock_times.equals("")?"0":m_selectItemTemp.unlock_times) + ")");
				imagelook_img_love.setBackgroundResource(R.drawable.ms_top_be_praised_icon);
				imagelook_text_jubao_ico.setBackgroundResource(R.drawable.ms_data_browsing_normal);
				split_line.setVisibility(View.VISIBLE);
			} else {
				split_line.setVisibility(View.GONE);
				layout_imagelook_Report.setVisibility(View.GONE);
			}
		}

		// One-based position: swiping to index 2 of 6 photos sets the title to "3/6".
		look_img_back_title.setText((m_Current_Num + 1) + "/" + photos.getAlbumInfos().size());

		if (userid.equals(ApplicationBase.userLoginInfo.getUserid())) {
			imagelook_text_zan.setText("被赞(" + photos.getAlbumInfos().get(arg0).m_praiseCount + ")");
		} else {
			imagelook_text_zan.setText("点赞(" + photos.getAlbumInfos().get(m_Current_Num).m_praiseCount + ")");
		}
		// userid 和 ApplicationBase.userLoginInfo.getUserid如果一致则表示查看个人相册，这时候位赞和被赞
		// 如果不一致
		// 如果没有解锁就都变颜色
		// 如果已经解锁则字体显示白色，并且如果如果没有点赞则红桃是白色，否则为红色
		if (!m_selectItemTemp.status.equals("1")) {
			imagelook_text_zan.setTextColor(getResources().getColor(R.color.gray));
			imagelook_text_jubao.setTextColor(getResources().getColor(R.color.gray));
			imagelook_img_love.setBackgroundResource(R.drawable.ms_data_praise_pressed);
			imagelook_text_jubao_ico.setBackgroundResource(R.drawable.ms_data_to_report_pressed);
		} else {
			imagelook_text_zan.setTextColor(getResources().getColor(R.color.white));
			imagelook_text_jubao.setTextColor(getResources().getColor(R.color.white));
			if (m_selectItemTemp.is_praise.equals("1")) {
				imagelook_img_love.setBackgroundResource(R.drawable.ms_data_praise_after);
			} else {
				imagelook_img_love.setBackgroundResource(R.drawable.show_photo_praise_select);
			}
			imagelook_text_jubao_ico.setBackgroundResource(R.drawable.show_photo_report_select);
		}

	}

	/**
	 * @Description: 当进行页面滑动时调用该方法
	 * @param arg0
	 *            点击滑动的位置
	 * @param arg1
	 *            按下的位置
	 * @param arg2
	 *            按下的位置--像素
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int,
	 *      float, int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * @param arg0
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
	CustomizecLoadingProgress customizecLoadingProgress = null;
	/**
	 * Registered only as a logic-thread listener, so it runs off the main thread and reports back
	 * through MyHandler. The server result carries errno in its event args and a message in its
	 * other args.
	 */
	CallBackListener userPhotoUnlockListener = new CallBackListener() {
		
		@Override
		public void EventActivated(EventArges eventObject) {
			// The args are unpacked in the order userPhotoUnlock built them: owner id as sender,
			// picture id, then pager position.
			String userid = (String)eventObject.getSender();
			long pictureId = (Long)eventObject.getEventAges();
			Integer postion = (Integer)eventObject.getOtherEventAges();
			EventArges eventArges = UserAlbumHelper.unlockUserAlbumDesc(userid, pictureId);
			
			String contact = (String)eventArges.getOtherEventAges();
			int errno = (Integer)eventArges.getEventAges();
			
			Message msg = new Message();
			// errno 0 marks the list item unlocked before posting what 5, so the adapter rebuild
			// in MyHandler sees status "1". errno 619 leads to the recharge dialog; every other
			// code only shows the message.
			if (errno == 0) {
				photos.getAlbumInfos().get(postion).status = "1";
				msg.obj = contact;
				msg.what = 5;
				
			} else if (errno == 619) {
				msg.what = 6;
				msg.obj = contact;
			} else {
				msg.obj = contact;
				msg.what = 7;
			}
			MyHandler.sendMessage(msg);
		}
	};
	/**
	 * 私照解锁
	 * @param pictureId
	 * @param position
	 */
	public void userPhotoUnlock(long pictureId, Integer position) {
		DelegateAgent delegateAgent = new DelegateAgent();

		delegateAgent.SetListener_Logic_Thread(userPhotoUnlockListener);
		delegateAgent.SetLogic_EventArges(new EventArges(userid, pictureId, position));
		delegateAgent.executeEvent_Logic_Thread();

	}

	/**
	 * Recharge prompt showing the server's message. Cancel dismisses it, and OK opens
	 * RechargeCoinsActivity.
	 */
	public void showDialog(String contact) {
		final CustomizeDialogs dialoge = new CustomizeDialogs(this);
		dialoge.setTitle("金币余额不足");
		dialoge.setMessage(contact);
		dialoge.setCancelable(true);
		dialoge.setButtonText("去充值", "取消", null);
		dialoge.setButtonProperty(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialogs.IDialogsCallBack() {
			@Override
			public void EventActivated(CustomzieHelp.DialogPick pickType, CustomizeDialogs thisDialogs, Object Tag1, Object Tag2) {
				if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {
					dialoge.dismiss();
				} else if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
					Intent intent = new Intent(PhotosActivity.this, RechargeCoinsActivity.class);// 去充值
					startActivity(intent);
				}
			}
		});
		dialoge.show();
	}
}
