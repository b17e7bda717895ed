package com.norveza.share.sdk;

/**
 * A type with no members; it only marks channel objects passed to ShareHandler.
 */
public interface ShareChannel {
}
