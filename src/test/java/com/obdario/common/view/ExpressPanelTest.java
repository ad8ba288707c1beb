/*
 * Builds an ExpressPanel for WX faces and checks how its pager splits faces and delete keys into
 * pages. It also checks that tapping a key reports the panel's type together with the face's
 * FaceId.
 */
package com.obdario.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.obdario.chat.view.face.FaceUtilTest;
import com.obdario.chat.view.gif.FaceListInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = FaceUtilTest.App.class)
public class ExpressPanelTest {

    @Test
    public void pagesTheFacesAndTheLastPageHoldsOnlyWhatIsLeft() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExpressPanel panel = new ExpressPanel(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.expressType, "wx").build());
        final List<String> clicked = new ArrayList<String>();
        panel.setOnExpressItemClickListener(new ExpressPanel.OnExpressItemClickListener() {
            @Override
            public void onExpressItemClicked(int expressType, FaceListInfo expressItem) {
                clicked.add(expressType + ":" + expressItem.FaceId);
            }
        });

        // 24 WX faces and a delete key after every 20 and at the end: 26 keys, 21 a page
        ViewPager pager = (ViewPager) panel.findViewById(R.id.pager);
        // 26 keys at 21 a page give 2 pages.
        assertEquals(2, pager.getAdapter().getCount());
        // Builds the second page the way the pager itself would.
        View lastPage = (View) pager.getAdapter().instantiateItem(pager, 1);
        GridView grid = (GridView) lastPage.findViewById(R.id.grid);
        // 26 - 21 = 5 keys remain: the last four faces and the final delete key.
        assertEquals(5, grid.getAdapter().getCount());

        // The first key on that page is the 21st face, coming after the first page's 20 faces and
        // its delete key.
        grid.performItemClick(null, 0, 0);
        assertEquals(ExpressPanel.WX + ":亲亲", clicked.get(0));
    }
}
