/*
 * Watches the SMS inbox and, on any change, reads the newest message dated after the observer was
 * built. It takes the first run of 4 to 6 digits from that message and hands it to
 * BoardCastManager, picking the register or password-reset path by type.
 */
package com.obdario.user.view;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.obdario.model.manager.BoardCastManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码监听: when an SMS arrives after the observer was made, the code in it is broadcast to
 * the screen that waits for it (type 1 注册, type 2 找回密码).
 */
public class SmsContentObserver extends ContentObserver {

    private static final Pattern CODE = Pattern.compile("\\d{4,6}");

    private final Context context;
    private final int type;
    /**
     * Fixed at construction, so messages already in the inbox before the wait began are never
     * read.
     */
    private final long startTime = System.currentTimeMillis();

    public SmsContentObserver(Handler handler, Context context, int type) {
        super(handler);
        this.context = context;
        this.type = type;
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor c = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"body"},
                "date>?", new String[]{String.valueOf(startTime)}, "date desc");
        if (c == null) {
            return;
        }
        if (c.moveToFirst() && c.getString(0) != null) {
            Matcher m = CODE.matcher(c.getString(0));
            if (m.find()) {
                // Any type other than 1 takes the second path. For a body such as "code 4821,
                // valid 5 min" the code passed on is "4821".
                if (type == 1) {
                    BoardCastManager.checkRegister(m.group());
                } else {
                    BoardCastManager.checkRegisterSms(m.group());
                }
            }
        }
        c.close();
    }
}
