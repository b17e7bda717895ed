/*
 * Reports IPC proxy objects back to the binder or Uri they came from once the garbage collector
 * has collected them. register wraps each object in a phantom reference on one shared queue and
 * stores its tag and owner under that reference. It then posts a drain onto the dispatcher's
 * background handler thread. The drain groups every collected tag by owner and makes one recycle
 * call per owner, so each report waits for a later registration.
 */
package com.taobao.aranger.cache;

import android.net.Uri;
import android.os.IBinder;

import com.taobao.aranger.log.ARangerLogger;
import com.taobao.aranger.core.ipc.IpcClientFactory;
import com.taobao.aranger.exception.IPCException;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientRecycler {


    private static final String TAG =
        ClientRecycler.class.getSimpleName();

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ClientRecycler instance = null;

    /**
     * Keeping each reference as a key also keeps the reference object reachable, which it must be
     * for the collector to enqueue it.
     */
    private final ConcurrentHashMap<PhantomReference<Object>, String> refMap =
        new ConcurrentHashMap<>();

    /**
     * Owner is expected to be an IBinder or a Uri; a drained entry with any other owner is grouped
     * but never reported.
     */
    private final ConcurrentHashMap<PhantomReference<Object>, Object> binderMap =
        new ConcurrentHashMap<>();

    /**
     * The collector adds a reference here once its object is only phantom reachable.
     */
    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();

    public static ClientRecycler getInstance() {
        if (instance == null) {
            synchronized (ClientRecycler.class) {
                if (instance == null) {
                    instance = new ClientRecycler();
                }
            }
        }
        return instance;
    }

    private ClientRecycler() {

    }

    /**
     * Drains every reference enqueued so far, not only the one just registered, and sends their
     * tags to the binder each was registered for, one batch per binder.
     */
    private void recycle(Object binder) {
        PhantomReference<Object> reference;
        HashMap<Object, ArrayList<String>> lists = new HashMap<>();
        // Drains run under the queue lock, so two drains never interleave their polling.
        synchronized (queue) {
            while (true) {
                reference = (PhantomReference<Object>) queue.poll();
                if (reference == null) {
                    break;
                }
                String tag = refMap.remove(reference);
                Object owner = binderMap.remove(reference);
                // A reference lacking either map entry contributes nothing.
                if (tag != null && owner != null) {
                    // Example: r1 (tag "a", binder B), r2 ("b", B) and r3 ("c", Uri U) build
                    // {B:[a,b], U:[c]}, giving two recycle calls.
                    ArrayList<String> ownerList = lists.get(owner);
                    if (ownerList == null) {
                        ownerList = new ArrayList<>();
                        lists.put(owner, ownerList);
                    }
                    ownerList.add(tag);
                }
            }
        }
        for (Map.Entry<Object, ArrayList<String>> entry : lists.entrySet()) {
            ArrayList<String> list = entry.getValue();
            Object owner = entry.getKey();
            // An IPCException for one owner is logged and the remaining owners are still
            // processed.
            try {
                if (owner instanceof IBinder) {
                    IpcClientFactory.getBinderClient((IBinder) owner).recycleBinderClient(list);
                } else if (owner instanceof Uri) {
                    IpcClientFactory.getUriClient((Uri) owner).recycleUriClient(list);
                }
            } catch (IPCException e) {
                ARangerLogger.error(TAG, "[recycle][recycleClient]", e);
            }
        }
    }

    public void register(final Object binder, Object ipcObject,
                         String tag) {
        final PhantomReference<Object> objectReference =
            new PhantomReference<>(ipcObject, queue);
        // Entries are stored before the drain is posted so any drain can find them.
        binderMap.put(objectReference, binder);
        refMap.put(objectReference, tag);
        // False selects the background handler thread rather than the main thread.
        ThreadDispatcher.post(false, new Runnable() {
            @Override
            public void run() {
                recycle(binder);
            }
        });
    }

}
