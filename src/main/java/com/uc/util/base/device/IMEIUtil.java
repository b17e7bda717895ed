/*
 * Supplies a device identifier once per process, preferring a value stored encoded in the app data
 * directory over reading it from the device again. getIMEI decides by whether that file exists:
 * when it is missing or decodes to empty, it reads the identifier through DeviceUtil and posts
 * encodeIMEIToFile through ThreadManager, so a later process start can read the file.
 * decodeIMEIfromFile and encodeIMEIToFile use a matching M8EncryptionHandler decode and encode and
 * the same path built from dataDir, a fixed subfolder and FILE_IMEI.
 */
package com.uc.util.base.device;

import android.text.TextUtils;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.config.UtilsContext;
import com.uc.util.base.endecode.M8EncryptionHandler;
import com.uc.util.base.file.FileUtils;
import com.uc.util.base.io.IoUtils;
import com.uc.util.base.string.StringUtils;
import com.uc.util.base.thread.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class IMEIUtil {

    /**
     * Name of the stored identifier file inside the user-data folder.
     */
    public static final String FILE_IMEI = "8B277D535A8C846BDDD370A589B9D93C3B2B6247";

    private static final String TAG = "IMEIUtil";
    private static final boolean DEBUG = false;


    /**
     * Cache flag and value; the value starts empty and is fixed once the flag is set.
     */
    private static boolean sHasInitIMEI;
    private static String sIMEI = "";


    static String getIMEI() {
        UtilsContext.checkIfContextInitialized();
        
        // Without a context the empty initial value is returned and the flag stays false, so a
        // later call tries again.
        if (sHasInitIMEI || UtilsContext.getAppContext() == null) {
            return sIMEI;
        }

        boolean saveNewImei = false;
        if (isNewInstall()) {
            sIMEI = DeviceUtil.getImeiDirectly();
            saveNewImei = true;
        } else {
            sIMEI = decodeIMEIfromFile();
            if (TextUtils.isEmpty(sIMEI)) {
                sIMEI = DeviceUtil.getImeiDirectly();
                saveNewImei = true;
            }
        }

        // If both sources give nothing, the literal text "null" is cached and nothing is written.
        if (TextUtils.isEmpty(sIMEI)) {
            sIMEI = "null";
        } else {
            if (saveNewImei) {
                // The write runs after getIMEI returns and reads sIMEI when it runs.
                ThreadManager.post(0, new Runnable() {
                    @Override
                    public void run() {
                        encodeIMEIToFile(sIMEI);
                    }
                });
               
            }
        }

        sHasInitIMEI = true;
        return sIMEI;
    }


    public static String decodeIMEIfromFile() {
        String imei = null;

        final String fileName = new StringBuilder()
                .append(UtilsContext.getAppContext().getApplicationInfo().dataDir)
                .append("/UCMobile/userdata/")
                .append(FILE_IMEI)
                .toString();
        
        // A missing file is reported silently and yields null; an opened stream is always closed
        // in finally.
        FileInputStream fis = null;
        try {
        	fis = new FileInputStream(fileName);
            imei = M8EncryptionHandler.m8DecodeStrFromFile(fis);
        } catch (FileNotFoundException e) {
            ExceptionHandler.processSilentException(e);
        } finally {
        	if(fis != null) {
        		IoUtils.safeClose(fis);
        	}
        }

        return imei;
    }

    public static void encodeIMEIToFile(String imei) {
    	// Empty input writes nothing, so an existing file is kept.
    	if(StringUtils.isEmpty(imei)) {
    		return;
    	}
    	
        // Encodes the bytes with the local key and writes the whole array under FILE_IMEI.
        byte[] data = M8EncryptionHandler.m8Encode(imei.getBytes(), M8EncryptionHandler.LOCAL_M8_KEY);

        final String dir = UtilsContext.getAppContext().getApplicationInfo().dataDir + "/UCMobile/userdata/";
        FileUtils.writeBytes(dir, FILE_IMEI, data, 0, data.length);
    }

    
    /**
     * A missing file counts as a new install; an exception during the check gives false, so
     * getIMEI tries to decode the file.
     */
    private static boolean isNewInstall() {
        final String fileName = new StringBuilder()
                .append(UtilsContext.getAppContext().getApplicationInfo().dataDir)
                .append("/UCMobile/userdata/")
                .append(FILE_IMEI)
                .toString();

        try {
            return !new File(fileName).exists();
        } catch (Exception e) {
            ExceptionHandler.processSilentException(e);
            return false;
        }
    }

}
