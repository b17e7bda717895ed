package com.uc.util.base.device;

import android.os.Build;

import com.uc.util.base.io.IoUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU 信息，读自 /proc/cpuinfo 与 Build。
 */
public class CpuUtil {

    public static String getCpuArch() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * @return cpuinfo 中 Features 一行的值（含 vfp、neon 等）
     */
    public static String getCpuInfoVfp() {
        return readCpuInfo("Features");
    }

    /**
     * @return cpuinfo 中 CPU architecture 一行的值
     */
    public static String getCpuInfoArchit() {
        return readCpuInfo("CPU architecture");
    }

    private static String readCpuInfo(String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.safeClose(reader);
        }
        return "";
    }
}
