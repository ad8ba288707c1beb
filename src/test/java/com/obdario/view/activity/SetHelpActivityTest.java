/*
 * Builds SetHelpActivity directly with Robolectric, without the ScreenTest host, and plays the web
 * page's side of the JavaScript bridge. A queue asking for setNavigationButton is handed to the
 * WebViewClient as a wvjbscheme return URL. The activity must show the right title-bar button with
 * the given name, and a tap must load a javascript: URL that calls the page's openRecord handler.
 */
package com.obdario.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.obdario.control.init.ApplicationBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yueliao.weiling.R;

/** The help page's bridge: the page asks for a title-bar button, whose tap calls back into the page. */
@RunWith(RobolectricTestRunner.class)
public class SetHelpActivityTest {

	@Test
	public void thePageSetsTheRightButtonAndItsTapCallsThePageBack() {
		ApplicationBase.userLoginInfo.setUserid("100001");
		ApplicationBase.userLoginInfo.setToken("t");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetHelpActivity.class)
				.putExtra("title", "积分").putExtra("url", "http://setting.service.example/help.php?act=jifen");
		SetHelpActivity activity = Robolectric.buildActivity(SetHelpActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.set_help_webview);

		String queue = "[{\"handlerName\":\"setNavigationButton\",\"data\":{\"name\":\"兑换记录\",\"callback\":\"openRecord\"}}]";
		// The JSON queue is URL-encoded after the return path. A true result means the client
		// handled the URL instead of letting the WebView load it.
		boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wvjbscheme://return/" + Uri.encode(queue));
		// Idles the main looper so that any work the bridge posted has run before the button is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Button right = (Button) activity.findViewById(R.id.rightButton);
		assertTrue(handled);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("兑换记录", right.getText().toString());

		right.performClick();
		String call = shadowOf(web).getLastLoadedUrl();
		assertTrue(call, call.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromJava(")
				&& call.contains("\"handlerName\":\"openRecord\""));
	}
}
