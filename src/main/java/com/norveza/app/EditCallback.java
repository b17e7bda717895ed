package com.norveza.app;

import android.view.View;

/**
 * Callbacks for an edit mode: cancelling, toggling select-all, and clicks on the action button.
 */
public interface EditCallback {

    void onEditCancel();

    void onSelectAllChanged(boolean selectAll);

    void onActionButtonClicked(View button);
}
