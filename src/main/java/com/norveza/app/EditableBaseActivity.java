/*
 * Base activity whose content is hosted by an inner editable helper. Edit-mode start and stop, the
 * first button's text and enabled state, and the select-all title are all forwarded to that
 * helper. The helper's editable changes come back through the abstract onFullScreenChanged.
 * Subclasses supply the view through getContentView. A back press leaves edit mode first and only
 * closes the activity when not editing.
 */
package com.norveza.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.activity.ActionBarActivity;

/**
 * 支持编辑模式的 Activity
 */
public abstract class EditableBaseActivity extends ActionBarActivity implements
        EditCallback {

	/**
	 * Routes the helper's hooks to the outer activity: view creation returns getContentView(),
	 * retry clicks reach the activity's onRetryClicked, and editable toggles reach
	 * onFullScreenChanged.
	 */
	private class EditableContentHelper extends EditableActivity {

		@Override
		protected void onEditableChanged(boolean editable) {
			EditableBaseActivity.this.onFullScreenChanged(editable);
		}

		@Override
		protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return getContentView();
		}

		@Override
		protected void onRetryClicked(View v) {
			super.onRetryClicked(v);
			EditableBaseActivity.this.onRetryClicked(v);
		}
	}

    private final EditableContentHelper mEditableContentHelper = new EditableContentHelper();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// These setup calls run before super.onCreate, so the helper, its edit callback and the
		// disabled automatic content view are already in place when the base class's onCreate
		// runs.
		mEditableContentHelper.setContentViewFullScreen(false);
		mEditableContentHelper.setEditCallback(this);
		setContentState(mEditableContentHelper);
		setAutoSetContentView(false);
        super.onCreate(savedInstanceState);
    }
    
    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
		mEditableContentHelper.startEditing();
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
		mEditableContentHelper.stopEditing();
	}

	/**
	 * 更新编辑状态
	 * @param editable 是否可编辑
	 */
	public void setEditable(boolean editable) {
		mEditableContentHelper.updateSelectAllTitle(editable);
	}

    /**
     * 设置编辑按钮文字
     * @param title 按钮文字
     */
    public void setEditTitle(final String title) {
		mEditableContentHelper.setFirstButtonText(title);
    }
    
    /**
     * 设置全选按钮是否可用
     * @param visible 是否可用
     */
    public void setSelectAllVisible(final boolean visible) {
		// The flag sets the first button's enabled state through the helper.
		mEditableContentHelper.setFirstButtonEnabled(visible);
    }
    
    public boolean isEditable() {
		return mEditableContentHelper.isEditable();
    }

	@Override
	public void onContextActionBarVisibleChanged(boolean visible) {

	}

	@Override
	public void onActionButtonClicked(View v) {

	}

	@Override
	public void onSelectAllChanged(boolean selected) {

    }

    protected abstract void onFullScreenChanged(boolean fullscreen);

    /**
     * 编辑取消接口
     */
    @Override
    public void onEditCancel(){
    	
    }

	@Override
	public void onBackPressed() {
		// While editing, back only leaves edit mode, so a second press is needed to close the
		// activity.
		if (isEditable()) {
			exitEditMode();
		} else {
			super.onBackPressed();
		}
	}
}
