package com.elravo.app;

import com.elravo.sdk.util.ClickHandler;

/**
 * The app's click handler: the ad sources open their own landing pages.
 */
public class NoahClickHandler implements ClickHandler {
}
