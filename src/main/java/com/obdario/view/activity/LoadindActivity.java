/*
 * Acts as a splash screen that shows one image stretched over the whole window. A background
 * thread then broadcasts an event with tag 2, waits two seconds, opens MainTabActivity and
 * finishes this screen.
 */
package com.obdario.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ImageView;

import com.obdario.view.BaseActivity;

import yueliao.weiling.R;

public class LoadindActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView mImageView = new ImageView(this);
		mImageView.setImageResource(R.drawable.ms_users);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(mImageView);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(
						"yueliao.weiling.IICallService.nofince");
				intent.putExtra("event_tag", 2);
				sendBroadcast(intent);
				// The two-second pause keeps the splash image visible before the main screen
				// opens.
				SystemClock.sleep(2000);
				startMyActivity(new Intent(LoadindActivity.this, MainTabActivity.class));
				finish();			}
		}).start();
	}
}
