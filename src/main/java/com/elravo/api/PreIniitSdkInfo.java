package com.elravo.api;

/**
 * A network SDK to initialise ahead of its first request.
 */
public class PreIniitSdkInfo {

    public int sdkId;

    public String appId;

    public String appName;

    public boolean useLocation;

    public String extraDataString;
}
