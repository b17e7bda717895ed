/*
 * Stand-in for UT's com.ut.mini.internal.UTOriginalCustomHitBuilder: a hit with the page, event id
 * and three arguments given.
 */
package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.Map;

public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {

    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
                                      Map<String, String> args) {
        setProperty("_field_page", page);
        setProperty("_field_event_id", String.valueOf(eventId));
        setProperty("_field_arg1", arg1);
        setProperty("_field_arg2", arg2);
        setProperty("_field_arg3", arg3);
        setProperties(args);
    }
}
