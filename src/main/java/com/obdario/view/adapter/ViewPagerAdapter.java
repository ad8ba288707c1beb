/*
 * Pages a fixed list of views, adding each to the pager when it is created and removing it when it
 * is destroyed. The page itself is the key object, which is why isViewFromObject checks identity.
 * Pages holding the login or register start buttons get a shared listener that opens the chosen
 * screen and finishes the host activity.
 */
package com.obdario.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obdario.view.activity.LoginActivity;
import com.obdario.view.activity.RegisterActivity;

import java.util.List;

import yueliao.weiling.R;

/**
 * 引导页适配器。最后一页的"登录"、"注册"按钮离开引导页，注册页以 isFrom=0 标明来自引导页。
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private Activity activity;

	public ViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		// Pages without these buttons are left untouched, because findViewById returns null for
		// them.
		View login = view.findViewById(R.id.start_login);
		if (login != null)
			login.setOnClickListener(clickListener);
		View register = view.findViewById(R.id.start_register);
		if (register != null)
			register.setOnClickListener(clickListener);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			if (v.getId() == R.id.start_register) {
				intent = new Intent(activity, RegisterActivity.class);
				intent.putExtra("isFrom", 0);
			} else {
				intent = new Intent(activity, LoginActivity.class);
			}
			activity.startActivity(intent);
			// Finishing the host keeps the guide pages from staying behind the chosen screen.
			activity.finish();
		}
	};
}
