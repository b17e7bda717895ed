package com.norveza.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norveza.database.dao.impl.AccountDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** account.db: an old file is upgraded. (The signed-in user kept across a restart is AccountRestartJobTest's.) */
@RunWith(RobolectricTestRunner.class)
public class AccountDatabaseHelperTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new process: no helper yet
        Field helper = AccountDatabaseHelper.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private String[] row(String userId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("account.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select token, is_current_user from user_info where user_id = ?",
                new String[]{userId})) {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void upgradeFromVersion8AddsColumnsAndMarksLoggedInUserCurrent() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("account.db"), null);
        old.execSQL("create table user_info (user_id TEXT PRIMARY KEY, login_state INTEGER)");
        old.execSQL("insert into user_info values ('in', 1), ('out', 0)");
        old.setVersion(8);
        old.close();

        AccountDatabaseHelper.getHelper(app).getWritableDatabase();
        AccountDatabaseHelper.getHelper(app).close();

        assertEquals("1", row("in")[1]);
        assertEquals("0", row("out")[1]);
    }
}
