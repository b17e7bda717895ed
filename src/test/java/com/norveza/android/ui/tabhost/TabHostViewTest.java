package com.norveza.android.ui.tabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.app.SystemBarAwareState;
import com.norveza.android.ui.state.State2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen's bottom tabs: each tab's page is created when first shown, switching shows the
 * new page and hides and pauses the old one, and the host hears which tab replaced which.
 */
@RunWith(RobolectricTestRunner.class)
public class TabHostViewTest {

    static class PageState extends State2 {
        private final String name;

        PageState(String name) {
            this.name = name;
        }

        @Override
        protected View createView(ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(getContext());
            view.setText(name);
            return view;
        }
    }

    static class TwoTabHost extends TabHostView {
        final List<String> changes = new ArrayList<>();

        TwoTabHost(Context context) {
            super(context);
        }

        @Override
        protected List<TabInfo2> getTabInfos() {
            return Arrays.asList(new TabInfo2().setTag("tag_bookshelf").setText("书架"),
                    new TabInfo2().setTag("tag_bookstore").setText("书城"));
        }

        @Override
        protected String getDefaultTagName() {
            return "tag_bookshelf";
        }

        @Override
        protected State2 createTabState(TabInfo2 tabInfo) {
            return new PageState(tabInfo.getText() + "页");
        }

        @Override
        protected void setPreloadTab(TabInfo2 tabInfo) {
        }

        @Override
        protected void onTabChanged(TabInfo2 oldTabInfo, TabInfo2 newTabInfo) {
            changes.add(oldTabInfo.getTag() + ">" + newTabInfo.getTag());
        }
    }

    @Test
    public void switchingTabsShowsEachPageAndPausesTheOther() {
        // The Application installs the skin library before any screen shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwoTabHost host = new TwoTabHost(activity);
        host.setActivityContext(new SystemBarAwareState(activity));
        activity.setContentView(host);
        host.onResume();
        ShadowLooper.idleMainLooper();

        State2 shelf = host.getTabInfo2("tag_bookshelf").getTabState();
        State2 store = host.getTabInfo2("tag_bookstore").getTabState();
        assertEquals("书架页", ((TextView) shelf.getRootView()).getText().toString());
        assertTrue(shelf.isResumed());
        assertEquals(null, store.getRootView());

        host.switchToTab2("tag_bookstore");
        assertEquals("书城页", ((TextView) store.getRootView()).getText().toString());
        assertEquals(View.VISIBLE, store.getRootView().getVisibility());
        assertTrue(store.isResumed());
        assertEquals(View.GONE, shelf.getRootView().getVisibility());
        assertFalse(shelf.isResumed());

        host.switchToTab2("tag_bookshelf");
        assertEquals(View.VISIBLE, shelf.getRootView().getVisibility());
        assertTrue(shelf.isResumed());
        assertFalse(store.isResumed());
        assertEquals(Arrays.asList("tag_bookshelf>tag_bookstore", "tag_bookstore>tag_bookshelf"), host.changes);
    }
}
