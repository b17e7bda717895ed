package com.norveza.image.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.utils.FileUtils2;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;

import java.io.File;

/**
 * 把浏览的图片保存到系统图片目录
 */
public class ImageSaver {

    private final Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    /**
     * 从本地文件或图片缓存取图，存为 Pictures 目录下同名文件，并提示结果
     */
    public void saveImage(String url) {
        File target = save(url);
        if (target != null) {
            ToastHelper.showShortToast(context.getString(R.string.image_save_success, target.getParent()));
        } else {
            ToastHelper.showShortToast(context.getString(R.string.image_save_failed));
        }
    }

    private File save(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            name = new File(name).getName();
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = Integer.toHexString(url.hashCode()) + ".png";
        }
        File target = new File(dir, name);
        File cached = CachedFileLookup.findCachedFile(url);
        if (cached != null) {
            return FileUtils2.copyFile(cached, target) > 0 ? target : null;
        }
        Bitmap bitmap = ImageLoader.getInstance().getBitmap(url);
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return FileUtils2.saveBitmap(bitmap, target, Bitmap.CompressFormat.PNG) > 0 ? target : null;
    }
}
