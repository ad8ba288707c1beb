/*
 * Lets the user edit their signature, capped at 72 bytes when the text is encoded as GB18030, and
 * hands the new text back to the caller. The starting text comes from the "signature" extra and is
 * shown with a byte counter. An input filter rejects any edit that would push the total past 72
 * and refreshes the counter, and a text watcher resets the counter when the field is emptied. The
 * left button returns a changed, non-empty signature with result code 3. A handler shows posted
 * results as toasts, and a topic task callback fills three hot-topic buttons.
 */
package com.obdario.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.common.dialog.CustomizecLoadingProgress;
import com.obdario.common.util.StringUtil;
import com.obdario.control.init.ApplicationBase;
import com.obdario.control.util.MyToastUtil;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.more.asynctask.GetTopicAsynctask;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.view.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yueliao.weiling.R;

public class SetSignatureActivity extends BaseActivity implements View.OnClickListener,IAscTaskCallBack{
	
	EditText editText;
	Button button_left, button_right;
	TextView tv_title, tv_maxLength;
	Button hot_topic1, hot_topic2, hot_topic3;
	/**
	 * Message code for a topic-publish result; mHandler hides the loading dialog and toasts the
	 * posted string for it.
	 */
	private static final int REQ_RESULT = 20;
	private CustomizecLoadingProgress customizecLoadingProgress;
	/**
	 * Original value from the intent; onClick compares against it to decide whether a result must
	 * be returned.
	 */
	String signature;
	private List<String> list = new ArrayList<String>();
	private Boolean isUpdate = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_signature_layout);
		
		Intent intent =getIntent();
		signature = intent.getStringExtra("signature");
		// Shows the keyboard on entry and resizes the layout so the field and counter stay above
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE  
				|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		init();
	}
	
	/**
	 * 获取话题.
	 */
	private void getServerTopic() {
		// Task id 8 is the id doAfterAscTask checks before reading the topic list.
		GetTopicAsynctask task = new GetTopicAsynctask(SetSignatureActivity.this, 8);
		task.execute();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 3 hides the loading dialog and shows the posted String as a toast.
			case 3:
				hideLoadingProgress();
				String res = (String) msg.obj;
				MyToastUtil.getInstance().showToastOnButtom(res);
				break;
			case REQ_RESULT:
				hideLoadingProgress();
				String result = (String)msg.obj;
				// Only this exact success text copies the field into the shared user info and
				// broadcasts a refresh; any other text is only shown as a toast.
				if ("话题发布成功".equals(result)) {
					ApplicationBase.userInfo.setSigntext(SetSignatureActivity.this.editText.getText().toString());
					BoardCastManager.sendUserInfoRefreshAction(SetSignatureActivity.this, ApplicationBase.userInfo);
				}
				MyToastUtil.getInstance().showToastOnButtom(result);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Wraps what and obj in a Message for mHandler, so the switch above handles it on the
	 * handler's looper thread.
	 */
	public void sendMessage(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		mHandler.sendMessage(message);
	}
	
	public void init() {
		hot_topic1 = (Button) findViewById(R.id.hot_topic1);
		hot_topic2 = (Button) findViewById(R.id.hot_topic2);
		hot_topic3 = (Button) findViewById(R.id.hot_topic3);
		editText = (EditText) findViewById(R.id.et_input);
		button_left = (Button) findViewById(R.id.button_left);
		button_right = (Button) findViewById(R.id.button_right);
		tv_title = (TextView) findViewById(R.id.tv_title_center);
		button_right.setOnClickListener(this);
		button_left.setOnClickListener(this);
		
		// A non-empty signature is shown with the cursor at its end; otherwise the field starts
		// empty with the cursor at 0.
		if(!StringUtil.stringEmpty(signature)){
			editText.setText(signature);
			editText.setSelection(signature.length());
		} else {
			editText.setText("");
			editText.setSelection(0);
		}
		
		// The counter starts at the text's GB18030 byte length, and stays 0 if that charset is
		// unsupported. For example, "你好a" is 2+2+1 = 5 bytes, so the counter shows "5/72".
		int length = 0;
		try {
			 length = editText.getText().toString().getBytes("GB18030").length;		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		tv_maxLength = (TextView) findViewById(R.id.tv_maxLength);
		tv_maxLength.setText(new StringBuilder(""+length).append("").append("/72").toString());
		// The filter is installed after the initial setText, so the preloaded signature is not
		// checked against the 72-byte cap.
		editText.setFilters(new InputFilter[]{signalInputFilter});
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change sets the text colour back to black.
				editText.setTextColor(Color.BLACK);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String contend = editText.getText().toString();
				// Resets the counter whenever the field has just been emptied.
				if(StringUtil.stringEmpty(contend)){
					tv_maxLength.setText("0/72");
				}
			}
		});
	}
	
	 
	/**
	 * Counts the bytes the field would hold after the edit: the text before dstart, plus the text
	 * after dend, plus the inserted source. With 70 bytes kept and one 2-byte CJK character typed,
	 * the total is 72, so the edit is accepted and the counter shows "72/72". A further character
	 * gives 74, and returning "" drops the insertion.
	 */
	InputFilter signalInputFilter =  new InputFilter() {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
        	   try {
				int arg1 = (dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString()).getBytes("GB18030").length;
				int arg2 = source.toString().getBytes("GB18030").length;
				//自定义要限制的最大长度
				if(arg1+arg2>72){
					return "";
				}else{
					tv_maxLength.setText(""+(arg1+arg2)+"/72");
				}
				// For a pure deletion (empty source, non-empty replaced range), it returns an
				// empty subsequence so the range is removed; the counter has already been updated
				// above.
				if(source.length() < 1 && dend-dstart >= 1){//删除
					return dest.subSequence(dstart, dstart);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If the charset is missing, every edit is rejected.
				return "";
			}
			return source;
			
		}
	};

	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Each call builds a new dialog; hideLoadingProgress dismisses it and nulls the field, so a
	 * second hide does nothing.
	 */
	private void showLoadingProgress()
	{
		customizecLoadingProgress = new CustomizecLoadingProgress(this);
		customizecLoadingProgress.setSmallLayout();
		customizecLoadingProgress.showLoading();
	}

	private void hideLoadingProgress()
	{
		
		if(customizecLoadingProgress!=null)
		{	
			customizecLoadingProgress.dismiss();
			customizecLoadingProgress = null;
		}
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			// Empty text shows a toast and keeps the screen open. Unchanged text just closes it.
			// Changed text is returned under "signature" with result code 3.
			String signText = editText.getText().toString();
			if(StringUtil.stringEmpty(signText)){
				Toast.makeText(SetSignatureActivity.this, "签名不能为空", Toast.LENGTH_LONG).show();
			}else{
				
				if(signText.equals(signature)){
					finish();
				}else{
					Intent intent = new Intent(SetSignatureActivity.this, UserBaseInfoActivity.class);
					intent.putExtra("signature", signText);
					setResult(3, intent);
					finish();
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> data) {
	}
	
	@Override
	public void doInAscTask(int taskID, Map<String, Object> data) {
		
	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> data) {
		if (taskID == 8) {
			// The task's list is stored under the "result" key; a null list leaves the buttons
			// untouched.
			list = (List<String>) data.get("result");
			if (list != null) {
				fillContent();
			}
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {
		
	}
	
	private void fillContent() {
		// Fills the three hot-topic buttons from the first three entries whenever the list is
		// non-empty.
		if (list != null && list.size() > 0) {
			hot_topic1.setText(list.get(0));
			hot_topic2.setText(list.get(1));
			hot_topic3.setText(list.get(2));
		}
	}
	
}
