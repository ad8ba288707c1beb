/*
 * Minimal base for tab activities: it logs creation and destruction under the subclass's simple
 * name and offers short-toast helpers that take a string resource id or text.
 */
package com.obdario.view;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.Toast;

import com.obdario.control.tools.AppLogs;

public class BaseTabActivity extends TabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogs.PrintLog(getClass().getSimpleName(), "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogs.PrintLog(getClass().getSimpleName(), "onDestroy");
    }

    /**
     * Creates and shows a new toast on each call; nothing is cached or cancelled.
     */
    public void showShortToast(int msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showShortToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
