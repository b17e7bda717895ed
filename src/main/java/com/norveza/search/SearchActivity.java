/*
 * Search screen: it puts a search input view into the action bar and a search content container
 * into the body, and routes the container's loading, error and empty states to the activity's own
 * state views. The action bar's search menu item and the back key both act on the input text,
 * while retry, stop and cleared-content events pass between the activity and the container.
 * Keyboard hiding on outside touches comes from the base class, driven by the ids this class
 * returns.
 */
package com.norveza.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedContainerLayout;
import com.norveza.home.MainActivity;
import com.norveza.search.view.SearchContentContainer;
import com.norveza.search.view.SearchInputView;

/**
 * 搜索页
 */
public class SearchActivity extends SearchBaseActivity implements SearchContentContainer.ContentContainerListener {

    private SearchInputView searchInputView;

    SearchContentContainer contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode is chosen before super.onCreate, so it is already set when the base activity's
        // onCreate runs.
        setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
        super.onCreate(savedInstanceState);

        // Empty-view parameters are registered before any content exists, so a later showEmptyView
        // from the container uses them.
        initEmptyView();

        // 初始化相关View
        SearchInputView tmpSearchInputView = new SearchInputView(SearchActivity.this);
        contentContainer = new SearchContentContainer(SearchActivity.this);
        // The container and the action bar share this one input view: the container reads it, and
        // the menu click below reads its text.
        contentContainer.setSearchInputView(tmpSearchInputView);
        contentContainer.setLoadingListener(new FeedContainerLayout.LoadingListener() {
            @Override
            public void showNetErrorView() {
                SearchActivity.this.showNetErrorView();
            }

            @Override
            public void showLoadingView(String tipStr) {
                // The tip text given by the container is not passed on; the activity shows its
                // default loading view.
                SearchActivity.this.showLoadingView();
            }

            @Override
            public void showEmptyView() {
                SearchActivity.this.showEmptyView();
            }

            @Override
            public void dismissNetErrorView() {
                SearchActivity.this.dismissNetErrorView();
            }

            @Override
            public void dismissEmptyView() {
                SearchActivity.this.dismissEmptyView();
            }

            @Override
            public void dismissLoadingView() {
                SearchActivity.this.dismissLoadingView();
            }
        });
        setContentView(contentContainer);
        setContentViewFullScreen(true);

        ActionBar actionBar = getBdActionBar();
        actionBar.setLeftZoneVisible(true);
        MenuItem item = new MenuItem(this,
                1, getString(R.string.search_text_action));
        item.setTextColor(R.color.color_222222);
        item.setHighlighted(true);
        actionBar.addMenuItem(item);
        actionBar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onClick(MenuItem menuItem) {
                // Id 1 matches the single menu item added above; a click submits whatever text the
                // input holds, even empty text, to the container.
                if (menuItem.getItemId() == 1) {
                    CharSequence key = tmpSearchInputView.getText();
                    contentContainer.onSubmit(key);
                }
            }
        });
        actionBar.setBackImageViewVisible(true);
        actionBar.setBackgroundColorResId(R.color.white);
        tmpSearchInputView.setId(R.id.search_input);
        actionBar.setContentCenterView(tmpSearchInputView, null);
        actionBar.setContentCenterVisible(true);
        // The field is set only at the end of onCreate, and onBackPressed reads it, so back
        // handling relies on onCreate having completed.
        this.searchInputView = tmpSearchInputView;
        contentContainer.setContentContainerListener(this);
    }

    @Override
    protected void onRetryClicked(View viewClicked) {
        super.onRetryClicked(viewClicked);
        // After the base class handles the retry tap, the container fetches the results again.
        contentContainer.reloadResults();
    }

    @Override
    protected void onStop() {
        super.onStop();
        contentContainer.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // A back press with text in the input only clears it and keeps the page open; a back press
        // on an empty input exits the container and then closes the activity.
        if (!TextUtils.isEmpty(searchInputView.getText())) {
            searchInputView.setText("");
            return;
        }

        contentContainer.exit();
        super.onBackPressed();
    }

    private void initEmptyView() {
        EmptyView.Params param = new EmptyView.Params();
        param.setIcon(R.drawable.common_error_empty);
        param.setButtonVisibleFlag(false);
        // The icon is sized 233 by 183 dp, converted to pixels for the current screen density.
        param.setIconWidth(DisplayUtils.dip2px(this, 233f));
        param.setIconHeight(DisplayUtils.dip2px(this, 183f));
        param.setEmptyText(R.string.search_empty_view_text);
        param.setButtonText(R.string.search_empty_view_link);
        param.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view's button opens the main activity on the bookstore tab.
                MainActivity.startWithTab(SearchActivity.this, "tag_bookstore");
            }
        });
        setEmptyViewParams(param);
    }

    /**
     * Hides the network-error and empty views; the container reaches this through onContentCleared
     * when its content is cleared.
     */
    public void resetState() {
        dismissNetErrorView();
        dismissEmptyView();
    }

    @Override
    public void onContentCleared() {
        resetState();
    }

    @Override
    public Pair<String, String> getPageUTParams() {
        return new Pair<>("page_search", "page_search");
    }

    @Override
    public int[] getInputViewIds() {
        // Read by the base class's touch handling: when a view with this id is focused, a touch
        // outside it hides the soft keyboard.
        return new int[]{R.id.search_box_input};
    }
}
