package com.norveza.service.external;

/**
 * Receives whether a clipboard scan produced decoded content.
 */
public interface ContentCallback {
    void onResult(boolean success);
}
