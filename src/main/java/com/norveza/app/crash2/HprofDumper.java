/*
 * Writes the crash log and a heap dump into the hprof files directory. Earlier excption.txt and
 * oom.hprof files are deleted first, so only the newest pair remains. The text file holds the date
 * in the default locale's date format, followed by the log, and is written before the heap dump.
 * Any failure is logged with its message and swallowed.
 */
package com.norveza.app.crash2;

import android.os.Debug;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileUtils2;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.storage.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * OOM 转储.
 */
public class HprofDumper {

    public static void saveHprofDump(String crashLog) {
        try {
            String tag = "hprof";
            String hprofDir = StoragePaths.getFilesPathCompat(tag);
            File f = new File(hprofDir, "excption.txt");
            File hprofFile = new File(hprofDir, "oom.hprof");
            if (f.exists()) {
                f.delete();
            }
            if (hprofFile.exists()) {
                hprofFile.delete();
            }
            String dstr = SimpleDateFormat.getDateInstance().format(new Date());
            FileUtils2.writeString(f, dstr + " " + crashLog);
            Debug.dumpHprofData(hprofFile.getAbsolutePath());
        } catch (Throwable throwable) {
            AppLog.error(CommonUtils.addSqPrefix("HprofWriter"), throwable.getMessage());
        }
    }

}
