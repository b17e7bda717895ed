/*
 * Finds and caches the name of the running process. It reads /proc/<pid>/cmdline first and falls
 * back to the ActivityManager list of running processes. init fills the cached name and the
 * main-process flag; until it runs, getProcessName returns null and isMainProcess returns false.
 * The main process is the one whose name equals the application package name.
 */
package com.norveza.support.global.app;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

/**
 * 获取当前进程信息的工具类
 */

public class ProcessUtils {

    private static boolean mainProcess;
    private static String processName;
    private static final int currentPid = android.os.Process.myPid();

    public static void init() {
        processName = readProcessNameFromProc();
        // The read already falls back to ActivityManager and never returns null, so this single
        // retry only covers an empty result from both sources.
        if (TextUtils.isEmpty(processName)) {
            processName = readProcessNameFromProc();
        }
        mainProcess = !TextUtils.isEmpty(processName) && processName.equals(AppContextHolder.getApplication().getPackageName());
    }

    public static boolean isMainProcess() {
        return mainProcess;
    }

    public static String getProcessName() {
        return processName;
    }

    public static boolean containsProcessName(String keyName) {
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        return processName.contains(keyName);
    }

    private static String readProcessNameFromProc() {
        String processName = null;
        BufferedReader bs = null;
        try {
            File file = new File("/proc/" + currentPid + "/cmdline");
            // readLine takes the whole file when it has no newline, and trim drops the NUL padding
            // at its ends, since NUL is below a space. An empty file makes readLine return null,
            // and the exception that follows is caught below.
            bs = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), 64);
            processName = bs.readLine().trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bs != null) {
                try {
                    bs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameFromActivityManager();
        }

        return processName == null ? "" : processName;
    }

    private static String getProcessNameFromActivityManager() {
        String processName = "";
        ActivityManager mgr = (ActivityManager) AppContextHolder.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = mgr.getRunningAppProcesses();
        if (procs != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> it = procs.iterator();
            while (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = it.next();
                // Matches on the pid captured at class load; a null list or no match leaves the
                // name as an empty string.
                if (processInfo.pid == currentPid) {
                    processName = processInfo.processName;
                    break;
                }
            }
        }

        return processName;
    }

    public static void killCurrentProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
