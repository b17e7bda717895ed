package com.elravo.sdk.business.ad;

import com.elravo.api.AdError;

/**
 * Outcome of preparing a fetch: whether the nodes started, else why not.
 */
public class AdFetchResult {

    public boolean success;

    public AdError error;
}
