package com.norveza.service.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.bravadex.android.share.ShareContext;
import com.bravadex.android.share.UMShareActivity;
import com.norveza.controller.main.R;
import com.norveza.service.share.board.ShareBoardDialog;
import com.norveza.support.appconfig.AppConfigContext;
import com.norveza.support.global.app.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.NorvezaServer;

/** Share from a page: the app's own board offers the platforms, and the chosen one shares. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void boardOffersPlatformsAndChosenOneShares() throws Exception {
        // as the Application's start does; the click's statistic goes to the server stand-in
        NorvezaServer.startShared();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        com.bravadex.android.utils.AppContextHolder.setAppContext(app);
        AppConfigContext.setContext(app);
        ShareContext.install(RuntimeEnvironment.getApplication());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new ShareHelper(page).setBusiness("book").setTitle("书").setText("好书 ")
                .setTargetUrl("http://127.0.0.1/book/1").share();
        Intent started = shadowOf(page).getNextStartedActivity();
        UMShareActivity share = Robolectric.buildActivity(UMShareActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board instanceof ShareBoardDialog);
        assertTrue(board.isShowing());
        GridView grid = board.findViewById(R.id.share_mode_gridview);
        assertEquals(5, grid.getAdapter().getCount());
        int more = grid.getAdapter().getCount() - 1;
        android.view.View cell = grid.getAdapter().getView(more, null, grid);
        assertEquals(share.getString(R.string.umeng_socialize_text_more_key),
                ((TextView) cell.findViewById(R.id.share_mode)).getText().toString());

        grid.performItemClick(cell, more, more);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("好书 http://127.0.0.1/book/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
