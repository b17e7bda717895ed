/*
 * Turns an image download into the requested result type. handleResponse picks a branch by
 * responseType: InputStream returns the raw stream, the type BytesCallback reports returns the
 * body bytes, Bitmap and Drawable decode the bytes, and any other type returns only the bytes as
 * origin data. Decoding first reads just the image bounds, then picks a power-of-two sample size
 * so neither decoded side exceeds the largest texture size the device's EGL configs report, never
 * less than 2048, and decodes in RGB_565. That maximum is queried once and cached in a static
 * field shared by every instance.
 */
package com.norveza.controller.network.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.data.NetworkResponse;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.typedcallback.BytesCallback;
import com.norveza.controller.network.utils.NetLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ImageResponseHandler<T> extends JsonResponseHandler<T> {
    public ImageResponseHandler(Type responseType, boolean keepOrigin) {
        super(responseType, keepOrigin);
    }

    /**
     * 创建图片的时候自动缩放的最大尺寸，首次查询后缓存
     */
    private static int maxTextureSize = -1;

    @Override
    public HttpResult<T> handleResponse(NetworkResponse response) {
        if (response == null) {
            // 请求重试过，认为是超时
            return timeoutResult();
        }
        requestUrl = response.getUrl();
        // This check runs before getByteArray, so a stream request returns before any body bytes
        // are read here.
        if(responseType==InputStream.class){
            return readStream(response);
        }
        byte[] imageData = response.getByteArray();
        if (imageData == null || imageData.length == 0) {
            NetLog.debug("ResponseImageHandler","request: ["+ requestUrl +"]  parse data error : result byte is null or empty!!!");
            return emptyResult();
        }
        // The comparison goes through toString, so a responseType whose string form equals
        // BytesCallback's type matches even when the Type objects differ.
        if(isSameValue(responseType,BytesCallback.getResponseType())){
            //使用字节流数据返回
            HttpResult<T>result = new HttpResult<T>();
            // The cast is unchecked, and no code is set on this result, unlike the Bitmap and
            // Drawable branches which set 200.
            result.setData((T)imageData);
            return result;
        }
        HttpResult<Bitmap> imageResult = decodeBitmap(imageData);
        HttpResult< T> result = null;
        if(Bitmap.class.equals(responseType)){
            //Bitmap类型
            try{
                // Reuses decodeBitmap's result, so a failed decode still gives code 200 with a
                // null bitmap and the HttpException that decodeBitmap set.
                result = (HttpResult<T>)imageResult;
                result.setCode(200);
                NetLog.debug("ResponseImageHandler","request: ["+ requestUrl +"]  convert data to bitmap success ");
            } catch (Exception e) {
               result = errorResult(e);
            }
        }else if(Drawable.class.equals(responseType)){
            //Drawable类型
             try{
                 Bitmap bitmap = imageResult.getData();
                 // Unlike the Bitmap branch, a failed decode here becomes an errorResult with no
                 // data.
                 if (bitmap == null) {
                     throw new IllegalStateException("response convert to bitmap failed");
                 }
                 // The single-argument BitmapDrawable constructor takes no Resources, so no screen
                 // density is applied to the drawable.
                 BitmapDrawable drawable = new BitmapDrawable(bitmap);
                 result = new HttpResult<T>();
                 result.setData((T)drawable);
                 result.setCode(200);
                 NetLog.debug("ResponseImageHandler","request: ["+ requestUrl +"]  convert data to drawable  success ");
             }catch (Exception e){
                  result = errorResult(e);
             }
        }else{
            //其他图片类型,返回字节流
            result = new HttpResult<T>();
            // No data or code is set; callers get the image only through the origin bytes.
            result.setOriginBytes(imageData);
            NetLog.debug("ResponseImageHandler","request: ["+ requestUrl +"]  convert data to other image type, receive origin byte array ");
        }

        // In the fallback branch this sets the same bytes again; in the others it adds them next
        // to the decoded data.
        if(keepOrigin){
            result.setOriginBytes(imageData);
        }
        return result;
    }

    /**
     * 判断两个对象是否相同值，为null不报异常
     */
    public boolean isSameValue(Object obj1, Object obj2) {
        // Nulls are replaced by a single space, so two nulls compare equal without a
        // NullPointerException.
        String s1 = obj1 == null ? " " : obj1.toString();
        String s2 = obj2 == null ? " " : obj2.toString();
        return TextUtils.equals(s1, s2);
    }

    /**
     * 读取网络流
     */
    private HttpResult<T> readStream(NetworkResponse response) {
        InputStream stream = response.getInputStream();
        // The stream is handed over as the result's data without being read or closed here; a null
        // stream gives emptyResult.
        if(stream!=null){
            HttpResult<T> result = new HttpResult<T>();
            result.setData((T)stream);
            return result;
        }else {
            NetLog.debug("ResponseImageHandler","request: ["+ requestUrl +"]  parse data error : result byte is null or empty!!!");
            return emptyResult();
        }
    }

    /**
     * 返回异常结果
     */
    private HttpResult<T> errorResult(Exception e ) {
        NetLog.debug("ResponseImageHandler","request: ["+ requestUrl +"]  parse data error : "+e.getMessage());
        // The message gets the prefix "type is error ", e.g. the Drawable branch's
        // IllegalStateException gives "type is error response convert to bitmap failed".
        return new HttpResult<T>(new HttpException("type is error "+e.getMessage()));
    }

    /**
     * 转换成bitmap
     */
    private HttpResult<Bitmap> decodeBitmap(byte[] imageData) {
        HttpResult<Bitmap> result = new HttpResult<Bitmap>();
        // The bounds pass reads its own ByteArrayInputStream to the end, so the real decode below
        // opens a new stream over the same bytes.
        Options options = decodeBounds(new ByteArrayInputStream(imageData));
        Options pictureOption = new Options();
        // e.g. a 5000x3000 image with a max of 4096 gets inSampleSize 2 and decodes at about
        // 2500x1500.
        pictureOption.inSampleSize = calcSampleSize(options);
        pictureOption.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel and drops alpha, half the memory of ARGB_8888.
        pictureOption.inPreferredConfig = Bitmap.Config.RGB_565;

        ByteArrayInputStream inputStream = new ByteArrayInputStream(imageData);
        BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
        Bitmap bitmap = null;

        try {
            // The SoftReference is read right away, so the bitmap kept below is the strong
            // reference taken from it.
            SoftReference<Bitmap> reference = new SoftReference<Bitmap>(
                    BitmapFactory.decodeStream(bufferedStream, null, pictureOption));
            bitmap = reference.get();
            if (bitmap == null) {
                result.setException(new HttpException("response convert to bitmap failed"));
            }
        } catch (Exception e) {
            result.setException(new HttpException("response convert to bitmap failed"));
            NetLog.debug("ResponseImageHandler","request: ["+ requestUrl +"]  parse data error : response convert to bitmap failed "+e.getMessage());
        } catch (OutOfMemoryError error) {
            result.setException(new HttpException("response convert to bitmap failed: oom!!!"));
            NetLog.debug("ResponseImageHandler","request: ["+ requestUrl +"]  parse data error : response convert to bitmap failed "+error.getMessage());
        }
        try {
            inputStream.close();
            bufferedStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // bitmap is null whenever decoding failed, so the result then holds null data together
        // with the exception.
        result.setData(bitmap);
        return result;
    }

    /**
     * 计算适当的採样率
     */
    private int calcSampleSize(Options options) {
        // Without Options no size is known, so the image is decoded at full size.
        if (options == null) {
            return 1;
        }
        // 若图片超过最大尺寸，降低採样率
        int sampleSize = 1;
        if (needsDownscale(options)) {
            // Example: with max 2048, a 2048x1000 image passes needsDownscale because of the >=
            // test, yet the loop leaves sampleSize at 1 since 2048 does not exceed 2048.
            int max = getMaxTextureSize();
            int width = options.outWidth;
            int height = options.outHeight;
            // Doubles the sample size until both decoded dimensions fit within max.
            while ((width + sampleSize - 1) / sampleSize > max
                    || (height + sampleSize - 1) / sampleSize > max) {
                sampleSize *= 2;
            }
            if (sampleSize < 1) {
                sampleSize = 1;
            }
        }
        return sampleSize;
    }

    /**
     * 获取图片的尺寸
     */
    private Options decodeBounds(InputStream inputStream) {
        if (null != inputStream) {
            final Options options = new Options();
            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
            // and outHeight; for data it cannot decode they stay -1, which never reaches max.
            BitmapFactory.decodeStream(inputStream, null, options);
            return options;
        }
        return null;
    }

    /**
     * 检查图片尺寸是否大于系统支持的最大尺寸
     */
    private boolean needsDownscale(Options options) {
        if (null != options) {
            return exceedsMaxSize(options.outWidth, options.outHeight);
        }
        return false;
    }

    /**
     * 检查尺寸是否大于系统支持的最大尺寸
     */
    public static boolean exceedsMaxSize(int width, int length) {
        int max = getMaxTextureSize();
        // Either side reaching max counts, e.g. a width of 4096 with a max of 4096 returns true.
        return width >= max || length >= max;
    }

    /**
     * 获取最大纹理尺寸
     */
    private static int getMaxTextureSize() {
        // 查询OpenGl中允许的最大贴理尺寸，结果至少为2048
        if (maxTextureSize <= 0) {
            // max stays 0 if any EGL call throws, and the floor below turns that into 2048.
            int max = 0;
            try {
                // 获取EGL接口
                EGL10 egl = (EGL10) EGLContext.getEGL();
                // 获得默认的显示设备就是对实际显示设备的抽象
                EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

                // 初始化与EGLDisplay之间的连接, 获取EGL版本信息
                int[] version = new int[2];
                egl.eglInitialize(display, version);

                // 确定可用的 EGLConfig 数量
                int[] totalConfigurations = new int[1];
                // This first call passes no array only to learn the config count, which sizes the
                // array for the second call.
                egl.eglGetConfigs(display, null, 0, totalConfigurations);

                // 获取所有的configuration
                EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
                egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

                // 查询最大的贴理尺寸
                int[] textureSize = new int[1];
                for (int i = 0; i < totalConfigurations[0]; i++) {
                    // Each config's EGL_MAX_PBUFFER_WIDTH is taken as its texture limit, and the
                    // largest across all configs is kept.
                    egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
                    if (max < textureSize[0]) {
                        max = textureSize[0];
                    }
                }

                // 销毁EGLDisplay
                egl.eglTerminate(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The 2048 floor applies after the scan; e.g. configs reporting 4096 and 8192 give
            // 8192, while configs reporting nothing give 2048.
            maxTextureSize = Math.max(max, 2048);
        }
        return maxTextureSize;
    }
}
