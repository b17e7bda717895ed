package com.norveza.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A route's middlewares hold it until they continue, and its biz fields become the started activity's
 * extras. (An unknown page and an address no activity declares are RoutesFromStartTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDispatcherTest {

    private static SqRouter.RouteParam param(String page, String biz) {
        return new SqRouter.RouteParam().setPageName(page).setBiz(biz)
                .setUri(Uri.parse(SchemeConfig.pageUrlPrefix + page)).setFrom("inner");
    }

    @Test
    public void registeredPageStartsItsActivityAfterTheMiddlewaresWithTheBizFieldsAsExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<RouteMiddleware.Continuation> held = new ArrayList<>();
        SqRouter.dispatch("routetest", new RouteTarget(Activity.class)
                .addInterceptor((a, target, p, continuation) -> held.add(continuation)));

        assertTrue(RouteDispatcher.dispatchRequest(activity, param("routetest", "{\"bookId\":\"12\"}")));
        // the middleware holds the route until it continues
        assertNull(shadowOf(activity).getNextStartedActivity());
        held.get(0).onContinue();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("routetest", started.getStringExtra("scheme_page"));
        assertEquals("12", started.getStringExtra("bookId"));
        assertEquals("{\"bookId\":\"12\"}", started.getStringExtra("scheme_original_biz"));
    }
}
