/*
 * Checks that the chat screen's function panel builds a grid of eight items, marks item 4 with a
 * "new" badge, and passes taps on to its activity. The panel is attached to a Host activity that
 * records each callback, and the grid is laid out so its child views exist before they are
 * inspected.
 */
package com.obdario.chat.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import yueliao.weiling.R;

@RunWith(RobolectricTestRunner.class)
public class FunctionPanelFragmentTest {

	/** The chat screen's part: it receives the function tapped. */
	public static class Host extends FragmentActivity implements FunctionPanelFragment.OnFunctionItemClickedListener {
		/**
		 * Stays -1 until the panel calls back, so the later assertion shows that a click really
		 * arrived.
		 */
		int clicked = -1;
		Map<String, Object> data;

		@Override
		public void onFunctionItemClicked(int id, Map<String, Object> data) {
			clicked = id;
			this.data = data;
		}
	}

	@Test
	public void theFunctionsGoToTheHostAndTheTruthBadgeShowsUntilDismissed() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		FunctionPanelFragment panel = new FunctionPanelFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
		GridView grid = (GridView) panel.getView().findViewById(R.id.functionGridView);
		// A GridView creates its child views only during layout; without measure and layout,
		// getChildAt returns null.
		grid.measure(0, 0);
		grid.layout(0, 0, 720, 1000);
		// Runs work still queued on the main looper so the grid's items are bound before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(8, grid.getCount());
		assertEquals(host.getString(R.string.truth_text),
				((TextView) grid.getChildAt(4).findViewById(R.id.titleTextView)).getText().toString());
		assertNotNull(((ImageView) grid.getChildAt(4).findViewById(R.id.newImageView)).getDrawable());
		// Item 0 has no badge, so item 4 is the only one marked.
		assertNull(((ImageView) grid.getChildAt(0).findViewById(R.id.newImageView)).getDrawable());

		grid.performItemClick(grid.getChildAt(4), 4, 4);
		assertEquals(4, host.clicked);
		// Passes back the data the click delivered; after this, item 4's badge image is empty.
		panel.dismissSmallVideoNew(4, host.data);
		assertNull(((ImageView) grid.getChildAt(4).findViewById(R.id.newImageView)).getDrawable());
	}
}
