/*
 * Opens the signed-in user's own page the way the "me" tab does, with the user's id and the
 * isMoreSettingTransfer flag. One test makes another account follow this user first, then checks
 * the fan count and the fans list. The album tests go from the album button through the
 * phone-camera choice; the host answers the capture request with a picture, and after cropping the
 * album grid must hold one photo. The last test recreates the screen while the upload notice is
 * open, as a configuration change would, and checks that the upload still works.
 */
package com.obdario.more.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.common.view.pulltorefresh.library.PullToRefreshListView;
import com.obdario.control.crop.CropPhoto;
import com.obdario.nearby.asynctask.AddFocusAsynctask;
import com.obdario.nearby.entity.UserBaseInfo;
import com.obdario.start.ScreenTest;
import com.obdario.view.Container_Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** My own page, as the "me" tab opens it: my fans, my album. */
public class MyInfoActivityTest extends ScreenTest {

	/**
	 * logIn runs before the start, so the page opens with the owner already signed in.
	 */
	private void openMyPage(Store.User me) {
		logIn(me);
		host.start(new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class).putExtra("userid", me.userid)
				.putExtra("isMoreSettingTransfer", true));
	}

	@Test
	public void myPageCountsMyFansAndOpensTheirList() throws Exception {
		Store.User me = account("0086", "13600000111", "secret", true);
		Store.User fan = signedIn(user("fan"));
		// The follow request runs while the fan is signed in, and get() waits for it, so the
		// server counts one fan before the page opens.
		new AddFocusAsynctask(null).execute(me.userid).get();
		openMyPage(me);
		// The distance field is hidden on one's own page.
		assertEquals(View.GONE, host.view("tv_distance").getVisibility());
		assertEquals("粉丝 1", ((TextView) host.view("tv_fans")).getText().toString());
		host.click("tv_fans");
		assertTrue(host.top() instanceof FansListActivity);
		ListView fans = ((PullToRefreshListView) host.view("plv_nearby_user_list")).getRefreshableView();
		boolean listed = false;
		// All adapter items are scanned, not only the laid-out rows; rows that are not
		// UserBaseInfo are skipped.
		for (int i = 0; i < fans.getCount(); i++) {
			Object row = fans.getItemAtPosition(i);
			listed |= row instanceof UserBaseInfo && fan.userid.equals(((UserBaseInfo) row).getUserid());
		}
		assertTrue(listed);
	}

	@Test
	public void aPhotoTakenForMyAlbumIsUploadedAndListed() throws Exception {
		openMyPage(account("0086", "13600000113", "secret", true));
		host.click("tv_album");
		assertTrue(host.top() instanceof Container_Activity);
		// The upload button, the second option and "手机拍摄" lead to a camera request, which
		// host.picture() answers and which opens the crop screen.
		host.click("btn_upload_picture_man");
		host.click("layout_btn2");
		host.tap("手机拍摄");
		host.picture();
		assertTrue(host.top() instanceof CropPhoto);
		host.click("crop_confirm");
		assertEquals(1, ((GridView) host.view("user_photo_gridview")).getCount());
	}

	@Test
	public void theUploadNoticeMadeAgainAfterAConfigurationChangeStillUploads() {
		openMyPage(account("0086", "13600000114", "secret", true));
		host.click("tv_album");
		host.click("btn_upload_picture_man");
		// The top screen is recreated while the upload notice is showing; the rest of the flow
		// must still add one photo.
		host.recreate();
		host.click("layout_btn2");
		host.tap("手机拍摄");
		host.picture();
		host.click("crop_confirm");
		assertEquals(1, ((GridView) host.view("user_photo_gridview")).getCount());
	}
}
