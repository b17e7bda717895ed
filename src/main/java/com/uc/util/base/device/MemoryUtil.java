package com.uc.util.base.device;

import com.uc.util.base.io.IoUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 内存信息。
 */
public class MemoryUtil {

    /**
     * @return 总内存（KB），读自 /proc/meminfo，失败返回 0
     */
    public static long getTotalMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.safeClose(reader);
        }
        return 0;
    }
}
