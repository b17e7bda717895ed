package com.bravadex.android.core.imageloader.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.DiskCache;
import com.bravadex.android.core.imageloader.ImageLoadRequest;
import com.bravadex.android.core.imageloader.UrlProvider;
import com.bravadex.android.core.imageloader.fetch.DataFetcherCallback;
import com.bravadex.android.core.imageloader.fetch.HttpUrlFetcher;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.core.imageloader.request.RequestOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 默认的取数与解码：http(s) 经 HttpUrlFetcher 下载，file:// 与本地路径读文件，
 * content:// 与 android.resource:// 经 ContentResolver；用 BitmapFactory 解码。
 */
public class BaseImageLoader extends RequestOptions {

    protected final Context context;
    protected final DiskCache diskCache;

    public BaseImageLoader(Context context) {
        this(context, new DiskCache(new DiskCache.DiskCacheBuilder(context.getApplicationContext(), "image_loader")));
    }

    public BaseImageLoader(Context context, DiskCache diskCache) {
        this.context = context.getApplicationContext();
        this.diskCache = diskCache;
    }

    @Override
    public InputStream openStream(Object token) {
        String url = token instanceof UrlProvider ? ((UrlProvider) token).getUrl() : String.valueOf(token);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final boolean[] ok = new boolean[1];
                Map<String, String> headers = token instanceof ImageLoadRequest ? ((ImageLoadRequest) token).getHeader() : null;
                new HttpUrlFetcher().load(url, headers, new DataFetcherCallback<InputStream>() {
                    @Override
                    public void onDataReady(InputStream data) throws Exception {
                        out.write(readAll(data));
                        ok[0] = true;
                    }
                });
                return ok[0] ? new ByteArrayInputStream(out.toByteArray()) : null;
            }
            if (url.startsWith("content://") || url.startsWith("android.resource://")) {
                return context.getContentResolver().openInputStream(Uri.parse(url));
            }
            String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
            File file = new File(path);
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected ImageLoadResult decodeStream(Object token, InputStream is, BitmapFactory.Options options, Runnable cancelCheck) {
        ImageLoadResult result = new ImageLoadResult();
        result.data = token;
        Bitmap bitmap;
        if (token instanceof ImageLoadRequest) {
            // 先读出宽高，再按请求的采样率解码
            byte[] data;
            try {
                data = readAll(is);
            } catch (IOException e) {
                return result;
            }
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = ((ImageLoadRequest) token).calculateSampleSize(options);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } else {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        }
        result.bitmap = bitmap;
        result.succeed = bitmap != null;
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
