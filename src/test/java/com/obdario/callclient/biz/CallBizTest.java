/*
 * Drives an incoming call end to end. "Other" calls "me" through the relay. The test checks the
 * chat screen is started with the caller's id and call id, then has the caller hang up. It waits
 * until a calling-state broadcast carrying state 10 has been sent.
 */
package com.obdario.callclient.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calmevik.sip.SipRig;
import com.obdario.chat.activity.NewChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CallBizTest extends SipRig {

	@Test
	public void anIncomingCallOpensTheChatAndItsEndReachesTheCallBroadcast() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		otherPost("call", "to", me.userid, "callid", "c1", "type", "");
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(other.userid, chat.getStringExtra("called_userid"));
		assertEquals("c1", chat.getStringExtra("called_callid"));
		// The default of true means the assertion only passes if the app put fromMatch=false
		// explicitly.
		assertFalse(chat.getBooleanExtra("fromMatch", true));

		otherPost("hangup", "callid", "c1");
		await(() -> {
			// The scan covers every broadcast sent so far, and a missing calling_state reads as 0,
			// so only an explicit 10 ends the wait.
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				if ("yueliao.weiling.calling.state.acaion".equals(sent.getAction())
						&& sent.getIntExtra("calling_state", 0) == 10) {
					return true;
				}
			}
			return false;
		});
	}
}
