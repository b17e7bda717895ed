/*
 * Keeps one process-wide list of open reader activities with their book ids, most recent first.
 * The list is capped, so pushing a fourth entry finishes the oldest reader. Entries leave only
 * through that trimming or through removeActivity, which drops the reference without finishing the
 * activity.
 */
package com.norveza.reader;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;

public class ReaderActivityStack {
    private final LinkedList<StackEntry> stack = new LinkedList<>();

    private ReaderActivityStack() {
    }

    public static ReaderActivityStack getInstance() {
        return InstanceHolder.instance;
    }

    public void push(String bookId, NorvezaReaderActivity readerActivity) {
        // push adds at the head, so the tail always holds the oldest entry.
        stack.push(new StackEntry(bookId, readerActivity));
        trimToSize();
    }

    private void trimToSize() {
        // Each push adds one entry and removes at most one, which keeps the list at three entries
        // or fewer.
        if (stack.size() < 4) {
            return;
        }
        StackEntry entry = stack.pollLast();
        // The oldest entry is dropped even when its activity is null or already finishing; finish
        // is called only when the activity is still running.
        if (entry == null || entry.activity == null) {
            return;
        }
        if (!entry.activity.isFinishing()) {
            entry.activity.finish();
        }
    }

    /**
     * 这里仅移除实例引用，不强制 finish()
     */
    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Iterator<StackEntry> iterator = stack.iterator();
        while (iterator.hasNext()) {
            StackEntry entry = iterator.next();
            if (entry == null || entry.activity == null) {
                continue;
            }
            // Entries are compared by identity, and every matching entry is removed, not just the
            // first.
            if (entry.activity == activity) {
                iterator.remove();
            }
        }
    }

    public static class StackEntry {
        public String bookId;
        public NorvezaReaderActivity activity;

        public StackEntry(String bookId, NorvezaReaderActivity activity) {
            this.bookId = bookId;
            this.activity = activity;
        }
    }

    /**
     * Holder idiom: the single instance is created when getInstance first loads this class.
     */
    private static class InstanceHolder {
        private static final ReaderActivityStack instance = new ReaderActivityStack();
    }

}
