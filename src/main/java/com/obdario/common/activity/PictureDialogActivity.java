/*
 * Shows a tip dialog before a picture is sent or uploaded, then carries on with the action the
 * caller asked for. onCreate reads the "from" and "opentype" extras, turning null into an empty
 * string, and shows the avatar of the user whose id is "8000" if UserBiz finds one. When
 * confirmed, the button stores a "don't show again" preference if the checkbox is ticked. It then
 * sends a broadcast or calls the static callBack, chosen by "from", and closes.
 */
package com.obdario.common.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdario.common.display.CircleBitmapDisplayer;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.user.biz.UserBiz;
import com.obdario.user.model.UserInfo;
import com.obdario.view.photo.View_UserAlbumManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.weihua.tools.SharePreferenceHelp;

import yueliao.weiling.R;

/**
 * 发送或上传图片前的提示弹窗
 *
 */
public class PictureDialogActivity extends Activity {

	/**
	 * Read only when the button is clicked. A ticked box stores a true flag under a key that
	 * depends on the origin.
	 */
	private CheckBox confirm_cb;
	private LinearLayout layout_btn2;
	private TextView txt_gurad_contact;
	private ImageView img_guard_head;
	private String from = "";
	private String opentype="";
	private UserInfo xiaomishu = null;
	private DisplayImageOptions userRoundOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new CircleBitmapDisplayer())
			.imageScaleType(ImageScaleType.EXACTLY).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sendpic_dialog_layout);
		
		// Views must be bound first, because the private-album branch below changes the hint
		// view's text and colour.
		initView();
		
		from = getIntent().getStringExtra("from");
		if (from == null) {
			from = "";
		}
		opentype = getIntent().getStringExtra("opentype");
		if (opentype == null) {
			opentype = "";
		}
		// If no user with this id is found locally, the head keeps whatever the layout supplies.
		xiaomishu = new UserBiz().selectUserInfo("8000");
		if(xiaomishu != null){
			ImageLoader.getInstance().displayImage(xiaomishu.getAvatar(),
					img_guard_head, userRoundOptions);
		}
		
		// Only the private album origin changes the default hint, replacing it with the
		// private-photo rules in orange.
		if(from.equals("View_UserAlbumManager_private")){
			txt_gurad_contact.setText("注意：私照必须是本人且露出漂亮的脸蛋，黄图将一律删除。别人解锁查看后你将获得积分。");
			txt_gurad_contact.setTextColor(Color.parseColor("#f7580b"));
		}
	}

	@Override
	protected void onDestroy() {
		// callBack is static and outlives the activity, so clearing it when the dialog closes drops
		// the reference to the album manager. A dialog recreated after a configuration change
		// keeps it.
		if (isFinishing()) {
			callBack = null;
		}
		super.onDestroy();
	}
	
	public void initView(){
		layout_btn2 = (LinearLayout) findViewById(R.id.layout_btn2);
		layout_btn2.setOnClickListener(clickListener);
		
		txt_gurad_contact = (TextView) findViewById(R.id.txt_gurad_contact);
		confirm_cb = (CheckBox) findViewById(R.id.confirm_cb);
		img_guard_head = (ImageView) findViewById(R.id.img_guard_head);
	}
	
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_btn2:
				// Both chat origins share the send-picture key, the common album and UserBaseInfo
				// share the common-upload key, and the private album has its own key.
				if(from.equals("NewChatActivity")){
					if(confirm_cb.isChecked()){
						SharePreferenceHelp.getInstance(PictureDialogActivity.this)
						.setBooleanValue("showedsendpicdialog",true);
					}
					// opentype "1" opens the album and "2" the camera. Any other value, including
					// the empty default, sends no broadcast.
					if(opentype.equals("1")){
					    BoardCastManager.send_OPEN_ALBLUM_ON_NEWCHAT_Broadcast();
					}
					if(opentype.equals("2")){
					    BoardCastManager.send_OPEN_CAMERA_ON_NEWCHAT_Broadcast();
					}
				}
				else if(from.equals("NewChatActivity_private")){
					if(confirm_cb.isChecked()){
						SharePreferenceHelp.getInstance(PictureDialogActivity.this)
						.setBooleanValue("showedsendpicdialog",true);
					}
					BoardCastManager.send_OPEN_PRIVATE_IMAGE_ON_NEWCHAT_Broadcast();
				}else if(from.equals("View_UserAlbumManager")){
					if(confirm_cb.isChecked()){
						SharePreferenceHelp.getInstance(PictureDialogActivity.this)
						.setBooleanValue("showeduploadCommonPicdialog",true);
					}
					// The album origins depend on the caller having set the static callBack before
					// opening this dialog.
					callBack.uploadPicture();
				}else if(from.equals("View_UserAlbumManager_private")){
					if(confirm_cb.isChecked()){
						SharePreferenceHelp.getInstance(PictureDialogActivity.this)
						.setBooleanValue("showeduploadPrivatePicdialog",true);
					}
					callBack.uploadPicture();
				}
				else if(from.equals("UserBaseInfoActivity")){
					if(confirm_cb.isChecked()){
						SharePreferenceHelp.getInstance(PictureDialogActivity.this)
						.setBooleanValue("showeduploadCommonPicdialog",true);
					}
					BoardCastManager.send_OPEN_ALBLUM_ON_MYINFO_Broadcast();
				}
				// The dialog closes for every origin, including unknown ones where nothing else
				// happens.
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * This is a static hook for the album manager. The caller sets it, and onDestroy clears it
	 * when the dialog closes.
	 */
	public static View_UserAlbumManager callBack = null;

}
