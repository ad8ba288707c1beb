/*
 * Checks the chat input's face panel. Binding a face type returns its tab index, the default faces
 * are split into pages, and tapping a face reports its type and FaceId through the callback set on
 * the panel.
 */
package com.obdario.chat.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;

import com.obdario.chat.view.face.FaceUtilTest;
import com.obdario.chat.view.gif.FaceListInfo;
import com.obdario.chat.view.viewflow.MyViewFlows;
import com.obdario.chat.view.viewflow.MyViewFlowsType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = FaceUtilTest.App.class)
public class ChatingDownViewControlTest {

    @Test
    public void facePanelPagesTheFacesAndReportsThePickedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatingDownViewControl panel = new ChatingDownViewControl(activity);
        final List<String> picked = new ArrayList<String>();
        panel.SetViewCallBackListener(new FaceListControl.IFaceCallBack() {
            @Override
            public void EventActivated(MyViewFlowsType flowsType, Object info) {
                picked.add(flowsType + ":" + ((FaceListInfo) info).FaceId);
            }
        });

        assertEquals(0, panel.bindLinearLayout(MyViewFlowsType.DefaultFace));
        // Types get consecutive indexes in the order they are bound.
        assertEquals(1, panel.bindLinearLayout(MyViewFlowsType.WXFace));

        // 51 faces and 3 delete keys, 18 a page
        MyViewFlows flows = panel.getFaceListControl().m_myViewFlows.get(0);
        // 54 keys at 18 a page give exactly 3 pages.
        assertEquals(3, flows.getViewsCount());
        GridView secondPage = (GridView) flows.getChildAt(1);
        // Position 0 of the second page is the 18th face, because the first page holds 17 faces
        // and a delete key.
        secondPage.performItemClick(null, 0, 0);
        assertEquals("DefaultFace:生病", picked.get(0));
    }
}
