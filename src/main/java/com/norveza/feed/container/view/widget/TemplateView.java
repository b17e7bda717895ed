/*
 * Base for feed template views that bind a FeedModule and report two kinds of exposure. Module
 * exposure is reported once per module, after the host signals exposure and the view stays more
 * than half visible for 500 ms. Item exposure, when enabled, scans the children of a container
 * supplied by the subclass after visibility has held for the same delay. Two ExposeTask runnables
 * hold the debounce state, and every visibility check reuses one shared static Rect.
 */
package com.norveza.feed.container.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norveza.android.ui.adapter.Bindable;
import com.norveza.android.ui.adapter.ExposureListener;
import com.norveza.android.ui.adapter.ItemLifecycle;
import com.norveza.android.ui.adapter.Recyclable;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.track.FeedTrackReporter;

/**
 * 模版view基类
 */

public abstract class TemplateView<DATA> extends LinearLayout implements Bindable, ExposureListener,
        Recyclable, ItemLifecycle {

    /**
     * Shared by all instances to avoid allocation; each isViewVisible call overwrites it.
     */
    private static final Rect VISIBLE_RECT = new Rect();

    protected int position;

    private boolean visible;
    private boolean inExposure;

    protected FeedModule<DATA> module;

    private final ExposeTask exposeTask = new ExposeTask(this);
    private final ExposeItemTask exposeItemTask = new ExposeItemTask(this);
    private boolean exposeItemEnabled = false;

    public TemplateView(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bind(Object data, int position) {
        bindModule((FeedModule<DATA>) data, position);
    }

    public void bindModule(FeedModule<DATA> module, int position) {
        // Compared by reference: rebinding the same module skips bindData but still
        // rechecks exposure.
        boolean changed = this.module != module;
        this.module = module;
        this.position = position;
        if (changed) {
            bindData(module, position);
        }
        // Binding can happen while the view is already exposed, so exposure is checked here
        // without waiting for a new callback.
        exposeTemplateIfVisible();
        if (visible && exposeItemEnabled) {
            // The delay gives item views time to lay out before their visibility is measured.
            postDelayed(this::exposeVisibleItems, 500L);
        }
    }

    @Override
    public void onRecycled() {

    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached() {

    }

    public void setExposeItemEnabled(boolean enabled) {
        exposeItemEnabled = enabled;
    }

    @Override
    public void onVisibilityChanged(boolean visible, int position) {
        this.visible = visible;
        if (exposeItemEnabled) {
            // Losing visibility within 500 ms of gaining it cancels the pending item scan.
            exposeItemTask.schedule(visible);
        }
    }

    @Override
    public void onExposureChanged(boolean inExposure, int position) {
        this.inExposure = inExposure;
        // Once the module is marked exposed, further exposure changes schedule nothing.
        if (module != null && !module.hasExposed()) {
            exposeTask.schedule(inExposure);
        }
    }

    public void onTemplateExposed(int position) {
        if (module==null){
            return;
        }
        FeedTrackReporter.trackModuleExpose(module.getChannel(), module.getPageKey(),
                module.getModuleId(), module.getModuleName());
        String dataInfo = module.toString();
        // The log shows the last 8 characters of the module's toString.
        Log.e("TemplateView","onExposed, position: " + position
                + ", template: " + this.getClass().getSimpleName()
                + ", data hash: " + dataInfo.substring(dataInfo.length() - 8));
    }

    public void exposeItem(int position) {

    }

    protected abstract void bindData(FeedModule<DATA> module, int position);

    protected void exposeTemplateIfVisible() {
        // Needs host exposure, a bound module not yet exposed, and more than half of this view
        // visible. The module is marked before reporting, so the report fires once.
        if (inExposure && module != null && !module.hasExposed() && isViewVisible(this)) {
            module.setHasExposed(true);
            onTemplateExposed(this.position);
        }
    }

    protected void exposeVisibleItems() {
        if (!visible) {
            return;
        }
        ViewGroup itemViewGroup = getItemViewContainer();
        if (itemViewGroup == null) {
            return;
        }
        int count = itemViewGroup.getChildCount();
        // The child index is passed as the item position, so the container must hold items in data
        // order.
        for (int i = 0; i < count; i++) {
            View itemView = itemViewGroup.getChildAt(i);
            if (itemView != null && isViewVisible(itemView)) {
                exposeItem(i);
            }
        }
    }

    protected ViewGroup getItemViewContainer() {
        return null;
    }

    public static boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }
        boolean visible = false;
        VISIBLE_RECT.setEmpty();
        // Integer halving: a measured height of 301 gives 150, so at least 151 visible pixels are
        // needed. getGlobalVisibleRect returning false means not visible.
        boolean visibleHeightBeyondHalf = view.getGlobalVisibleRect(VISIBLE_RECT) &&
                VISIBLE_RECT.height() > view.getMeasuredHeight() / 2;
        if (visibleHeightBeyondHalf) {
            visible = true;
        }
        return visible;
    }

    private static class ExposeItemTask extends ExposeTask {

        public ExposeItemTask(TemplateView template) {
            super(template);
        }

        @Override
        public void run() {
            // Scans items instead of the module, then clears the scheduled flag so the next
            // visibility change can schedule again.
            template.exposeVisibleItems();
            reset();
        }
    }

    private static class ExposeTask implements Runnable {

        private static final int DELAY = 500;
        protected final TemplateView template;

        private boolean scheduled = false;
        private long startTime;

        public ExposeTask(TemplateView template) {
            this.template = template;
        }

        @Override
        public void run() {
            template.exposeTemplateIfVisible();
            reset();
        }

        /**
         * Example: exposure at 0 ms posts a run for 500 ms later. A false at 300 ms cancels it, a
         * false at 600 ms finds it already run, and repeated trues while it is pending post
         * nothing new.
         */
        public void schedule(boolean exposed) {
            if (exposed) {
                if (!scheduled) {
                    startTime = System.currentTimeMillis();
                    template.postDelayed(this, DELAY);
                    scheduled = true;
                }
            } else {
                if (scheduled && System.currentTimeMillis() - startTime < DELAY) {
                    template.removeCallbacks(this);
                    scheduled = false;
                }
            }
        }

        protected void reset() {
            scheduled = false;
        }
    }
}
