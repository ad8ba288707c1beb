package com.obdario.model.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calmevik.sip.SipRig;
import com.obdario.common.activity.UserUpgradeActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IICallServiceTest {
	private SipRig rig;

	@BeforeClass
	public static void startServer() throws Exception {
		SipRig.startServer();
	}

	@AfterClass
	public static void stopServer() {
		SipRig.stopServer();
	}

	@Before
	public void signIn() throws Exception {
		rig = new SipRig();
	}

	@After
	public void signOut() {
		rig.close();
	}

	@Test
	public void aLevelUpPushOfTheServerOpensTheUpgradeScreen() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(IICallService.class).create();
		rig.relay.push(rig.me.userid, "{\"cmd\":\"userlevel\",\"errno\":0,\"data\":{\"level\":\"12\"}}");
		final String[] level = new String[1];
		SipRig.until(() -> {
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
				if (UserUpgradeActivity.class.getName().equals(next.getComponent().getClassName())) {
					level[0] = next.getStringExtra("level");
				}
			}
			return level[0] != null;
		});
		assertEquals("12", level[0]);
	}
}
