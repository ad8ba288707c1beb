/*
 * Empty shadow classes for TabHost, TabSpec, TabActivity and ActivityGroup. They add no methods;
 * they only extend the plain view-group and activity shadows, or nothing, so the framework's own
 * code for those classes runs.
 */
package com.obdario.start;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabHost, TabSpec, TabActivity and ActivityGroup keep tabs in a list
 * and never run the tab pages. These empty shadows replace them, so the framework's own code runs
 * (pages embedded through LocalActivityManager, as on a device). Use them in {@code @Config(shadows)}
 * of a run that shows MainTabActivity, together with {@link AppHost#allowEmbeddedActivities()}.
 */
public class TabHostShadows {

	/**
	 * Extends ShadowViewGroup, so TabHost keeps only the ordinary view-group shadow behaviour.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/**
	 * Tab activities and activity groups keep the plain ShadowActivity behaviour and nothing more.
	 */
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}
}
