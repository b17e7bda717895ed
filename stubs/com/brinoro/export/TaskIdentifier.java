package com.brinoro.export;

/**
 * Stand-in for the uploader SDK's task identifier.
 */
public interface TaskIdentifier {
}
