package com.bravadex.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.lang.ref.SoftReference;

public class BitmapUtils {
    /**
     * Requires the "data:image/" prefix and a comma after it.
     */
    public static boolean isDataImageUrl(String raw){
        return !TextUtils.isEmpty(raw)
                && raw.startsWith("data:image/")
                && (raw.indexOf(",") > 0);
    }

    /**
     * Returns the text after the first comma, for example "AAAA" from
     * "data:image/png;base64,AAAA". Returns "" when raw is not a data image or nothing follows the
     * comma.
     */
    public static String getBase64Data(String raw) {
        String base64Url = "";
        if(isDataImageUrl(raw)){
            int index = raw.indexOf(",") + 1;
            if(index < raw.length()){
                base64Url = raw.substring(index);
            }
        }
        return base64Url;
    }

    /**
     * Returns null for empty input, invalid Base64 or undecodable bytes. OutOfMemoryError is
     * caught and logged rather than thrown. A null inPreferredConfig lets the decoder choose the
     * bitmap format.
     */
    public static Bitmap decodeBase64Bitmap(String encodeData){
        if(TextUtils.isEmpty(encodeData)){
            return null;
        }

        try {
            byte[] base64data = Base64.decode(encodeData, Base64.DEFAULT);
            int size = base64data.length;
            for (int i = 0; i < size; i++){
                if (base64data[i] < 0) {
                    base64data[i] += 256;
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = null;
            SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(base64data, 0, base64data.length,
                    options));
            return softBitmap.get();

        } catch (Exception e) {
            LogUtils.e("Util", Log.getStackTraceString(e));
        } catch (OutOfMemoryError e) {
            LogUtils.e("Util", Log.getStackTraceString(e));
        } catch (Throwable e) {
            LogUtils.e("Util", Log.getStackTraceString(e));
        }
        return null;
    }

}
