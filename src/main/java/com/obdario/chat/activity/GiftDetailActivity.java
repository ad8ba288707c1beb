/*
 * Shows a dialog-style screen for one gift passed in the intent, where the user picks a count and
 * sends it through SendGiftIntentService. The intent's "type" picks the mode: 3 is a received
 * gift, 5 shows a fixed total and its button only closes the screen, and any other value is a
 * normal send. Every count change goes through setChooseNumButtonText, which redraws the chooser,
 * recomputes the cost and description, and stores mGiftNumber for the send step. During an active
 * call in NewChatActivity, sending first checks that the balance left after the call's cost covers
 * the gifts.
 */
package com.obdario.chat.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.chat.asynctask.SendGiftIntentService;
import com.obdario.chat.entity.Gift;
import com.obdario.chat.view.DefaultGiftNumberListPopWindow;
import com.obdario.common.activity.AlertDialogActivity;
import com.obdario.common.constants.UserConstants;
import com.obdario.common.util.AppTool;
import com.obdario.common.util.InputMethodUtil;
import com.obdario.common.view.AutoHeightLayout.AutoHeightLayout;
import com.obdario.control.init.AppData;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.tools.AppLogs;
import com.obdario.model.net.NetState;
import com.obdario.nearby.util.DateTimeUtil;
import com.obdario.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

import yueliao.weiling.R;

public class GiftDetailActivity extends BaseActivity {

	public static final String KEY_BLOG_ID = "blog_id";

	public static final String KEY_RECEIVER_ID = "receiver_id";

	public static final String KEY_GIFT_TOTAL = "gift_total";

	/**
	 * Maps type to the send button's label; types outside 1 to 5 fall back to the type 1 label.
	 */
	private static final SparseIntArray SEND_BUTTON_TEXT_RESID_MAP = new SparseIntArray();

	public int type = 1;

	private String blog_id;

	int giftTotal = 0;

	static {
		SEND_BUTTON_TEXT_RESID_MAP.put(1, R.string.send_gift_button_text_1);
		SEND_BUTTON_TEXT_RESID_MAP.put(2, R.string.send_gift_button_text_2);
		SEND_BUTTON_TEXT_RESID_MAP.put(3, R.string.send_gift_button_text_3);
		SEND_BUTTON_TEXT_RESID_MAP.put(4, R.string.send_gift_button_text_4);
		SEND_BUTTON_TEXT_RESID_MAP.put(5, R.string.send_gift_button_text_5);
	}

	UserConstants constants=new UserConstants();

	private Gift     gift;

	private String mReceiverUserId;

	/**
	 * Chosen count as a decimal string; it is set only in setChooseNumButtonText and parsed when
	 * sending.
	 */
	private String mGiftNumber;

	private View mEditTextPanel;

	private EditText mEditText;

	private Button mChooseNumButton;

	private DefaultGiftNumberListPopWindow mDefaultGiftNumberListPopWindow;

	private TextView mGiftScoreTextView;

	private RelativeLayout rl_system_gift;

	private RelativeLayout rl_gift;

	private TextView system_gift_desc;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReceiverUserId = getIntent().getStringExtra(KEY_RECEIVER_ID);
		blog_id = getIntent().getStringExtra(KEY_BLOG_ID);
		// gift is used below without a null check for its image, name and price, so callers must
		// pass it.
		gift = (Gift) getIntent().getSerializableExtra("gift");
		// Starting count: the intent's total, or, if that is zero or less, the count last sent,
		// defaulting to 1.
		giftTotal = getIntent().getIntExtra(KEY_GIFT_TOTAL, 0);
		if (giftTotal <= 0) {
			giftTotal = AppData.getIntegerData("last_sended_gift_number", 1);
		}
		disableTranslucentStatusBarEffects();
		setContentView(R.layout.activity_giftdetail);
		mEditTextPanel = findViewById(R.id.editTextPanel);
		mEditText = (EditText) findViewById(R.id.editText);
		mChooseNumButton = (Button) findViewById(R.id.chooseNumButton);
		mGiftScoreTextView=(TextView) findViewById(R.id.gift_score);
		rl_system_gift= (RelativeLayout) findViewById(R.id.rl_system_gift);
		rl_gift=(RelativeLayout) findViewById(R.id.rl_gift);
		system_gift_desc=(TextView) findViewById(R.id.system_gift_desc);

		final View giftDialogView = findViewById(R.id.giftDialogView);
		final ScrollView giftDialogScrollView = (ScrollView) findViewById(R.id.giftDialogScrollView);
        // Runs after the views are looked up because it toggles rl_gift and rl_system_gift.
        setShowOrHide();
		// Hides the keyboard on touch down but returns false, so the scroll view still scrolls.
		giftDialogScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodUtil.hideInputMethod(GiftDetailActivity.this, mEditText);
				}
				return false;
			}
		});

		final AutoHeightLayout autoHeightLayout = (AutoHeightLayout) getRootView();
		autoHeightLayout.setAutoHeightLayoutView(findViewById(R.id.stubView));
		autoHeightLayout.setOnResizeListener2(new AutoHeightLayout.SimpleOnResizeListener() {

			// When the keyboard opens, the dialog moves from centered to top-centered with 10px
			// padding, and a delayed scroll brings its bottom edge into view: with dialog bottom
			// 900 and scroll view bottom 700 it scrolls to 210.
			@Override
			public void OnSoftPop(int height) {
				super.OnSoftPop(height);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) giftDialogView.getLayoutParams();
				params.gravity = Gravity.CENTER_HORIZONTAL;
				giftDialogView.setLayoutParams(params);
				giftDialogScrollView.setPadding(0, 10, 0, 10);
				executeDelayTask(new Runnable() {

					@Override
					public void run() {
						giftDialogScrollView.smoothScrollTo(0, giftDialogView.getBottom() - giftDialogScrollView.getBottom() + 10);
					}
				});
			}

			// Undoes the keyboard layout: centered dialog, no padding.
			@Override
			public void OnSoftClose(int height) {
				super.OnSoftClose(height);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) giftDialogView.getLayoutParams();
				params.gravity = Gravity.CENTER;
				giftDialogView.setLayoutParams(params);
				giftDialogScrollView.setPadding(0, 0, 0, 0);
			}
		});

		ImageView gift_pic_iv =(ImageView) findViewById(R.id.gift_pic_iv);
		ImageLoader.getInstance().displayImage(gift.getImage(), gift_pic_iv, 
				new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ms_common_def_header)// 设置图片下载期间显示的图片
		.showImageOnFail(R.drawable.ms_common_def_header)// 设置图片加载或解码过程中发生错误显示的图片						
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)
		.build() );

		type = getIntent().getIntExtra("type", 1);

		String giftName = gift.getName();

		TextView view = (TextView) findViewById(R.id.gift_name);

		if (type == 3) { // 收到的礼物
			giftName = getString(R.string.format_receive_gift_name_text, giftName);
		}
		view.setText(giftName);

		Button sendButton = (Button) findViewById(R.id.gift_btn);
		sendButton.setText(SEND_BUTTON_TEXT_RESID_MAP.get(type, R.string.send_gift_button_text_1));

		TextView giftNumTextView = (TextView) findViewById(R.id.giftNumTextView);
		if (type == 5) {
			giftNumTextView.setText(getString(R.string.format_gift_total_text, giftTotal));
		} else if (type == 3) {
			giftNumTextView.setText(R.string.rebate_tip);
		}
		// Types 5 and 3 replace the count chooser with a text line; INVISIBLE keeps the chooser's
		// space in the layout.
		if (type == 5 || type == 3) {
			giftNumTextView.setVisibility(View.VISIBLE);
			mChooseNumButton.setVisibility(View.INVISIBLE);
		} else {
			giftNumTextView.setVisibility(View.INVISIBLE);
			mChooseNumButton.setVisibility(View.VISIBLE);
		}

		// Sets the first count, cost text and mGiftNumber; the send button parses mGiftNumber, so
		// this must run before any click.
		setChooseNumButtonText("" + giftTotal);
	}

	private void setShowOrHide() {
		// Gift type "1" shows the separate panel with only the gift's description; any other type,
		// or a null gift, shows the regular panel.
		if(gift!=null&&"1".equals(gift.getType())){
			AppLogs.PrintLog("wwz",gift.getType());
			rl_gift.setVisibility(View.GONE);
			rl_system_gift.setVisibility(View.VISIBLE);
			system_gift_desc.setText(gift.getDesc());
		}else{
			rl_gift.setVisibility(View.VISIBLE);
			rl_system_gift.setVisibility(View.GONE);
		}
	}

	private void setCoinAndFriendlyText(int giftTotal) {
		Drawable coinDrawable = getResources().getDrawable(R.drawable.ms_my_wallet_icon);
		coinDrawable.setBounds(0, 0, AppTool.dip2px(this, 12), AppTool.dip2px(this, 12));
		// The first four characters, "coin", are covered by a 12dp wallet icon, and the trailing
		// space separates it from the amount.
		SpannableStringBuilder spannableText = new SpannableStringBuilder("coin ");
        spannableText.setSpan(new ImageSpan(coinDrawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mGiftScoreTextView.setText(spannableText);
		
		// Cost is count times price, and the price must parse as an int; 3 gifts at "20" give 60.
		mGiftScoreTextView.append(getString(R.string.format_gift_coin_text, giftTotal * Integer.parseInt(gift.getPrice())));
		
		String desc = gift.getDesc();
		if(null ==desc){
			desc = "";
		}
		String friendly = gift.getFriendly();
		if(!TextUtils.isEmpty(friendly)){
			// The friendliness value is computed as a float and put into the {friendly}
			// placeholder; friendly "0.5" with 3 gifts gives "1.5", and a whole value prints as,
			// for example, "2.0".
			float friendly_nums = giftTotal * Float.parseFloat(friendly);
			desc = desc.replace("{friendly}", friendly_nums+"");
		}

		Spannable description = new SpannableString(desc);
		description.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.defaultcolor)), 0, description.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mGiftScoreTextView.append(description);
	}

	private void setChooseNumButtonText(String number) {
		Spannable text = new SpannableString(getString(R.string.format_send_number_text, number));
		// Styles characters from index 1 up to 1 plus the number's length, so the format string
		// must place the number at index 1; for "10" the span is 1 to 3.
		text.setSpan(new TextAppearanceSpan(this, R.style.Text_GiftNumberText), 1, number.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mChooseNumButton.setText(text);
		setCoinAndFriendlyText(Integer.parseInt(number));
		// Stored only after the cost text is built, so a count that fails to parse leaves the
		// previous mGiftNumber.
		mGiftNumber = number;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmButton: {
			String num = mEditText.getText().toString();
			// Empty or non-positive input leaves the panel open; reparsing drops leading zeros, so
			// "007" becomes "7".
			if (!"".equals(num) && Integer.parseInt(num) > 0) {
				num = String.valueOf(Integer.parseInt(num));
				setChooseNumButtonText(num);
				hideEditTextPanel();
			}
			break;
		}
		case R.id.gift_close:
			finish();
			break;
		case R.id.chooseNumButton: {
			// If the edit panel was visible, the list opens 200 ms after the panel and keyboard
			// are hidden; otherwise it opens at once.
			long delivery = 200;
			if (mEditTextPanel.getVisibility() == View.INVISIBLE) {
				delivery = 0;
			}
			hideEditTextPanel();
			executeDelayTask(new Runnable() {

				@Override
				public void run() {
					showDefaultGiftNumberListPop();
				}
			}, delivery);
			break;
		}
		case R.id.gift_btn:
			switch (type) {
			// The received-gift path sends without the network check and without saving the last
			// sent count.
			case 3:
				// This applies during a talking call in NewChatActivity that has friend info and
				// isCalled false. The call's cost so far is subtracted from the stored balance
				// before that balance is compared with the gifts' total price.
				if(NewChatActivity.getIntance()!=null&&NewChatActivity.getIntance().isTalking()&&NewChatActivity.getIntance().getFriendInfo()!=null
						      &&!NewChatActivity.getIntance().isCalled)
				{   
					int gold=Integer.parseInt(NewChatActivity.getIntance().getFriendInfo().getGoldcoin());
					String goldcoin=ApplicationBase.settings.getString("goldcoin", "0");
					// A started minute is charged in full: 61 seconds at rate 10 is 2 minutes,
					// cost 20. A balance of 100 then leaves 80, so 3 gifts at 30 (total 90) open
					// the alert and close this screen.
					Double goldCoin=Math.ceil(DateTimeUtil.m_CallSecondTimes / 60.0) * gold;           //通话时长不足一分钟按一分钟计
				    if (Double.parseDouble(goldcoin)-goldCoin<Double.parseDouble(gift.getPrice())*Integer.parseInt(mGiftNumber)) {
				    			startActivity(new Intent(this, AlertDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("from", "giftDetail"));
								finish();
					}else
						sendGiftBtnDeal();
						}else{ //未通话状态
							sendGiftBtnDeal();
						}
				break;
			case 5:
				finish();
				break;
			default:
				// When offline, sending stops here with a toast and the screen stays open.
				if(!NetState.CheckNetConnection(true)){
					Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
					break;
				}
				if(NewChatActivity.getIntance()!=null&&NewChatActivity.getIntance().isTalking()
						&&NewChatActivity.getIntance().getFriendInfo()!=null
						&&!NewChatActivity.getIntance().isCalled)
				{
					int gold=Integer.parseInt(NewChatActivity.getIntance().getFriendInfo().getGoldcoin());
						String goldcoin=ApplicationBase.settings.getString("goldcoin", "0");
						Double goldCoin=Math.ceil(DateTimeUtil.m_CallSecondTimes / 60.0) * gold;           //通话时长不足一分钟按一分钟计
					     if (Double.parseDouble(goldcoin)-goldCoin<Double.parseDouble(gift.getPrice())*Integer.parseInt(mGiftNumber)) {
					    	 		startActivity(new Intent(this, AlertDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("from", "giftDetail"));
									finish();
									break;
						}
				}
				startService(new Intent(this, SendGiftIntentService.class).putExtra("gift", gift).putExtra("userId", mReceiverUserId).
						putExtra("mBlog_id", blog_id).putExtra("gift_number", mGiftNumber));
				// Saved so that the next opening without a total starts from this count.
				AppData.setIntegerData("last_sended_gift_number", Integer.parseInt(mGiftNumber));
				finish();
				break;
			}
			break;
		}
	}
	/**
	 * Used by the received-gift path; it starts the same service as the default path but records
	 * no last count.
	 */
	private void sendGiftBtnDeal(){
		startService(new Intent(GiftDetailActivity.this, SendGiftIntentService.class).putExtra("gift", gift).putExtra("userId", mReceiverUserId).
				putExtra("mBlog_id", blog_id).putExtra("gift_number", mGiftNumber));
		finish();
	}

	private void showDefaultGiftNumberListPop() {
		// The popup is built once and reused; its listener dismisses it after each pick.
		if (mDefaultGiftNumberListPopWindow == null) {
			mDefaultGiftNumberListPopWindow = new DefaultGiftNumberListPopWindow(this);
			mDefaultGiftNumberListPopWindow.setOnNumberItemClickListener(new DefaultGiftNumberListPopWindow.OnNumberItemClickListener() {

				@Override
				public void onNumberItemClicked(int position, Object data) {
					// A null item is the custom-count entry and opens the edit panel; other items
					// are maps that carry the count under "number".
					if (data == null) {
						showEditTextPanel();
					} else {
						Map<String, String> map = (Map<String, String>) data;
						setChooseNumButtonText(map.get("number"));
					}
					mDefaultGiftNumberListPopWindow.dismiss();
				}
			});
		}
		mDefaultGiftNumberListPopWindow.show(mChooseNumButton);
	}
	private void showEditTextPanel() {
		mEditTextPanel.setVisibility(View.VISIBLE);
		// The keyboard is requested in a delayed task after the panel is made visible.
		executeDelayTask(new Runnable() {

			@Override
			public void run() {
				InputMethodUtil.showInputMethod(GiftDetailActivity.this, mEditText);
			}
		});
	}
	private void hideEditTextPanel() {
		mEditTextPanel.setVisibility(View.INVISIBLE);
		InputMethodUtil.hideInputMethod(this, mEditText);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
