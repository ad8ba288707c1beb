/*
 * Checks that SettingsListView adds two header views and one footer, and that the second header, a
 * top divider line, is hidden when the hasTopDivider attribute is false.
 */
package com.obdario.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import yueliao.weiling.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsListViewTest {

    @Test
    public void topLineShowsUnlessTheLayoutTurnsItOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Passes no attributes, so every default applies.
        SettingsListView plain = new SettingsListView(activity, Robolectric.buildAttributeSet().build());
        SettingsListView noLine = new SettingsListView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.hasTopDivider, "false").build());

        assertEquals(2, plain.getHeaderViewsCount());
        assertEquals(1, plain.getFooterViewsCount());
        assertEquals(View.VISIBLE, lineOf(plain).getVisibility());
        assertEquals(View.GONE, lineOf(noLine).getVisibility());
    }

    /**
     * Once headers exist, the list's adapter wraps the one given, so position 1 is the second
     * header (the divider line) rather than the single item.
     */
    private static View lineOf(SettingsListView list) {
        list.setAdapter(new android.widget.ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, new String[]{"a"}));
        return list.getAdapter().getView(1, null, list);
    }
}
