/*
 * Fans every UcDownloadTask callback event out to a list of registered callbacks, in the order
 * they were added. The list is filled from the constructor argument and then through
 * addDownloadTaskCallback, and null callbacks are dropped on entry. DownloadFacade subclasses it
 * anonymously and calls super, so the listeners run before its own success handling. Only
 * onInterceptDownloadWorkerRetry returns a value, the OR of every listener's answer.
 */
package com.elravo.adn.huichuan.download;

import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.impl.DownloadWorker;
import com.uc.browser.download.downloader.impl.UcDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleDownloadTaskCallback implements UcDownloadTask.IDownloadTaskCallback {

    /**
     * Registered listeners in the order they were added; nothing removes from this list. Adding
     * one while an event is being dispatched would make the for-each loop throw
     * ConcurrentModificationException.
     */
    private ArrayList<UcDownloadTask.IDownloadTaskCallback> callbacks;

    /**
     * A null argument gives an empty list, so events are dropped until a callback is added.
     */
    public SimpleDownloadTaskCallback(UcDownloadTask.IDownloadTaskCallback callback) {
        callbacks = new ArrayList<>();
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public SimpleDownloadTaskCallback() {
        this(null);
    }

    public void addDownloadTaskCallback(UcDownloadTask.IDownloadTaskCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    @Override
    public void onTargetFileExist(CreateTaskInfo info) {
        // The size check and the per-item null check only skip work. Every event method below
        // repeats this same loop with its own arguments.
        if (callbacks.size() > 0) {
            for (UcDownloadTask.IDownloadTaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onTargetFileExist(info);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskStarted(UcDownloadTask task) {
        if (callbacks.size() > 0) {
            for (UcDownloadTask.IDownloadTaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onDownloadTaskStarted(task);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskResponse(UcDownloadTask task, boolean firstResp, int respCode, HashMap<String, String> header) {
        if (callbacks.size() > 0) {
            for (UcDownloadTask.IDownloadTaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onDownloadTaskResponse(task, firstResp, respCode, header);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskSuccess(UcDownloadTask task) {
        // A subclass that overrides this and calls super first has all listeners run before its
        // own code.
        if (callbacks.size() > 0) {
            for (UcDownloadTask.IDownloadTaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onDownloadTaskSuccess(task);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskFailed(UcDownloadTask task) {
        if (callbacks.size() > 0) {
            for (UcDownloadTask.IDownloadTaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onDownloadTaskFailed(task);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskSpeedChanged(UcDownloadTask task, int speed) {
        if (callbacks.size() > 0) {
            for (UcDownloadTask.IDownloadTaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onDownloadTaskSpeedChanged(task, speed);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskRetry(UcDownloadTask task, int retryCount) {
        if (callbacks.size() > 0) {
            for (UcDownloadTask.IDownloadTaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onDownloadTaskRetry(task, retryCount);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskPause(UcDownloadTask task) {
        if (callbacks.size() > 0) {
            for (UcDownloadTask.IDownloadTaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onDownloadTaskPause(task);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskRedirect(UcDownloadTask task, String redirectUrl) {
        if (callbacks.size() > 0) {
            for (UcDownloadTask.IDownloadTaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onDownloadTaskRedirect(task, redirectUrl);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskResume(UcDownloadTask task) {
        if (callbacks.size() > 0) {
            for (UcDownloadTask.IDownloadTaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onDownloadTaskResume(task);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskUpdateSegmentType(UcDownloadTask task, int segmentType) {
        if (callbacks.size() > 0) {
            for (UcDownloadTask.IDownloadTaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onDownloadTaskUpdateSegmentType(task, segmentType);
                }
            }
        }
    }

    @Override
    public boolean onInterceptDownloadWorkerRetry(UcDownloadTask ucDownloadTask, DownloadWorker downloadWorker, int errorCode) {
        // Starts false, so with no listeners the retry is not intercepted.
        boolean intercepted = false;
        if (callbacks.size() > 0) {
            for (UcDownloadTask.IDownloadTaskCallback callback : callbacks) {
                if (callback != null) {
                    // The non-short-circuit |= calls every listener even after one returns true.
                    // For answers false, true, false, all three are called and the result is true.
                    intercepted |= callback.onInterceptDownloadWorkerRetry(ucDownloadTask, downloadWorker, errorCode);
                }
            }
        }
        return intercepted;
    }
}
