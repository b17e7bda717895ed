/*
 * Lazily attaches a collection menu to the browser's action bar and drives it through an
 * ActionBarHelper. The first controlCollectionMenu call with a BrowserState host adds menu "5" and
 * builds the helper once; later calls only update its title. If that first host is not a
 * BrowserState, nothing is built and the next call tries again.
 */
package com.norveza.browser;

import com.norveza.actionbar.ActionBarHelper;
import com.norveza.activity.ActionBarActivity;
import com.norveza.controller.api.web.MenuController;

public class MenuService implements MenuController {

    private ActionBarHelper mCollectionPresenter;

    @Override
    public void controlCollectionMenu(Object host, String state) {
        if (mCollectionPresenter == null) {
            if (host instanceof BrowserState) {
                BrowserState browserState = (BrowserState) host;
                browserState.addActionbarMenu("5");
                mCollectionPresenter = new ActionBarHelper((ActionBarActivity) browserState.getContext(), browserState.getBdActionBar());
            }
        }
        if (mCollectionPresenter != null) {
            mCollectionPresenter.setTitle(state);
        }
    }

    @Override
    public void onMenuItemSelected(int itemId) {
        // Item 805 is also the only id isMenuEnabled reports, and selecting it does nothing until
        // controlCollectionMenu has built the helper.
        if (itemId == 805
                && mCollectionPresenter != null) {
            mCollectionPresenter.showBar();
            mCollectionPresenter.hideBar();
        }
    }

    @Override
    public boolean isMenuEnabled(int itemId) {
        return itemId == 805;
    }
}
