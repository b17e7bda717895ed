package com.uc.tinker.upgrade.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 热修复的工具方法
 */
public class Utils {
    /** 补丁需要的空间不够 */
    public static final int ERROR_PATCH_SPACE_NOT_ENOUGH = -21;
    /** 进程可用内存太小，合成补丁时容易 OOM */
    public static final int ERROR_PATCH_MEMORY_LIMIT = -22;
    private static final int MIN_MEMORY_HEAP_SIZE = 45;
    private static final String TINKER_ID_PREFIX = "tinker_id_";

    /**
     * TINKER_ID 去掉 "tinker_id_" 前缀即为 dv，如 "tinker_id_1.0.2" -> "1.0.2"；null 为 ""
     */
    public static String formatDv(String tinkerId) {
        if (tinkerId == null) {
            return "";
        }
        return tinkerId.startsWith(TINKER_ID_PREFIX) ? tinkerId.substring(TINKER_ID_PREFIX.length()) : tinkerId;
    }

    /**
     * 异常及其 cause 链的堆栈
     */
    public static String getExceptionCauseString(Throwable ex) {
        if (ex == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        ex.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }

    /**
     * @param roomSize  数据分区至少要有的空间（字节）
     * @param maxMemory 进程的内存上限（MB）
     * @return 0 可以合成补丁，否则为错误码
     */
    public static int checkForPatchRecover(long roomSize, int maxMemory) {
        File data = Environment.getDataDirectory();
        long available = new StatFs(data.getPath()).getAvailableBytes();
        if (available < roomSize) {
            return ERROR_PATCH_SPACE_NOT_ENOUGH;
        }
        if (maxMemory < MIN_MEMORY_HEAP_SIZE) {
            return ERROR_PATCH_MEMORY_LIMIT;
        }
        return 0;
    }
}
