/*
 * Maps an integer event id to the name used as the event type in reports.
 */
package com.norveza.controller.ad.common.report;

public class EventNames {

    /**
     * Ids 1 to 10 match ReportUrls.getUrlByType; any other id yields an empty string, and
     * EventReporter2.report then skips the event.
     */
    public static String getEventName(int eventId) {
        switch (eventId) {
            case 1:
                return "show";
            case 2:
                return "click";
            case 3:
                return "renderFail";
            case 4:
                return "videoAutoStart";
            case 5:
                return "videoManualStart";
            case 6:
                return "videoPause";
            case 7:
                return "videoFinish";
            case 8:
                return "videoQuit";
            case 9:
                return "scheme";
            case 10:
                return "requestSuccess";
            default:
                return "";
        }
    }

}
