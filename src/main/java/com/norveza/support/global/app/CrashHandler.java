/*
 * Installs itself as the default uncaught-exception handler and keeps the one it replaced. A crash
 * is unwrapped and offered to the handleCrash hook. If the hook returns false, the crash goes to
 * the saved handler. The crashing thread then sleeps five seconds.
 */
package com.norveza.support.global.app;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler previousHandler;

    public void register() {
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The check stops a second register call from saving this object as its own previous
        // handler.
        if (uncaughtExceptionHandler != this) {
            previousHandler = uncaughtExceptionHandler;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex = unwrapThrowable(ex);
        boolean handled = handleCrash(thread, ex);
        if (!handled && previousHandler != null && previousHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            previousHandler.uncaughtException(thread, ex);
        }
        // 等待 5000 ms
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected boolean handleCrash(Thread thread, Throwable ex) {
        return false;
    }

    protected Throwable unwrapThrowable(Throwable throwable) {
        return throwable;
    }
}
