/*
 * Edits the user's interest text with a cap of 36 bytes measured in GB18030, showing a running
 * "n/36" counter. The starting value arrives in the "interest" extra; the input filter rejects any
 * edit that would pass the cap and updates the counter, while the text watcher resets it to 0/36
 * when the field is emptied. The left button finishes, returning result code 5 with the new text
 * only if it differs from the original.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdario.common.util.StringUtil;
import com.obdario.view.BaseActivity;
import com.obdario.view.activity.UserBaseInfoActivity;

import java.io.UnsupportedEncodingException;

import yueliao.weiling.R;

public class SetInterestActivity extends BaseActivity implements View.OnClickListener {

	// 顶部信息
	private Button button_left, button_right;
	private EditText	et_input;
	private String interest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_interest_layout);
		// May be null when the extra is absent; initView then skips placing the cursor.
		interest = getIntent().getStringExtra("interest");
		
		initView();
		
	}


	private void initView() {
		button_left = (Button)findViewById(R.id.button_left);
	    button_right = (Button)findViewById(R.id.button_right);
		et_input = (EditText) findViewById(R.id.et_input);
		et_input.setText(interest);
		if(!StringUtil.stringEmpty(interest)){
			// Puts the cursor after the existing text.
			et_input.setSelection(interest.length());
		}
		int byte_length = 0;
		try {
			// GB18030 counts ASCII as 1 byte and common Chinese characters as 2, so "ab中" starts
			// the counter at 4/36.
			byte_length = et_input.getText().toString().getBytes("GB18030").length;// 获得字节
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
			
		tv_maxLength = (TextView) findViewById(R.id.tv_maxLength);
		tv_maxLength.setText(byte_length+"/"+"36");
		// Installed after the initial setText, so the preset value is not checked against the cap.
		et_input.setFilters(new InputFilter[]{signalInputFilter});
		et_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				et_input.setTextColor(Color.BLACK);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Resets the counter whenever the field becomes empty.
				if (StringUtil.stringEmpty(et_input.getText().toString())) {
					tv_maxLength.setText("0/36");
				}
				
			}
		});
	}
	
	/**
	 * Counter label written by both initView and the filter.
	 */
	private TextView tv_maxLength;
	/**
	 * 兴趣输入过滤器，限制输入内容最多为36个字节（GB18030编码），并更新字数提示
	 */
	InputFilter signalInputFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			
			try {
				CharSequence input = source;
				
				// Counts dest without the selected text being replaced. Example: "abc" (3) +
				// "你好" (4) = 7, shown as "7/36".
				int destLength=(dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString()).getBytes("GB18030").length;
				int sourceLength = input.toString().getBytes("GB18030").length;
				int bytesLength =destLength+sourceLength;
				// Over the cap the whole edit is dropped rather than cut short; e.g. 35 bytes plus
				// a 2-byte character returns "" and the counter keeps its old value.
				if (bytesLength > 36) {
					input = "";
					return input;
				} else {
					tv_maxLength.setText(bytesLength+"/"+"36");
				}

				if (input.length() < 1) {
					if (dend - dstart >= 1) {
						return input;
					}
				}
				
				return input;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Reached only if GB18030 is unsupported; the edit is then discarded.
			return "";
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			String newInterest = et_input.getText().toString();
			// Unchanged text finishes with no result set; otherwise the text goes back under
			// "interest" with result code 5.
			if (newInterest.equals(interest)) {
				finish();
			} else {
				Intent intent = new Intent(SetInterestActivity.this, UserBaseInfoActivity.class);
				intent.putExtra("interest", newInterest);
				setResult(5,intent);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
