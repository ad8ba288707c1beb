/*
 * Adapts the control-package dialog to this package's enums. Button types and picks are converted
 * by constant name between CustomzieHelp and SystemEnum. The caller's listener is wrapped so that
 * it receives this subclass and the converted pick.
 */
package com.obdario.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdario.control.util.SystemEnum;

/**
 * 自定义对话框：即control.dialogs.CustomizeDialogs，按钮类型与回调使用CustomzieHelp的枚举
 */
public class CustomizeDialogs extends com.obdario.control.dialogs.CustomizeDialogs {

	public CustomizeDialogs(Context context) {
		super(context);
	}

	/** 居中显示的消息内容 */
	public void setMessageIncenter(String message) {
		setMessage(message);
		View view = getContentView();
		if (view instanceof TextView) {
			// 消息默认按内容宽度放置，居中时占满整行
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			((TextView) view).setGravity(Gravity.CENTER);
		}
	}

	public void setButtonProperty(CustomzieHelp.DialogType buttonType) {
		setButtonProperty(buttonType, null);
	}

	public void setButtonProperty(CustomzieHelp.DialogType buttonType, final IDialogsCallBack listener) {
		// valueOf by name needs every CustomzieHelp constant to exist under the same name in
		// SystemEnum, or it throws IllegalArgumentException. For example, ok_cancel maps to
		// SystemEnum.DialogType.ok_cancel. A null listener is passed on as null, not wrapped.
		setButtonProperty(SystemEnum.DialogType.valueOf(buttonType.name()), listener == null ? null
				: new com.obdario.control.dialogs.CustomizeDialogs.IDialogsCallBack() {
					@Override
					public void EventActivated(SystemEnum.DialogPick pick, com.obdario.control.dialogs.CustomizeDialogs dialogs,
							Object keyCode, Object keyEvent) {
						// The pick is converted back the same way. keyCode and keyEvent pass
						// through unchanged.
						listener.EventActivated(CustomzieHelp.DialogPick.valueOf(pick.name()), CustomizeDialogs.this, keyCode, keyEvent);
					}
				});
	}

	/** 对话窗口按钮事件监听 */
	public static interface IDialogsCallBack {
		public void EventActivated(CustomzieHelp.DialogPick DialogPickId, CustomizeDialogs myPubDialogs, Object KeyCode, Object keyEvent);
	}
}
