package com.norveza.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norveza.database.dao.impl.AccountDao;
import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.NorvezaServer;

/** The first start registers a guest account on the server and keeps it in the account database. */
@RunWith(RobolectricTestRunner.class)
public class GuestAccountJobTest {

    @Test
    public void firstStartRegistersAGuestKeptInTheDatabase() throws Exception {
        new Launcher().run(null, "click:同意;allow;allow");

        String userId = AccountDao.getInstance().getCurrentUser().getUserId();
        assertTrue(userId, NorvezaServer.startShared().getData().store("guests").has(userId));
        assertEquals(userId, AccountManagerProvider.getInstance().getCurrentUser2().getUserId());
        assertEquals(userId, AccountUtil.getCurrentUserId());
    }
}
