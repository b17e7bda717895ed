/*
 * Turns an external file-opening intent into a readable local book path, and keeps a pending path
 * in TempStore for use after app start. getFilePathFromIntent skips the app's own scheme and
 * passes the URI to resolveFilePath. resolveFilePath gets a path through queryFilePath, which
 * tries the content resolver or the URI path and falls back to FileProvider reflection. It then
 * checks existence, format and size, showing a toast on each failure. A null result means the
 * intent is not a usable file.
 */
package com.norveza.router;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.tempstore.TempStore;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.support.global.AppLog;

import java.io.File;
import java.lang.reflect.Method;

public class FileSchemeUtil {
    private static final String TAG = CommonUtils.addSqPrefix("FileSchemeUtil");

    /**
     * 从 Intent 中获取文件路径（file scheme 跳转）
     *
     * @param activity 当前 Activity
     * @return 文件路径，如果非文件跳转或解析失败返回 null
     */
    public static String getFilePathFromIntent(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }

        // The intent's own scheme is tested. App-scheme links are left to the router in
        // SchemeActivity.
        String scheme = intent.getScheme();

        // 排除内部跳转
        if (TextUtils.equals(SchemeConfig.scheme, scheme)) {
            return null;
        }

        // 解析文件路径
        return resolveFilePath(activity, uri);
    }

    /**
     * 解析 URI 获取文件路径
     *
     * @param context 上下文
     * @param uri     文件URI
     * @return 文件路径，解析失败返回 null
     */
    private static String resolveFilePath(Context context, Uri uri) {
        String filePath = queryFilePath(context, uri);

        // 检查文件是否存在
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            ToastHelper.showShortToast(NorvezaApplication.getInstance().getString(R.string.main_file_not_exit));
            return null;
        }

        // 检查文件格式
        if (!isSupportedBookFile(filePath)) {
            ToastHelper.showShortToast(NorvezaApplication.getInstance().getString(R.string.main_file_format_not_supported));
            return null;
        }

        // 检查文件是否为空
        if (new File(filePath).length() == 0) {
            ToastHelper.showShortToast(NorvezaApplication.getInstance().getString(R.string.book_content_empty));
            return null;
        }

        return filePath;
    }

    /**
     * 通过 Uri 查询文件路径
     * <p>
     * content scheme 查询数据列，其它 scheme 直接取路径；都取不到时尝试 FileProvider 解析
     *
     * @param context 上下文
     * @param uri     文件URI
     * @return 文件路径
     */
    private static String queryFilePath(Context context, Uri uri) {

        String path = null;

        // Content URIs are looked up in the media DATA column. Any other scheme, such as file,
        // uses the URI path as it is.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try {
                Cursor cursor = context.getContentResolver().query(
                        uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null) {
                    // Only the first row is read.
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if (index > -1) {
                            path = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            } catch (SecurityException e) {
                // A denied query is logged and leaves path null, so the FileProvider fallback
                // below is tried.
                AppLog.errorTrace(TAG, e);
            }
        } else {
            path = uri.getPath();
        }

        if (TextUtils.isEmpty(path)) {
            return getPathFromFileProvider(context, uri);
        }

        return path;
    }

    /**
     * 解析 FileProvider 类型的 Uri 获取真实文件路径
     *
     * @param context 上下文
     * @param uri     FileProvider 生成的内容 Uri
     * @return 真实文件路径，解析失败返回空字符串
     */
    private static String getPathFromFileProvider(Context context, Uri uri) {
        try {
            // Reaches FileProvider's non-public getPathStrategy by reflection, passing the URI
            // authority. It then calls getFileForUri on the returned strategy to map the URI back
            // to a File.
            Method method = FileProvider.class.getDeclaredMethod("getPathStrategy",
                    Context.class, String.class);
            method.setAccessible(true);

            Object strategyObject = method.invoke(null, context, uri.getAuthority());
            if (strategyObject != null) {
                Class<?> strategyClass = Class.forName(FileProvider.class.getName() + "$PathStrategy");
                Method fileForUriMethod = strategyClass.getDeclaredMethod("getFileForUri", Uri.class);
                fileForUriMethod.setAccessible(true);

                Object file = fileForUriMethod.invoke(strategyObject, uri);
                if (file instanceof File) {
                    return ((File) file).getAbsolutePath();
                }
            }
        } catch (Exception ignored) {
        }
        // Any reflection or lookup failure is swallowed and yields an empty string, which
        // resolveFilePath treats as a missing file.
        return "";
    }

    /**
     * 判断是否是支持的书籍文件格式
     *
     * @param filePath 文件路径
     * @return 是否支持
     */
    private static boolean isSupportedBookFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Suffix checks ignore case, so Book.EPUB passes. A plain .zip does not pass; only
        // .sqb.zip and .sqd.zip do.
        String lowerPath = filePath.toLowerCase();
        return lowerPath.endsWith(".txt")
                || lowerPath.endsWith(".sqb.zip")
                || lowerPath.endsWith(".sqd.zip")
                || lowerPath.endsWith(".epub")
                || lowerPath.endsWith(".umd");
    }

    /**
     * 设置文件路径数据
     *
     * @param pathData 文件路径
     */
    public static void setFileBrowserPathData(Object pathData) {
        // Shares its key with getFileBrowserPathData. JumpFileSchemeHandler stores the path here
        // before restarting from the splash screen.
        TempStore.put("file_browser_path_data", pathData);
    }

    /**
     * 获取缓存的文件路径数据
     *
     * @return 文件路径 Object，不存在返回 null
     */
    public static Object getFileBrowserPathData() {
        return TempStore.get("file_browser_path_data");
    }
}
