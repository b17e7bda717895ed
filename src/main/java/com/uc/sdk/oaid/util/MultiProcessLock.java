/*
 * Serialises use of the OAID file across threads through the class monitor and across processes
 * through a FileLock on a lock file. lockOAIDFile waits while this process already holds mLock,
 * opens the file and channel on first use, then blocks in FileChannel.lock. releaseOAIDFile frees
 * the lock, wakes the waiters and closes the channel. A release must follow each lock, or later
 * lockers in this process wait forever.
 */
package com.uc.sdk.oaid.util;

import com.uc.sdk.oaid.store.OAIDFileStore;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class MultiProcessLock {
    private static File mLockFile;
    private static FileChannel fChannel;
    private static FileLock mLock;

    public synchronized static void lockOAIDFile() {
        Logger.d("lockOAIDFile");
        boolean interrupted = false;
        while (mLock != null) {
            try {
                // wait gives up the class monitor, so releaseOAIDFile, which is also synchronized
                // on the class, can run and notify.
                MultiProcessLock.class.wait();
            }
            catch (InterruptedException e) {
                // Returning unlocked would let this caller's release free the holder's lock.
                interrupted = true;
            }
        }
        if (mLockFile == null) {
            mLockFile = new File(OAIDFileStore.getFileLockPath());
        }
        if (!mLockFile.exists()) {
            try {
                mLockFile.createNewFile();
            }
            catch (Exception e) {
                Logger.w(e);
                // Returning here leaves mLock null, so the caller continues without holding a
                // lock.
                return;
            }
        }

        if (fChannel == null) {
            try {
                fChannel = new RandomAccessFile(mLockFile, "rw").getChannel();
            }
            catch (Exception e) {
                Logger.w(e);
                return;
            }
        }

        try {
            // Blocks until no other process holds the file. Within one process the wait loop keeps
            // threads apart, because an overlapping lock in the same JVM throws.
            mLock = fChannel.lock();
        }
        catch (Throwable e) {
            Logger.w(e);
        }
        if (interrupted) {
            // Restored only now: FileChannel.lock fails on an interrupted thread.
            Thread.currentThread().interrupt();
        }
    }

    public synchronized static void releaseOAIDFile() {
        Logger.d("releaseOAIDFile");
        if (mLock != null) {
            try {
                mLock.release();
            }
            catch (Exception e) {
                Logger.w(e);
            }
            finally {
                mLock = null;
                // Every waiter wakes, but each re-checks mLock, so only one at a time proceeds.
                MultiProcessLock.class.notifyAll();
            }
        }

        if (fChannel != null) {
            try {
                fChannel.close();
            }
            catch (Exception e) {
                Logger.w(e);
            }
            finally {
                // Cleared so that the next lockOAIDFile reopens the channel.
                fChannel = null;
            }
        }
    }
}
