/*
 * Opens pages hosted by Container_Activity. StartActivity stores the tag's enum name in the
 * caller's intent and starts the container, and CreateView turns a tag into the page object for a
 * given container.
 */
package com.obdario.view;

import android.content.Context;
import android.content.Intent;

import com.obdario.view.activity.FindPasLoginActivity;
import com.obdario.view.activity.FindPasswodActivity;
import com.obdario.view.activity.RegisLoginActivity;
import com.obdario.view.photo.View_UserAlbumManager;

/**
 * 按 ViewEventTag 打开 Container_Activity 并创建其承载的页面
 */
public class ViewInstance {

	/**
	 * 以 Container_Activity 打开 tag 对应的页面
	 */
	public static void StartActivity(ViewEventTag tag, Context context, Intent intent) {
		// The caller's intent is reused, so extras already put in by ViewIntent travel with it
		// while its target class is overwritten.
		intent.setClass(context, Container_Activity.class);
		intent.putExtra(BaseActivity.ViewCreateKey, tag.name());
		context.startActivity(intent);
	}

	/**
	 * 创建 tag 对应的页面；没有页面的 tag 返回 null
	 */
	public static Object CreateView(ViewEventTag tag, Container_Activity container, Intent intent) {
		switch (tag) {
		case FindPasswodActivity:
			return new FindPasswodActivity(container, container);
		case FindPasLoginActivity:
			return new FindPasLoginActivity(container, container);
		case RegisLoginActivity:
			return new RegisLoginActivity(container, container);
		case View_UserPhoto:
			return new View_UserAlbumManager(container, container);
		default:
			return null;
		}
	}
}
