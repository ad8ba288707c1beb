/*
 * Small centered loading dialog with a spinning image and a one-line caption. The constructor
 * builds everything, and show(msg) sets the caption before displaying it.
 */
package com.obdario.match.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdario.common.util.AppTool;

import yueliao.weiling.R;

public class CustomizecSimpleLoadingProgress extends Dialog{
	private TextView textView;

	public CustomizecSimpleLoadingProgress(Context context) {
		super(context, R.style.loading2_dialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.wait2_dialog, null);
		ImageView imageView = (ImageView) layout
				.findViewById(R.id.wait_img);
		textView = (TextView) layout.findViewById(R.id.wait_text);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.wait_animation);
		// Started once at construction, so the image keeps spinning whenever the dialog is shown
		// again.
		imageView.startAnimation(animation);
		// The back key and a tap outside both dismiss the dialog.
		setCancelable(true);  
        setContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // The window is sized from 100 by 30 through AppTool.dip2px, so long captions must fit
        // that box.
        window.setLayout(AppTool.dip2px(context, 100), AppTool.dip2px(context, 30));
	}

	/**
	 * The text is set before super.show so the first frame already has the new caption; the
	 * inherited show() keeps the previous one.
	 */
	public void show(String msg){	
		textView.setText(msg);
		super.show();
	}
}
