/*
 * Drives CustomizeDialogs under Robolectric on a live Activity, with a fresh dialog for each test.
 * show installs a callback that records every DialogPick in picks, then opens the dialog. click
 * presses a button by view id and drains the main looper. The tests check which button layouts a
 * DialogType shows, when callbacks may close the dialog, and how a back cancel is routed through
 * the cancel button's callback.
 */
package com.obdario.control.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.obdario.control.init.AppSetting;
import com.obdario.control.util.SystemEnum;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import yueliao.weiling.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomizeDialogsTest {

    private CustomizeDialogs dialog;
    /**
     * Every callback this class installs records into this list. JUnit makes a new instance per
     * test method, so it starts empty in each test; the third test clears it itself before showing
     * the dialog a second time.
     */
    private final List<SystemEnum.DialogPick> picks = new ArrayList<SystemEnum.DialogPick>();

    @Before
    public void setUp() {
        AppSetting.init(RuntimeEnvironment.getApplication());
        // setup() takes the Activity through create, start and resume, so the dialog has a running
        // window to attach to when it is shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new CustomizeDialogs(activity);
    }

    private void show(SystemEnum.DialogType type) {
        dialog.setButtonProperty(type, new CustomizeDialogs.IDialogsCallBack() {
            @Override
            public void EventActivated(SystemEnum.DialogPick pick, CustomizeDialogs d, Object a, Object b) {
                picks.add(pick);
            }
        });
        dialog.show();
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper, so the callback and any dismissal
        // have happened before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theTypeShowsItsButtonsAndOkReportsAndCloses() {
        show(SystemEnum.DialogType.ok_cancel);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.control_customize_dialog_button_ok_layout).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.control_customize_dialog_button_cancel_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.control_customize_dialog_button_reply_layout).getVisibility());

        click(R.id.control_customize_dialog_button_ok);
        assertEquals(1, picks.size());
        assertEquals(SystemEnum.DialogPick.ok, picks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesEvenWhenCallbacksKeepTheDialogOpen() {
        dialog.setCallBackCanCloseDialog(false);
        show(SystemEnum.DialogType.ok_cancel_retry);
        // With callbacks unable to close the dialog, retry and ok both report but leave it open.
        // Cancel is then expected to close it anyway, so picks ends as retry, ok, cancel.
        click(R.id.control_customize_dialog_button_reply);
        click(R.id.control_customize_dialog_button_ok);
        assertTrue(dialog.isShowing());
        click(R.id.control_customize_dialog_button_cancel);
        assertFalse(dialog.isShowing());
        assertEquals(3, picks.size());
        assertEquals(SystemEnum.DialogPick.retry, picks.get(0));
        assertEquals(SystemEnum.DialogPick.cancel, picks.get(2));
    }

    @Test
    public void aBackCancelIsReportedAsCancelButACancelButtonIsReportedOnce() {
        dialog.setCancelListenerIsButtonCancelListener(true);
        show(SystemEnum.DialogType.ok_cancel);
        // cancel() is the path a back press takes. With the flag set above, the dialog's cancel
        // listener reports it to the callback as a cancel pick.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(1, picks.size());
        assertEquals(SystemEnum.DialogPick.cancel, picks.get(0));

        // The same dialog is shown again with an empty list. Pressing the cancel button must give
        // exactly one pick, not one from the button and a second from the cancel listener.
        picks.clear();
        show(SystemEnum.DialogType.ok_cancel);
        click(R.id.control_customize_dialog_button_cancel);
        assertEquals(1, picks.size());
    }
}
