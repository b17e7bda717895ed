/*
 * Create and destroy hooks; onCreate receives an untyped data object.
 */
package com.norveza.controller.api.web;

public interface WebLifecycle {
    void onCreate(Object data);

    void onDestroy();
}
