/*
 * Holds a parameter map and a user id for a report. The map is stored and returned as the same
 * reference, not a copy.
 */
package com.norveza.base.report.error;

import java.util.Map;

public class ReportContext {
    private Map<String, String> params;
    private String mUserId;

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }
}
