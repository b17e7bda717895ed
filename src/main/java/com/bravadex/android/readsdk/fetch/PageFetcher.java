/*
 * Tracks fetch tasks for pages that wait on downloaded chapter data and, when a task reports back,
 * binds or refreshes the requested page. createFetchTask registers each task in a shared list;
 * onFetchSuccess and onFetchPartial look the page up in the read controller's page layer, pass it
 * to the secondary controller and then drop the task from the list. cancelAll empties the list and
 * marks each task cancelled, after which its callbacks do nothing.
 */
package com.bravadex.android.readsdk.fetch;

import android.util.Log;

import com.bravadex.android.readsdk.controller.Cancelable;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.page.PageLoader;
import com.bravadex.android.readsdk.page.PageViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class PageFetcher {
    private final ReadController readController;
    /**
     * Copy-on-write, so tasks can remove themselves while cancelAll works on a snapshot without a
     * ConcurrentModificationException.
     */
    private final List<Cancelable> tasks = new CopyOnWriteArrayList<>();

    public PageFetcher(ReadController readController) {
        this.readController = readController;
    }

    public PageFetcher.FetchTask createFetchTask(MarkInfo pageRequest) {
        PageFetcher.FetchTask task = new PageFetcher.FetchTask(pageRequest);
        this.tasks.add(task);
        return task;
    }

    public void cancelAll() {
        if (!this.tasks.isEmpty()) {
            // Snapshot, then clear, so the shared list is already empty when the tasks get
            // cancelled.
            List<Cancelable> list = new ArrayList<>(this.tasks);
            this.tasks.clear();
            Iterator<Cancelable> iterator = list.iterator();

            while (iterator.hasNext()) {
                Cancelable task = iterator.next();
                task.cancel();
            }
        }
    }

    private ReadController getReadController() {
        // Pages are bound on the controller returned by getSecondaryController, not on
        // readController itself.
        return this.readController.getSecondaryController();
    }

    private PageLoader getPageProvider() {
        return this.readController.getPageLayer();
    }

    public class FetchTask implements Cancelable {

        private AtomicBoolean cancelled = new AtomicBoolean(false);
        private final MarkInfo request;

        private FetchTask(MarkInfo request) {
            this.request = request;
        }

        @Override
        public void cancel() {
            this.cancelled.set(true);
        }

        public void onFetchSuccess() {
            Log.e("pre_black", "onFetchSuccess ");
            // A cancelled task returns without touching the page and without removing itself,
            // since cancelAll already cleared it from the list.
            if (!this.cancelled.get()) {
                PageLoader provider = PageFetcher.this.getPageProvider();
                if (provider != null) {
                    PageViewHolder bitmap = provider.findPage(request);
                    if (bitmap != null) {
                        PageFetcher.this.getReadController().bindMarkInfo(this.request, bitmap);
                    }
                } else {
                    // Without a page layer the request is still bound, with a null holder.
                    Log.e("pre_black", "onFetchSuccess bitmap == null ");
                    PageFetcher.this.getReadController().bindMarkInfo(this.request, null);
                }

                PageFetcher.this.tasks.remove(this);
            }
        }

        /**
         * Like onFetchSuccess, but it refreshes an already bound page instead of binding one, and
         * does nothing to the page when no layer or page is found; the task is still untracked.
         */
        public void onFetchPartial() {
            if (!this.cancelled.get()) {
                PageLoader provider = PageFetcher.this.getPageProvider();
                if (provider != null) {
                    PageViewHolder bitmap = provider.findPage(request);
                    if (bitmap != null) {
                        PageFetcher.this.getReadController().refreshPage(this.request, bitmap);
                    }
                }

                PageFetcher.this.tasks.remove(this);
            }
        }
    }
}
