package com.norveza.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

@RunWith(RobolectricTestRunner.class)
public class RouteDispatcherTest {

    private static SqRouter.RouteParam param(String page, String biz) {
        return new SqRouter.RouteParam().setPageName(page).setBiz(biz)
                .setUri(Uri.parse("shuqilite://page=" + page)).setFrom("inner");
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

    @Test
    public void unknownPageGoesToTheFallbackAndAnUndeclaredAddressOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Uri> unsupported = new ArrayList<>();
        RouterConfig.setFallbackHandler((context, uri, fallback) -> unsupported.add(uri));
        try {
            SqRouter.RouteParam unknown = param("nosuchpage", null);
            assertFalse(RouteDispatcher.dispatchRequest(activity, unknown));
            assertEquals(unknown.getUri(), unsupported.get(0));

            // an address target goes through Nav, which finds no activity of the app declaring it
            SqRouter.dispatch("addresstest", new RouteTarget("nowhere://page"));
            assertTrue(RouteDispatcher.dispatchRequest(activity, param("addresstest", null)));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(1, unsupported.size());
        } finally {
            RouterConfig.setFallbackHandler(null);
        }
    }
}
