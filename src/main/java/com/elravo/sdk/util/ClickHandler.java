package com.elravo.sdk.util;

/**
 * Handles an ad's click for the engine (which page or app it opens).
 */
public interface ClickHandler {
}
