/*
 * Checks that UserDBHelper keeps one instance per login name, each over its own database file
 * holding the chat tables.
 */
package com.obdario.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDBHelperTest {

    @Test
    public void eachLoginNameKeepsOneHelperOverItsOwnFileWithTheChatTables() {
        Application app = RuntimeEnvironment.getApplication();
        UserDBHelper first = UserDBHelper.getInstant(app, "u1");
        // The same name returns the same instance, and another name gets a different one.
        assertSame(first, UserDBHelper.getInstant(app, "u1"));
        assertNotSame(first, UserDBHelper.getInstant(app, "u2"));

        SQLiteDatabase db = first.getWritableDatabase();
        // The file is named after the login, so "u1" gives u1_users.db.
        assertTrue(db.getPath().endsWith("u1_users.db"));
        // The helper creates its schema at version 15.
        assertEquals(15, db.getVersion());
        // Counts how many of the three named tables exist; all three must be present.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name in ('tab_message','tab_recent_message','adinfo')", null);
        assertEquals(3, c.getCount());
        c.close();
    }
}
