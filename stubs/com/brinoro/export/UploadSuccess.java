package com.brinoro.export;

/**
 * Stand-in for the uploader SDK's success result.
 */
public interface UploadSuccess {
}
