/*
 * Gives a woman's account gender 2 and a token, logs another user in and fires the recommendation
 * broadcast. The recommendations screen must list exactly one person. The greeting typed and sent
 * must be stored as the latest message with her, in the logged-in user's recent-message table.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.obdario.chat.dao.RecentMessageDao;
import com.obdario.model.manager.BoardCastManager;
import com.obdario.start.ScreenTest;

import org.junit.Test;

import stubserver.Store;

/** New users recommended once the profile is done: a greeting to all of them. */
public class NewRecommendationsTest extends ScreenTest {

	@Test
	public void aGirlOnlineIsRecommendedAndGreeted() throws Exception {
		Store.User her = account("0086", "13600000121", "secret", true);
		her.gender = "2";
		her.token = "token-of-her";
		Store.User me = logIn(account("0086", "13600000122", "secret", true));
		// as the profile page sends it once the profile is complete
		BoardCastManager.getNewRecommendBoardCast();
		host.settle();
		assertTrue(host.top() instanceof NewRecommendations);
		assertEquals(1, ((GridView) host.view("recommed_persons")).getCount());
		host.type("ed_send_message", "你好呀");
		host.click("btn_send_contact");
		// The table is opened per owner id, so the lookup goes by my id first and then by hers.
		assertEquals("你好呀", RecentMessageDao.getInstance(me.userid).findRecentMessageByUserid(her.userid).getMessage());
	}
}
