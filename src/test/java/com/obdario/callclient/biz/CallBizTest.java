package com.obdario.callclient.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calmevik.sip.SipRig;
import com.obdario.chat.activity.NewChatActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallBizTest {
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
	public void anIncomingCallOpensTheChatAndItsEndReachesTheCallBroadcast() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		rig.otherPost("call", "to", rig.me.userid, "callid", "c1", "type", "");
		SipRig.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(rig.other.userid, chat.getStringExtra("called_userid"));
		assertEquals("c1", chat.getStringExtra("called_callid"));
		assertFalse(chat.getBooleanExtra("fromMatch", true));

		rig.otherPost("hangup", "callid", "c1");
		SipRig.until(() -> {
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
