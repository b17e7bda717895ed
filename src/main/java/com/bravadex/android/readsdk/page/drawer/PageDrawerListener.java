/*
 * Callback that hands a PageDrawer to the implementer through setPosition.
 */
package com.bravadex.android.readsdk.page.drawer;

public interface PageDrawerListener {

    void setPosition(PageDrawer position);

}
