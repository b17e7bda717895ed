/*
 * Read-only holder of a title, a route URL and a ReadOperationInfo. The class has no setters and
 * no constructor arguments, so each getter returns null unless the fields are filled from outside.
 */
package com.norveza.y4.aggregate;

public class AggregateEntry {
    private String title;

    private String routeUrl;

    private ReadAggregateInfo.ReadOperationInfo operationInfo;

    public String getTitle() {
        return title;
    }

    public String getRouteUrl() {
        return routeUrl;
    }

    public ReadAggregateInfo.ReadOperationInfo getReadOperationInfo() {
        return operationInfo;
    }
}
