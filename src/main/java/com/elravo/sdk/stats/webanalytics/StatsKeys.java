/*
 * Holds shared string constants for stats event keys, next to an empty nested holder.
 */
package com.elravo.sdk.stats.webanalytics;

public class StatsKeys {
    public static class Reserved {

    }

    public static class EventKeys {

        public static final String EVENT_CATEGORY_KEY = "ev_ct";

        public static final String EVENT_ACTION_KEY = "ev_ac";

    }

}
