/*
 * Edits the nickname passed in as the nickname extra, with an input filter capping its GB18030
 * size. Save returns the trimmed new name as nickName with result code 1, or just closes when the
 * name is unchanged.
 */
package com.obdario.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdario.control.util.MyToastUtil;
import com.obdario.control.util.StringUtil;
import com.obdario.view.BaseActivity;

import java.io.UnsupportedEncodingException;

import yueliao.weiling.R;

/**
 * 修改昵称: 收到 nickname, 保存时以结果码1带回 nickName (昵称未变时直接关闭)
 */
public class SetNickName extends BaseActivity implements View.OnClickListener {

	private EditText et_input;
	private String nickname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_nickname_layout);
		nickname = getIntent().getStringExtra("nickname");
		et_input = (EditText) findViewById(R.id.et_input);
		et_input.setText(nickname);
		et_input.setSelection(et_input.getText().length());
		et_input.setFilters(new InputFilter[] { nickFilter });
		((Button) findViewById(R.id.button_left)).setOnClickListener(this);
		((Button) findViewById(R.id.button_right)).setOnClickListener(this);
	}

	/** 昵称最多20字节(GB18030), 超出的输入整段不收 */
	private InputFilter nickFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			try {
				// Builds the text as it would look after the edit, with the range dstart to dend
				// replaced by the input. With 19 bytes used, a 2-byte Chinese character makes 21,
				// so the whole insertion is dropped; returning null keeps the input as typed.
				String after = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
						+ dest.subSequence(dend, dest.length());
				return after.getBytes("GB18030").length > 20 ? "" : null;
			} catch (UnsupportedEncodingException e) {
				// If the charset is unavailable, every input is refused.
				return "";
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			finish();
			break;
		case R.id.button_right:
			String newName = et_input.getText().toString().trim();
			// The check runs after trim, so a name made only of spaces shows the empty toast and
			// the screen stays open.
			if (StringUtil.StringEmpty(newName)) {
				MyToastUtil.getInstance().showToastOnButtom(getString(R.string.me_nickname_empty));
			} else if (newName.equals(nickname)) {
				// No result is set here, so the caller gets the default cancelled result.
				finish();
			} else {
				setResult(1, new Intent().putExtra("nickName", newName));
				finish();
			}
			break;
		default:
			break;
		}
	}
}
