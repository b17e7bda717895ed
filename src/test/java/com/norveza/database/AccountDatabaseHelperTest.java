package com.norveza.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.database.dao.impl.AccountDatabaseHelper;
import com.norveza.database.model.DbUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** account.db: the signed-in user is stored and survives a restart; an old file is upgraded. */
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
    public void signedInUserIsKeptAcrossRestart() {
        AccountDatabaseHelper helper = AccountDatabaseHelper.getHelper(app);
        RuntimeExceptionDao<DbUserInfo, String> dao = helper.getRuntimeExceptionDao(DbUserInfo.class);
        DbUserInfo user = new DbUserInfo();
        user.setUserId("u1");
        user.setToken("t-1");
        user.setIsCurrentUser(1);
        dao.createOrUpdate(user);
        helper.close();

        String[] stored = row("u1");
        assertEquals("t-1", stored[0]);
        assertEquals("1", stored[1]);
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
