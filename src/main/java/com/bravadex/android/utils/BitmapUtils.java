/*
 * Turns data-URL text into a Bitmap (isDataImageUrl checks the prefix, getBase64Data strips it,
 * decodeBase64Bitmap decodes the rest) and reshapes bitmaps by cropping into rounded rectangles,
 * scaling, rasterising drawables and saving as PNG. Bad input and memory pressure come back as
 * null or false rather than exceptions, except in drawableToBitmap, which catches nothing.
 */
package com.bravadex.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * 位图处理：圆角、裁边、缩放、转换与保存。
 */
public class BitmapUtils {
    /**
     * Given the "data:image/" prefix, a comma can never sit at index 0, so the second test only
     * checks that a comma exists at all.
     */
    public static boolean isDataImageUrl(String raw){
        return !TextUtils.isEmpty(raw)
                && raw.startsWith("data:image/")
                && (raw.indexOf(",") > 0);
    }

    public static String getBase64Data(String raw) {
        String base64Url = "";
        if(isDataImageUrl(raw)){
            // Everything after the first comma is the payload, e.g. "data:image/png;base64,AAAA"
            // gives "AAAA"; a comma as the last character leaves the result as "".
            int index = raw.indexOf(",") + 1;
            if(index < raw.length()){
                base64Url = raw.substring(index);
            }
        }
        return base64Url;
    }

    public static Bitmap decodeBase64Bitmap(String encodeData){
        if(TextUtils.isEmpty(encodeData)){
            return null;
        }

        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, and data that is
        // not a decodable image makes decodeByteArray return null; both end as a null result.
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
            // A null preferred config lets the decoder pick the pixel format that matches the
            // image.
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


    public static Bitmap toRoundedCorner(Bitmap bitmap, int radius) {
        // Uses no cropping and ARGB_8888, so the corners cut away by the rounding stay
        // transparent.
        return createRoundCornerBitmap(bitmap, radius, 0, 0, 0, 0, Bitmap.Config.ARGB_8888);
    }

    /**
     * 四边各裁去给定的像素后，画成圆角矩形。
     *
     * @return 新位图；裁剪后没有内容或失败时返回 null
     */
    public static Bitmap createRoundCornerBitmap(Bitmap src, float radius, float top, float right, float bottom,
                                                 float left, Bitmap.Config config) {
        if (src == null) {
            return null;
        }
        // The output size is the source size minus the crop on each side, e.g. a 100x80 source
        // with left=right=10 and top=bottom=5 gives 80x70.
        int width = Math.round(src.getWidth() - left - right);
        int height = Math.round(src.getHeight() - top - bottom);
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap out = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLAMP repeats the edge pixels if the rounded rectangle ever reaches past the source
            // bounds.
            BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Shifting the shader by (-left, -top) maps source pixel (left, top) onto the output's
            // origin, which is how the crop is applied without copying pixels.
            matrix.setTranslate(-left, -top);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            // Only pixels inside the rounded rectangle are painted, so each corner outside the
            // radius keeps the blank value of the new bitmap.
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            return out;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            // The true flag asks for filtered scaling, which smooths the result at some extra
            // cost.
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The drawable's own bitmap is returned as is, so the caller shares it with the drawable
        // rather than getting a new one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each side is forced to at least 1
        // pixel to keep createBitmap from rejecting it.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing needs bounds, so this overwrites whatever bounds the drawable had before;
        // callers that reuse the drawable see the new size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 以 PNG 保存到文件。
     */
    public static boolean saveBitmap(Bitmap bitmap, File target) {
        // FileUtils2.saveBitmap's result is read as success only when it is positive.
        return FileUtils2.saveBitmap(bitmap, target, Bitmap.CompressFormat.PNG) > 0;
    }
}
