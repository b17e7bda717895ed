package com.norveza.multidex;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the installed APK as a zip file.
 */
public class NorvezaZipUtil {

    /**
     * Identifies the installed APK: a CRC32 over the CRCs of all its entries, so it changes when
     * any file in the APK does. -1 when the APK cannot be read.
     */
    public static long getApkIdentifier(Context context) {
        CRC32 crc = new CRC32();
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                long entryCrc = entries.nextElement().getCrc();
                for (int i = 0; i < 4; i++) {
                    crc.update((int) (entryCrc >>> (8 * i)));
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return crc.getValue();
    }
}
