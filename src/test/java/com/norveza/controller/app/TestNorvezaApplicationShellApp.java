package com.norveza.controller.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.NorvezaServer;

/**
 * The host of every Robolectric test and of the start command. Robolectric creates the class named
 * "Test" + the manifest's Application class, in its package, in that class's place; this one only
 * does what the device does before an app runs, then runs the real Application: the package is
 * installed with a signing certificate, as any installed app has one (not one made to match the
 * Application's signature check, which runs as written; its kill is recorded by the host), and the
 * app's server stand-in listens on this machine, its address published before the app's config
 * reads it. The shared storage is mounted and reports this machine's real sizes, as a device's does.
 * A service connection the app unbinds itself hears no onServiceDisconnected, as on a device.
 * The app's own System.exit ends its process on a device; here it is printed and refused, as Robolectric
 * records Process.killProcess, so that the JVM running the tests goes on. Each test ends, as the app's
 * process would, only once the app's start-up work on its scheduler's worker has run (onTerminate).
 */
public class TestNorvezaApplicationShellApp extends NorvezaApplicationShellApp {

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement caller : new Throwable().getStackTrace()) {
                    String name = caller.getClassName();
                    if (!name.startsWith(TestNorvezaApplicationShellApp.class.getName())
                            && (name.startsWith("com.norveza.") || name.startsWith("com.bravadex."))) {
                        System.out.println("the app's process ends: System.exit(" + status + ") from " + caller);
                        throw new SecurityException("the app's process ends");
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName()).signatures =
                new Signature[] {new Signature(base.getPackageName().getBytes())};
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        long block = 4096;
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / block),
                (int) (storage.getFreeSpace() / block), (int) (storage.getUsableSpace() / block));
        try {
            NorvezaServer.startShared();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.attachBaseContext(base);
    }

    /**
     * Robolectric ends each test with onTerminate, then uninstalls the package. The Application's start
     * posts its signature check (and its push registration) to the scheduler's worker thread, which this
     * JVM's later tests share: waits until the worker has run what it holds, so that the check runs in
     * its own test, against this installed package, and not in a later one, where the package it reads
     * is gone and its System.exit, refused, would end the worker for every test after it.
     */
    @Override
    public void onTerminate() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Looper looper = thread instanceof HandlerThread && "GlobalTaskScheduler-Work".equals(thread.getName())
                    ? ((HandlerThread) thread).getLooper() : null;
            if (looper != null) {
                CountDownLatch done = new CountDownLatch(1);
                try {
                    if (new Handler(looper).post(done::countDown)
                            && !done.await(30, TimeUnit.SECONDS)) {
                        System.out.println("the scheduler's worker is still busy after 30 s");
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        super.onTerminate();
    }
}
