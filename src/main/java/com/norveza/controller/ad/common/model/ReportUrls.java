/*
 * Gson model of one ad's tracking URLs, one per event kind, looked up through getUrlByType with
 * the same integer event ids that EventNames maps to names.
 */
package com.norveza.controller.ad.common.model;

import com.google.gson.annotations.SerializedName;

public class ReportUrls {

    @SerializedName("show")
    private String showUrl;

    @SerializedName("click")
    private String clickUrl;

    @SerializedName("videoPause")
    private String videoPauseUrl;

    @SerializedName("videoFinish")
    private String videoFinishUrl;

    @SerializedName("videoManualStart")
    private String videoManualStartUrl;

    @SerializedName("videoAutoStart")
    private String videoAutoStartUrl;

    @SerializedName("scheme")
    private String scheme;

    @SerializedName("videoQuit")
    private String videoQuitUrl;

    @SerializedName("renderFail")
    private String renderFailUrl;

    @SerializedName("requestSuccess")
    private String requestSuccessUrl;

    /**
     * Ids 1 to 10 match EventNames.getEventName case for case, e.g. 6 gives the videoPause URL.
     * Any other id returns an empty string, while a matched id returns null if its key was absent
     * from the JSON.
     */
    public String getUrlByType(int type) {
        switch (type) {
            case 1:
                return showUrl;
            case 2:
                return clickUrl;
            case 3:
                return renderFailUrl;
            case 4:
                return videoAutoStartUrl;
            case 5:
                return videoManualStartUrl;
            case 6:
                return videoPauseUrl;
            case 7:
                return videoFinishUrl;
            case 8:
                return videoQuitUrl;
            case 9:
                return scheme;
            case 10:
                return requestSuccessUrl;
            default:
                return "";
        }
    }

}
