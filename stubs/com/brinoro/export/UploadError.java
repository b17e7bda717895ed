package com.brinoro.export;

/**
 * Stand-in for the uploader SDK's error result.
 */
public interface UploadError {
}
