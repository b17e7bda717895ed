package com.norveza.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.activity.BaseActionBarPage;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.controller.container.R;

/**
 * Base page that wraps the subclass content in a layout with a bottom delete area and action
 * button, and drives an edit mode through the context action bar. An Edit menu item with id 1000
 * toggles editing. Opening the context bar makes the page editable, shows the delete area and
 * calls onEditableChanged; closing it reverses this. In selectAllMode the bar's left zone toggles
 * select-all; otherwise it ends editing. The bar's Cancel item and the back key also end editing.
 * Select-all changes, cancels and button clicks are forwarded to the optional EditCallback.
 */
public abstract class EditableActivity extends BaseActionBarPage implements EditCallback {

    /**
     * Hidden until the page becomes editable, unless forceHideDelete is set.
     */
    private View deleteLayout = null;
    private TextView firstButton = null;

    private View mRootView = null;

    private ActionBar contextActionBar = null;
    private EditCallback editCallback;

    /**
     * Mirrors context action bar visibility and is changed only through setEditable.
     */
    private boolean editable = false;

    /**
     * When true the left zone acts as a select-all toggle; when false it ends editing and the back
     * image is shown.
     */
    private boolean selectAllMode = true;

    /**
     * Whether the Edit item should be in the action bar; it is reapplied whenever menu items are
     * recreated.
     */
    private boolean editMenuVisible = false;

    /**
     * When true, setEditable leaves the delete layout's visibility untouched.
     */
    private boolean forceHideDelete = false;

    public void setEditCallback(EditCallback editCallback) {
        this.editCallback = editCallback;
    }

    @Override
    protected View createView(ViewGroup parent, Bundle savedInstanceState) {
        // The subclass view goes into editable_content_container, and the wrapper layout becomes
        // the page root.
        View contentView = super.createView(parent, savedInstanceState);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.act_editable_base_layout, null);
        FrameLayout contentContainer = mRootView.findViewById(R.id.editable_content_container);
        contentContainer.addView(contentView);
        // Needs mRootView to be assigned first, since all lookups go through it.
        initViews();
        return mRootView;
    }

    private void initViews() {
        deleteLayout = mRootView.findViewById(R.id.editable_delete_layout);
        deleteLayout.setVisibility(View.GONE);

        firstButton = mRootView.findViewById(R.id.editable_btn_first);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClicked(v);
            }
        });
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        if (editMenuVisible) {
            // Reset to false first so the equality guard in setEditMenuVisible does not return
            // early, letting the Edit item be re-added to the fresh action bar.
            editMenuVisible = false;
            setEditMenuVisible(true);
        }
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
        switch (item.getItemId()) {
            // 1000 is the id given to the Edit item in setEditMenuVisible.
            case 1000:
                if (editable) {
                    stopEditing();
                } else {
                    startEditing();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateContextActionBar() {
        contextActionBar = getDefaultContextActionBar();
        // contextActionBar is assigned just above because updateContextBar dereferences it.
        updateContextBar();
        // 设置左侧点击事件
        contextActionBar.setLeftZoneOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllMode) {
                    // Example: with the image selected, a tap restores the select-all title,
                    // deselects the image and reports onSelectAllChanged(false).
                    if (contextActionBar.isLeftZoneImageSelected()) {
                        contextActionBar.setLeftTitle(getString(R.string.editable_meun_text_selectall));
                        contextActionBar.setLeftZoneImageSelected(false);
                        onSelectAllChanged(false);
                    } else {
                        contextActionBar.setLeftTitle(getString(R.string.editable_meun_text_cancel_selectall));
                        contextActionBar.setLeftZoneImageSelected(true);
                        onSelectAllChanged(true);
                    }
                } else {
                    stopEditing();
                }
            }
        });

        // Id 0 is matched by the menu click listener below to trigger onEditCancel.
        MenuItem cancel = new MenuItem(getContext(), 0,
                getString(R.string.editable_meun_text_cancel));
        cancel.setHighlighted(true);
        contextActionBar.addMenuItem(cancel);

        contextActionBar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case 0:
                        onEditCancel();
                        break;

                    default:
                        break;
                }
            }
        });

        return contextActionBar;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While editing, the back key only ends editing and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditable()) {
            stopEditing();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onContextActionBarVisibleChanged(boolean visible) {
        if (contextActionBar != null) {
            // Each show or hide resets the left zone to unselected, so a reopened edit mode starts
            // with select-all off.
            contextActionBar.setLeftZoneImageSelected(false);
        }

        if (visible) {
            setEditable(true);
        } else {
            setEditable(false);
        }
        super.onContextActionBarVisibleChanged(visible);
    }

    @Override
    public void onEditCancel() {
        // Editing is stopped before the callback hears of the cancel.
        stopEditing();
        if (editCallback != null) {
            editCallback.onEditCancel();
        }
    }

    public void startEditing() {
        // The action button is disabled at every start of editing; it is re-enabled only through
        // setFirstButtonEnabled.
        setFirstButtonEnabled(false);
        openContextActionBar(false);
    }

    public void stopEditing() {
        closeContextActionBar(false);
    }

    /**
     * true shows the select-all label with the image cleared, false shows cancel-select-all with
     * it selected. Requires the context bar to exist already.
     */
    public void updateSelectAllTitle(boolean notSelectAll) {
        if(notSelectAll) {
            contextActionBar.setLeftTitle(getString(R.string.editable_meun_text_selectall));
            contextActionBar.setLeftZoneImageSelected(false);
        } else {
            contextActionBar.setLeftTitle(getString(R.string.editable_meun_text_cancel_selectall));
            contextActionBar.setLeftZoneImageSelected(true);
        }
    }

    public void setFirstButtonText(String text) {
        if (firstButton != null) {
            firstButton.setText(text);
        }
    }

    public void setFirstButtonEnabled(boolean isEnabled) {
        if (firstButton != null) {
            firstButton.setEnabled(isEnabled);
        }
    }

    public void setEditMenuVisible(boolean visible) {
        // Repeated calls with the same value do nothing, so the Edit item is not added twice.
        if (editMenuVisible == visible) {
            return;
        }

        editMenuVisible = visible;

        // With no action bar yet, only the flag is stored, and onCreateOptionsMenuItems adds the
        // item later.
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            if (editMenuVisible) {
                MenuItem menuItem = new MenuItem(getContext(), 1000,
                        getString(R.string.editable_meun_text_edit));
                menuItem.setHighlighted(true);
                actionBar.addMenuItem(menuItem);
            } else {
                // clearMenu removes every item in the action bar, not only Edit.
                actionBar.clearMenu();
            }
        }
    }

    @Override
    public void onActionButtonClicked(View button) {
        if(editCallback != null) {
            editCallback.onActionButtonClicked(button);
        }
    }

    @Override
    public void onSelectAllChanged(boolean selectAll) {
        if (editCallback != null) {
            editCallback.onSelectAllChanged(selectAll);
        }
    }

    public boolean isEditable() {
        return editable;
    }

    private void setEditable(boolean isEditable) {
        // Skips redundant changes so onEditableChanged fires only on real transitions.
        if (editable == isEditable) {
            return;
        }

        editable = isEditable;

        if (!forceHideDelete && deleteLayout != null) {
            deleteLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
        }

        updateContextBar();
        onEditableChanged(editable);
    }

    private void updateContextBar() {
        // 更新title
        if (selectAllMode) {
            contextActionBar.setLeftTitle(getString(R.string.editable_meun_text_selectall));
            contextActionBar.setLeftZoneSkin(0, 0);

            contextActionBar.setImgZoneBackgroundResource(R.drawable.item2_drawable_color);
            contextActionBar.setBackImageViewVisible(false);
        } else {
            contextActionBar.setLeftTitle(null);
            contextActionBar.setBackImageViewVisible(true);
        }
    }

    /**
     * Called after the delete area and context bar have been updated for the new state.
     */
    protected abstract void onEditableChanged(boolean isEditable);
}
