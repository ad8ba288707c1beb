/*
 * Runs the app once under Robolectric and drives it with steps from the walk system property. run
 * starts the stub server's app from the launcher, shows that screen, then passes each
 * semicolon-separated step to do_ and shows the screen that follows. do_ splits a step into a
 * verb, one argument and the rest, then turns the verb into one AppHost action.
 */
package com.obdario.start;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start: runs the app in Robolectric as its host. The stub server comes up first and the JVM's
 * HTTP proxy setting points the app's requests at it; Robolectric creates ApplicationBase from the
 * manifest; the launcher activity starts as the home screen starts it. Each screen reached is
 * printed with its visible texts and saved under target/screens/.
 *
 * <pre>
 * mvn -B test -Dtest=StartApp [-Dwalk="STEP; STEP; ..."]
 * </pre>
 * Steps: {@code type ID TEXT}, {@code click ID}, {@code tap TEXT}, {@code page ID N}, {@code item ID N},
 * {@code drag ID DY [SECONDS]} (drags a view DY pixels down, up when negative, over that time),
 * {@code back}, {@code wait SECONDS}, {@code answer RESULTCODE} (answers a request sent outside the
 * app, e.g. the gallery), {@code picture} (takes a picture on the phone: it answers a pending gallery
 * or camera request, else stays in the gallery), {@code hold ID N} (long-presses list row N),
 * {@code set DATE-OR-TIME} (sets the date or time picker showing, 1990-5-6 or 22:30, and presses OK),
 * {@code launch} (starts the app again from the home screen).
 * IDs are the layouts' id names (also in the tab's current page); {@code $code} in a text is the last
 * verification code the stub server printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = { TabHostShadows.Host.class, TabHostShadows.Spec.class,
		TabHostShadows.Tabs.class, TabHostShadows.Group.class, AppHost.Callers.class, HostMedia.Recorder.class })
public class StartApp {

	// Started once for the class; this class resets no app singletons, unlike ScreenTest.
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void run() {
		AppHost host = new AppHost(new File("target/screens"));
		host.launch();
		host.show();
		// Without -Dwalk, split gives one empty step, which is skipped, so only the launch screen
		// is shown.
		String walk = System.getProperty("walk", "");
		for (String step : walk.split(";")) {
			// Steps left empty, as between two semicolons or after spaces only, are skipped.
			step = step.trim();
			if (step.isEmpty())
				continue;
			System.out.println("-> " + step);
			do_(host, step);
			host.show();
		}
	}

	private static Activity do_(AppHost host, String step) {
		// At most three parts, so the last keeps its spaces: "type et_nickname Ann Lee" gives verb
		// type, argument et_nickname and rest "Ann Lee".
		String[] w = step.split("\\s+", 3);
		String arg = w.length > 1 ? w[1] : "";
		// $code is replaced only in the rest, by AppHost.lastCode(), which is read for every step
		// that has a third part.
		String rest = w.length > 2 ? w[2].replace("$code", String.valueOf(AppHost.lastCode())) : "";
		switch (w[0]) {
		case "type":
			return host.type(arg, rest);
		case "click":
			return host.click(arg);
		case "tap":
			// tap ignores the split and takes all text after "tap ", the first four characters, so
			// the text may contain spaces.
			return host.tap(step.substring(4).trim());
		case "drag":
			String[] dy = rest.split("\\s+");
			// "drag list -300 1.5" drags up by 300 pixels over 1500 ms; without seconds the
			// duration is zero.
			return host.drag(arg, Integer.parseInt(dy[0]), Duration.ofMillis(dy.length > 1 ? (long) (Double.parseDouble(dy[1]) * 1000) : 0));
		case "page":
			// The rest must be a whole number; a missing one throws NumberFormatException.
			return host.page(arg, Integer.parseInt(rest));
		case "item":
			return host.item(arg, Integer.parseInt(rest));
		case "back":
			return host.back();
		case "launch":
			return host.launch();
		case "wait":
			// "wait 0.5" gives 500 ms; fractions below a millisecond are dropped by the long cast.
			return host.waitFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
		case "answer":
			// The result code is sent back with no data intent.
			return host.answer(Integer.parseInt(arg), null);
		case "picture":
			return host.picture();
		case "hold":
			return host.hold(arg, Integer.parseInt(rest));
		case "set":
			return host.set(arg);
		default:
			throw new IllegalArgumentException("unknown step: " + step);
		}
	}
}
