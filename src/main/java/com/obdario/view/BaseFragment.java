/*
 * Base fragment that logs its lifecycle steps under the subclass's simple name. It also offers
 * BaseActivity's helpers: short toasts, speaker routing that a headset overrides, and a one-time
 * centered play hint kept up for five seconds by a background thread.
 */
package com.obdario.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import com.obdario.control.dialogs.MyToast;
import com.obdario.control.tools.AppLogs;
import com.obdario.control.util.MyRingAudio;
import com.weihua.interfaces.WeihuaInterface;
import com.weihua.tools.SharePreferenceHelp;
import com.calmevik.weihua.sua.MyAudioMng;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogs.PrintLog(getClass().getSimpleName(), "onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogs.PrintLog(getClass().getSimpleName(), "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogs.PrintLog(getClass().getSimpleName(), "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogs.PrintLog(getClass().getSimpleName(), "onDestroy");
    }

    public void showShortToast(int resId) {
        Activity activity = getActivity();
        // getActivity returns null while the fragment is not attached, and the toast is then
        // skipped.
        if (activity != null) {
            Toast toast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void showShortToast(String msg) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void setSpeakOn(boolean isSpeakOn) {
        // Same rule as in the activity: a headset forces the speaker off for both audio paths,
        // whatever isSpeakOn says.
        if (MyRingAudio.instance().checkHeadset()) {
            WeihuaInterface.setSpeakerOn(false);
            MyAudioMng.setSpeakerOn(false);
            return;
        }
        if (isSpeakOn) {
            WeihuaInterface.setSpeakerOn(true);
            MyAudioMng.setSpeakerOn(true);
        } else {
            WeihuaInterface.setSpeakerOn(false);
            MyAudioMng.setSpeakerOn(false);
        }
    }

    public boolean checkSHowPlayToast() {
        boolean showPlay = true;
        // getActivity() is used without a null check here, so this method must be called while the
        // fragment is attached.
        boolean firstPlay = SharePreferenceHelp.getInstance(getActivity().getApplicationContext()).getBooleanValue("FirstPlay");
        if (!firstPlay) {
            Toast toast = MyToast.GetSystemToast(getActivity().getApplicationContext(), "\u624b\u673a\u8d34\u8fd1\u8033\u6735\uff0c\u58f0\u97f3\u4f1a\u81ea\u52a8\u5185\u653e", 1);
            toast.setGravity(Gravity.CENTER, 0, 0);
            showToast(toast, 5);

            SharePreferenceHelp.getInstance(getActivity().getApplicationContext()).setBooleanValue("FirstPlay", true);
        } else {
            showPlay = false;
        }
        return showPlay;
    }

    private void showToast(final Toast toast, final int second) {
        new Thread(new Runnable() {
            int tempSecond = 0;
            @Override
            public void run() {
                // Shows the toast once per loop pass, sleeping one second between passes, and
                // cancels it after `second` passes.
                while (tempSecond < second) {
                    toast.show();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    tempSecond++;
                }
                toast.cancel();
            }
        }).start();
    }
}
