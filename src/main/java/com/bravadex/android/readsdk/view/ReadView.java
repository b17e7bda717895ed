/*
 * A contract between the reader and a view that shows pages. It covers binding to a reader,
 * controller and extensions, lifecycle hooks, content updates and redraws, page visibility
 * callbacks, and page turning with auto-turn control. Display parameters arrive through
 * ParamsUpdatable. OpenGlReadView implements it and leaves the turning and page callbacks empty.
 */
package com.bravadex.android.readsdk.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.anim.AutoTurnAnimation;
import com.bravadex.android.readsdk.extension.animation.PageAnimation;
import com.bravadex.android.readsdk.extension.highlight.Drawer;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;
import com.bravadex.android.readsdk.view.resize.ResizeHandler;

import java.util.List;

public interface ReadView extends ParamsUpdatable {
    void invalidateView();

    void setReaderListener(MarkInfo markInfo);

    /**
     * In OpenGlReadView this must be called before content or size calls take effect, and the
     * drawers are ignored.
     */
    void bindReader(Reader reader, ReadController config, List<Extension> extensions,
                    List<Drawer> drawers);

    void setTurnType(int type);

    void setResizeScreenHandler(ResizeHandler handler);

    int getTurnType();

    void exitAutoTurn();

    void onPageShown(AbstractPageView pageView);

    void onPageHidden(AbstractPageView pageView);

    void onPageUpdated(AbstractPageView pageView);

    /**
     * Matches View.getContext, so a View subclass satisfies it without extra code.
     */
    Context getContext();

    EmptyGestureListener getReaderClickStrategy();

    boolean isAutoTurn();

    boolean isCreated();

    boolean isPageTurning();

    ViewGroup getReaderView();

    ViewGroup getRootView();

    void onDestroy();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void pauseAutoTurn();

    AutoTurnAnimation startAutoTurn();

    void resumeAutoTurn();

    void setAutoTurnSpeed(float speed);

    void setAutoTurnCallback(PageAnimation animationDelegate);

    int turnNextPage(MotionEvent e);

    int turnPrevPage(MotionEvent e);

    /**
     * OpenGlReadView runs the task on its GL thread and then refreshes the page textures; a null
     * task only triggers the refresh.
     */
    void updateContent(Runnable contentUpdateTask);
}
