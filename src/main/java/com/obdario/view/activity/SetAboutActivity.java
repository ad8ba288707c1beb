/*
 * Shows the app version, links to the help screen, and checks the server for a newer version,
 * either on tap or right after opening when the launching intent sets "check_upgrade". A check
 * runs through a DelegateAgent whose single listener does the HTTP request and JSON parsing on a
 * logic thread, then reports on the UI thread. When an update is flagged, the handler opens
 * VersionUpgradeActivity. The download route runs showDialog, then FileDownloader and myHandler
 * messages, and ends in an install prompt. Upgrade and MyContentHandler hold the shared update
 * flag, description and download URL.
 */
package com.obdario.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdario.common.activity.VersionUpgradeActivity;
import com.obdario.common.json.ParseJsonData;
import com.obdario.control.CallBack.CallBackListener;
import com.obdario.control.CallBack.DelegateAgent;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.dialogs.CustomizeDialogs;
import com.obdario.control.dialogs.MyToast;
import com.obdario.control.init.MyContentHandler;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.tools.AppTool;
import com.obdario.control.tools.MediaManager;
import com.obdario.control.tools.YouMengTools;
import com.obdario.control.util.Function;
import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.SystemEnum;
import com.obdario.model.net.FileDownloader;
import com.obdario.model.net.HttpInterfaceUri;
import com.obdario.model.net.HttpNet;
import com.obdario.more.entity.Upgrade;
import com.obdario.view.BaseActivity;
import com.weihua.http.NetState;

import java.io.File;

import yueliao.weiling.R;

/**
 * 关于界面
 */
public class SetAboutActivity extends BaseActivity {
	/** 返回按钮 */
	private Button view_about_button_return;
	/** 版本更新 */
	private RelativeLayout set_about_updata_layout;
	/** 用户帮助 */
	private RelativeLayout set_about_userhelp_layout;
	/** 版本号显示 */
	private TextView set_about_liaoba_text;
	/** 保存文件 */
	private String m_strFileApk;

	/**
	 * Badge showing that a newer version exists. It is visible when Upgrade.update is 1 at
	 * creation and is hidden once the user starts a check.
	 */
	private ImageView imageview_set_about_new;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_about);
		init();
		initListener();
		SetActivityBackBound( null );
		getIntentInfo();
	}
	
	public void getIntentInfo() {
		// The extra starts a check as soon as the screen opens, without a tap.
		boolean check_guard = getIntent().getBooleanExtra("check_upgrade",
				false);
		if (check_guard) {
			checkGuard();
		}
	}


	/**
	 * 初始化参数
	 */
	private void init() {
		set_about_updata_layout = (RelativeLayout) findViewById(R.id.set_about_updata_layout);
		view_about_button_return = (Button) findViewById(R.id.view_about_button_return);
		set_about_liaoba_text = (TextView) findViewById(R.id.set_about_liaoba_text);
		set_about_userhelp_layout=(RelativeLayout)findViewById(R.id.set_about_userhelp_layout);
		set_about_liaoba_text.setText("版本:"+AppTool.getVersionName());
		imageview_set_about_new = (ImageView)findViewById(R.id.imageview_set_about_new);
		// The flag is read only here at creation; afterwards the badge changes only through
		// handler message 1 or a manual check.
		if ( Upgrade.update == 1 ) {
			imageview_set_about_new.setVisibility(View.VISIBLE);
		} else {
			imageview_set_about_new.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置监听用户输入
	 */
	private void initListener() {
		view_about_button_return.setOnClickListener(listener);
		set_about_updata_layout.setOnClickListener(listener);
		set_about_userhelp_layout.setOnClickListener(listener);
	}

	/**
	 * 监听接口
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_about_button_return:
				finish();
				break;
			case R.id.set_about_userhelp_layout:
				YouMengTools.setUMeng(52);
				// 用户帮助
				startMyActivity(new Intent(SetAboutActivity.this,
						SetHelpActivity.class));
				break;
			case R.id.set_about_updata_layout:
				// 版本更新
				YouMengTools.setUMeng(54);
				// Without a connection, a toast is shown and the method returns before the badge
				// is hidden, so the badge stays until a check actually runs.
				if (!NetState.checkNetConnection()) {
					MyToast.SystemToast(
									SetAboutActivity.this,
									"网络异常，请检测网络",
									1);
					return;
				} else {
					imageview_set_about_new.setVisibility(View.GONE);
					checkGuard();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 本地异步回调接口
	 */
	CallBackListener checkVersionListener = new CallBackListener() {
		@SuppressWarnings("static-access")
		@Override
		public void EventActivated(EventArges eventObject) {
			// One listener serves both phases. IsUiDelegateCallBack is false on the logic thread,
			// where the request runs, and true on the UI thread, where toasts and dialogs are
			// shown.
			if (!eventObject.IsUiDelegateCallBack) {
				HttpNet.RequestCallBackInfo requestInfo = HttpInterfaceUri
						.updata();
				if (requestInfo.RequestStatus) {
					AppLogs.PrintLog("tester","手动点击版本检测服务器返回信息为="+requestInfo.ServerCallBackInfo);
					new ParseJsonData().parseUpgrageJson(requestInfo.ServerCallBackInfo);
					// After parsing, update 0 queues a no-update text with sender false, and
					// update 1 posts message 2 so the handler opens VersionUpgradeActivity. A
					// failed request queues a network error text instead.
					if (Upgrade.update == 0) {
						eventObject.getUI_DelegateAgent().SetUI_EventArges(
								new EventArges(false, Function.GetResourcesString(R.string.settingtop_checkupload_success)));
					} else if (Upgrade.update == 1) {
						Message msg = new Message();
						msg.what = 2;
						myHandler.sendMessage(msg);
					}
				} else {
					eventObject.getUI_DelegateAgent().SetUI_EventArges(
							new EventArges(false, Function.GetResourcesString(R.string.http_network_error)));
				}
				// The UI phase is triggered in every case, including when update is 1 and no UI
				// arguments were set in this pass.
				eventObject.getUI_DelegateAgent().executeEvent_UI_Thread();
			} else {
				if (eventObject.getSender() != null) {
					// A sender of false means a plain text to toast. Any other sender expects an
					// Object[] holding the download URL and then the description; these are stored
					// in MyContentHandler before the upgrade dialog is shown.
					if (eventObject.getSender().equals(false)) {
						MyToastUtil.getInstance().showToastOnButtom(eventObject.getEventAges().toString());
					} else {
						Object[] showMes = (Object[]) eventObject
								.getEventAges();
						if (showMes != null) {
							String url = (String) showMes[0];
							String content = (String) showMes[1];
							MyContentHandler.update_desc = content;
							MyContentHandler.downurl = url;
						}
						String updata_desc = MyContentHandler.update_desc;
						showDialog();
					}
				}
			}
		}
	};

	/**
	 * 下载APK异步回调接口
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 shows the badge and 2 opens the upgrade screen. During a download, 2022
			// updates the progress title with arg1 as a percentage, 2023 ends it with the file
			// path in obj and asks to install, and 2024 reports a failure. Both 2023 and 2024
			// cancel the progress dialog.
			switch (msg.what) {
			case 1:
				if (imageview_set_about_new != null) {
					imageview_set_about_new.setVisibility(View.VISIBLE);
				}
				break;
			case 2023:
				GetProgreeDialogs().cancel();
				m_strFileApk = (String) msg.obj;
				CustomizeDialogs m_dialog = new CustomizeDialogs(
						SetAboutActivity.this);
				m_dialog.setDialogIco(SystemEnum.DialogsIco.Logo);
				m_dialog.setTitle("安装约聊");
				m_dialog.setMessage("确定要安装最新版本的约聊?");
				m_dialog.setButtonProperty(SystemEnum.DialogType.ok_cancel,
						new CustomizeDialogs.IDialogsCallBack() {
							@SuppressWarnings("deprecation")
							@Override
							public void EventActivated(
									SystemEnum.DialogPick CallBackEnum,
									CustomizeDialogs thisDialogs,
									Object Tag1, Object Tag2) {
								if (CallBackEnum.equals(SystemEnum.DialogPick.ok)) {
									Intent intent = new Intent();
									// ACTION_VIEW with the package-archive MIME type hands the
									// downloaded file, as a file URI, to the system installer in a
									// new task.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									File apk = new File(m_strFileApk);
									intent.setDataAndType(
											Uri.fromFile(apk),
											"application/vnd.android.package-archive");
									startActivity(intent);
								}
							}
						});
				m_dialog.show();
				break;
			case 2024:
				GetProgreeDialogs().cancel();
				MyToastUtil.getInstance().showToastOnButtom("升级文件下载失败,请确保网络连接正常");
				break;
			case 2022:
				GetProgreeDialogs().setTitle("已下载 " + msg.arg1 + "%...");
				break;
			case 2:
				Intent m_menu = new Intent(SetAboutActivity.this, VersionUpgradeActivity.class);
				SetAboutActivity.this.startActivity(m_menu);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 版本检测入口点函数
	 */
	public void checkGuard() {
		// The listener is registered for both phases; executeEvent_Logic_Thread starts the logic
		// phase, which later triggers the UI phase itself.
		DelegateAgent da = new DelegateAgent();
		da.SetThreadListener(checkVersionListener, checkVersionListener);
		da.executeEvent_Logic_Thread();
	}

	/**
	 * 版本更新提示对话框
	 */
	private void showDialog() {
		CustomizeDialogs m_dialog = new CustomizeDialogs(SetAboutActivity.this);
		m_dialog.setDialogIco(SystemEnum.DialogsIco.Logo);
		m_dialog.setTitle("升级提示");
		m_dialog.setMessage(Upgrade.update_desc);
		m_dialog.setButtonProperty(SystemEnum.DialogType.ok_cancel,
				new CustomizeDialogs.IDialogsCallBack() {
					@Override
					public void EventActivated(SystemEnum.DialogPick CallBackEnum,
							CustomizeDialogs thisDialogs, Object Tag1,
							Object Tag2) {
						if (CallBackEnum.equals(SystemEnum.DialogPick.ok)) {
							// The download needs external storage; without it only a toast is
							// shown and nothing is fetched.
							if (MediaManager.CheckSdCardExists()) {
								// The progress dialog cannot be cancelled, so it stays until
								// myHandler receives 2023 or 2024 and cancels it.
								GetProgreeDialogs().setCancelable(false);
								GetProgreeDialogs().setTitle("正在下载最新版本，请稍候...");
								GetProgreeDialogs().show();
								// Downloads from the URL stored during the check's UI phase and
								// reports progress and the outcome back through myHandler.
								FileDownloader fd = new FileDownloader(
										MyContentHandler.downurl, myHandler);
								fd.downFile();
							} else {
								MyToastUtil.getInstance().showToastOnButtom("SD卡不可用,请先插入SD卡");
							}
						}
					}
				});
		m_dialog.show();
	}
}
