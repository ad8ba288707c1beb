/*
 * Builds a NewbieTaskAdapter over two tasks parsed from server-style JSON: status "1" for the done
 * one and "2" for the other. Its FastCallBack appends each type and object it receives to a flat
 * list. Clicking the coin button in each row's freshly built view shows that only the done task
 * calls back, with type 101 and the task itself.
 */
package com.obdario.more.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.ListView;

import com.google.gson.Gson;
import com.obdario.common.interfaces.FastCallBack;
import com.obdario.more.entity.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yueliao.weiling.R;

/** Free coins: a newbie task's reward is claimed from its row, as a newbie claim, once the task is done. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewbieTaskAdapterTest {

	@Test
	public void theRewardOfADoneNewbieTaskIsClaimedAsNewbieTheOthersNot() {
		Context context = RuntimeEnvironment.getApplication();
		Gson gson = new Gson();
		Task done = gson.fromJson("{\"tid\":\"2\",\"name\":\"上传头像\",\"goldcoin\":\"+10金币\",\"status\":\"1\"}", Task.class);
		Task notDone = gson.fromJson("{\"tid\":\"3\",\"name\":\"录制语音签名\",\"goldcoin\":\"+10金币\",\"status\":\"2\"}", Task.class);
		// Each callback appends exactly two entries, the type and then the object, so a single
		// claim yields a two-element list.
		final List<Object> claims = new ArrayList<Object>();
		NewbieTaskAdapter adapter = new NewbieTaskAdapter(context, Arrays.asList(done, notDone), new FastCallBack() {
			@Override
			public void callback(int type, Object obj) {
				claims.add(type);
				claims.add(obj);
			}
		});
		ListView parent = new ListView(context);

		// The not-done row is clicked first, so the list being empty right after proves that this
		// click made no call.
		adapter.getView(1, null, parent).findViewById(R.id.btn_goldcoin).performClick();
		assertTrue(claims.isEmpty());
		adapter.getView(0, null, parent).findViewById(R.id.btn_goldcoin).performClick();
		// The int type was autoboxed to an Integer when it was added, so it compares equal to the
		// literal 101 here.
		assertEquals(Arrays.<Object>asList(101, done), claims);
	}
}
