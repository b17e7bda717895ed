/*
 * Single callback with no arguments and no result, fired when an event occurs.
 */
package com.norveza.y4.listener;

/**
 * 事件回调
 *
 */
public interface OnEventListener {

	void onEvent();

}
