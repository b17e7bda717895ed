package com.norveza.android.ui.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StateManagerTest {

    public static class PageState extends State2 {
        int results;
        int lastResultCode;
        String lastExtra;

        @Override
        protected View createView(ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(getContext());
            view.setText(getClass().getSimpleName());
            return view;
        }

        @Override
        public void onStateResult(int requestCode, int resultCode, Intent data) {
            results++;
            lastResultCode = resultCode;
            lastExtra = data != null ? data.getStringExtra("pick") : null;
        }
    }

    public static class SecondState extends PageState {
    }

    private StateManager newManager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        StateManager manager = new StateManager(activity, () -> root, null);
        manager.resume();
        return manager;
    }

    @Test
    public void pushAndFinishSwapStatesAndTheirViews() {
        StateManager manager = newManager();
        manager.startState(PageState.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        State2 first = manager.getTopState();
        manager.startState(SecondState.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        State2 second = manager.getTopState();

        assertEquals(2, manager.getStateCount());
        assertFalse(first.isResumed());
        assertTrue(second.isResumed());
        assertSame(manager, second.getStateManager());

        second.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, manager.getTopState());
        assertTrue(first.isResumed());
        assertTrue(second.isDestroyed());
        assertNull(second.getRootView().getParent());
    }

    @Test
    public void resultOfAStateStartedForResultReachesTheStateBelow() {
        StateManager manager = newManager();
        manager.startState(PageState.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        PageState first = (PageState) manager.getTopState();
        manager.startStateForResult(SecondState.class, 7, null);
        shadowOf(Looper.getMainLooper()).idle();
        State2 second = manager.getTopState();

        second.setResult(Activity.RESULT_OK, new Intent().putExtra("pick", "b"));
        second.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, first.results);
        assertEquals(Activity.RESULT_OK, first.lastResultCode);
        assertEquals("b", first.lastExtra);
    }
}
