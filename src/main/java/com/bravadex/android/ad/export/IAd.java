package com.bravadex.android.ad.export;

/**
 * An ad that a controller loaded: known by its unique id and the request that brought it.
 */
public interface IAd {

    String getAdUniqueId();

    String getRequestId();
}
