package com.norveza.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Tracked events reach the UT SDK as hits with the page, the event id and the page-prefixed action. */
@RunWith(RobolectricTestRunner.class)
public class UtRecordApiTest {

    private static JSONObject lastHit() throws Exception {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UTAnalytics")) {
            last = item.msg;
        }
        assertNotNull(last);
        return new JSONObject(last);
    }

    @Test
    public void actionEventReachesUtWithThePagePrefix() throws Exception {
        TrackerManager.TrackerEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_read").setActionId("buy_vip_expo").putParam("book_id", "b1");
        UtRecordApi.recordActionEvent(event);

        JSONObject hit = lastHit();
        assertEquals("page_read", hit.getString("_field_page"));
        assertEquals("2201", hit.getString("_field_event_id"));
        assertEquals("page_read_buy_vip_expo", hit.getString("_field_arg1"));
        assertEquals("b1", hit.getString("book_id"));
    }

    @Test
    public void prefixedActionIsNotPrefixedTwice() throws Exception {
        TrackerManager.TrackerEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_read").setActionId("page_read_close");
        UtRecordApi.recordActionEvent(event);

        assertEquals("page_read_close", lastHit().getString("_field_arg1"));
    }
}
