/*
 * Builds and shows a toast, either with the platform's default look or with the control_mytoast
 * layout holding text and an optional icon. The setters store text, icon and position, which are
 * used only when Show builds a fresh Toast. The last toast shown is kept, so Cancal and the next
 * Show can dismiss it.
 */
package com.obdario.control.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdario.control.util.SystemEnum;

import yueliao.weiling.R;

/**
 * 提示框：系统样式的Toast，或带图标的自定义Toast（control_mytoast布局）。
 * 文字、图标和位置可先设置，Show时显示。
 */
public class MyToast {

	private final Context m_context;
	/** 是否为系统样式 */
	private final boolean m_system;
	private String m_text = "";
	private SystemEnum.DialogsIco m_ico = SystemEnum.DialogsIco.None;
	private boolean m_onButtom = true;
	private Toast m_toast = null;

	public MyToast(Context context, boolean system) {
		m_context = context;
		m_system = system;
	}

	/** 显示系统样式的提示 */
	public static void SystemToast(Context context, String text, int duration) {
		GetSystemToast(context, text, duration).show();
	}

	/** 生成系统样式的提示，由调用者show */
	public static Toast GetSystemToast(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	/**
	 * 按资源类型（资源id、Bitmap或Drawable）设置图片
	 * @return 是否设置成功
	 */
	public static boolean GetInitSetImageView(ImageView imageView, Object image) {
		// A resource id of 0 is rejected like any unsupported type, so the caller can hide the
		// view.
		if (image instanceof Integer && (Integer) image != 0) {
			imageView.setImageResource((Integer) image);
		} else if (image instanceof Bitmap) {
			imageView.setImageBitmap((Bitmap) image);
		} else if (image instanceof Drawable) {
			imageView.setImageDrawable((Drawable) image);
		} else {
			return false;
		}
		return true;
	}

	public boolean CheckToastRunSystem() {
		return m_system;
	}

	/** 关闭正在显示的提示 */
	public void Cancal() {
		if (m_toast != null) {
			m_toast.cancel();
			m_toast = null;
		}
	}

	/** true显示在底部，false显示在中间 */
	public MyToast SetShowLocationOnButtom(boolean onButtom) {
		m_onButtom = onButtom;
		return this;
	}

	public MyToast SetShowText(String text) {
		m_text = text;
		return this;
	}

	/** 自定义样式的图标，None为不显示 */
	public void setToastIco(SystemEnum.DialogsIco ico) {
		m_ico = ico;
	}

	/** 显示sec秒（系统只分长短两种：3秒以上为长） */
	public void Show(int sec) {
		// Dismissing the previous toast first keeps repeated calls from queueing up.
		Cancal();
		// Only two lengths exist: Show(2) is short, and Show(3) or more is long.
		int duration = sec >= 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		if (m_system) {
			m_toast = GetSystemToast(m_context, m_text, duration);
		} else {
			View view = LayoutInflater.from(m_context).inflate(R.layout.control_mytoast, null);
			((TextView) view.findViewById(R.id.control_mytoast_text)).setText(m_text);
			ImageView ico = (ImageView) view.findViewById(R.id.control_mytoast_ico);
			int icoRes = icoResource(m_ico);
			// The icon is hidden for None or when the image cannot be set.
			ico.setVisibility(icoRes != 0 && GetInitSetImageView(ico, icoRes) ? View.VISIBLE : View.GONE);
			m_toast = new Toast(m_context);
			m_toast.setView(view);
			m_toast.setDuration(duration);
		}
		// Bottom placement keeps the platform's default gravity; otherwise the toast is centred.
		if (!m_onButtom) {
			m_toast.setGravity(Gravity.CENTER, 0, 0);
		}
		m_toast.show();
	}

	private static int icoResource(SystemEnum.DialogsIco ico) {
		// Error and Warning share the platform alert icon; None and any other value map to 0,
		// meaning no icon.
		switch (ico) {
		case Error:
		case Warning:
			return android.R.drawable.ic_dialog_alert;
		case General:
			return android.R.drawable.ic_dialog_info;
		case Logo:
			return R.drawable.obdario_icon;
		default:
			return 0;
		}
	}
}
