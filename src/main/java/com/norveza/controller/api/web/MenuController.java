/*
 * Controls menu items by integer ID and a collection menu by command.
 */
package com.norveza.controller.api.web;

public interface MenuController {
    void controlCollectionMenu(Object optStyleRef, String command);

    void onMenuItemSelected(int itemId);

    boolean isMenuEnabled(int itemId);
}
