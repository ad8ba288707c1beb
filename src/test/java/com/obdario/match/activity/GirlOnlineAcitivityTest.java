/*
 * Toggles btn_online on GirlOnlineAcitivity twice. Each time it checks the "online" preference the
 * activity writes, the button's label, and whether matching_users.php, queried as another user,
 * lists her userid. The preference starts false, so the first click always means going online.
 */
package com.obdario.match.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.obdario.start.ScreenTest;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import yueliao.weiling.R;

/** A girl goes online for matching and goes off again; others see her among the users matching meanwhile. */
public class GirlOnlineAcitivityTest extends ScreenTest {

	@Test
	public void goingOnlineAndOffAgainIsKeptOnTheServer() throws Exception {
		Store.User girl = signedIn(user("小美"));
		Store.User other = user("阿强");
		final SharePreferenceHelp help = SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
		help.setBooleanValue("online", false);

		GirlOnlineAcitivity activity = Robolectric.buildActivity(GirlOnlineAcitivity.class).setup().get();
		Button online = (Button) activity.findViewById(R.id.btn_online);
		online.performClick();
		// The preference is awaited rather than read at once; the label and the server's list are
		// checked only after it has flipped.
		await(() -> help.getBooleanValue("online", false));
		assertEquals("停止速配", online.getText().toString());
		assertTrue(post(other, "http://match.example/matching_users.php").contains("\"userid\":\"" + girl.userid + "\""));

		online.performClick();
		await(() -> !help.getBooleanValue("online", true));
		assertEquals("开始速配", online.getText().toString());
		assertFalse(post(other, "http://match.example/matching_users.php").contains(girl.userid));
	}
}
