/*
 * Starts IICallService and pushes a userlevel command for the signed-in user through the relay
 * inherited from SipRig. It then polls the activities the application has started until one is
 * UserUpgradeActivity, and checks that its level extra is the pushed "12".
 */
package com.obdario.model.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calmevik.sip.SipRig;
import com.obdario.common.activity.UserUpgradeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IICallServiceTest extends SipRig {

	@Test
	public void aLevelUpPushOfTheServerOpensTheUpgradeScreen() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(IICallService.class).create();
		relay.push(me.userid, "{\"cmd\":\"userlevel\",\"errno\":0,\"data\":{\"level\":\"12\"}}");
		// A one-element array, because the lambda below may only capture effectively final locals
		// and still has to hand the level back.
		final String[] level = new String[1];
		await(() -> {
			// Every poll drains all started activities and keeps only the level of an upgrade
			// screen, so other screens the service opens are skipped.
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
