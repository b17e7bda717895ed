/*
 * Adapts the reading page's settings to the current skin. It colours the system bars by API level
 * and fills ReaderParams with skin colours, header and notes-icon values, and bitmap layers placed
 * on the page. It also gives covers a night colour filter and turns off the page-turn animation
 * while speech plays. applyExtraParams ends by calling onPageSizeChanged, so the page layers are
 * rebuilt whenever params are applied. The two static helpers write a bundled drawable to a file
 * on first use and return the stored path on later calls.
 */
package com.norveza.reader.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.api.PageSnapshot;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.BitmapUtils;
import com.bravadex.android.utils.FileUtils2;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.bean.StringPair;
import com.norveza.android.reader.book.BookReaderFactory;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.controller.main.R;
import com.norveza.reader.operate.ReaderSkinStore;
import com.norveza.reader.speech.VoiceStateManager;
import com.norveza.y4.skin.ReaderSkinResources;
import com.norveza.y4.skin.SkinHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 阅读主页面的阅读设置项目。
 */
public class ReaderStyleSettings extends ReadSettingsPresenter {
    /**
     * All three collaborators go straight to ReadSettingsPresenter; this subclass declares no
     * fields of its own.
     */
    public ReaderStyleSettings(Context context, BookReaderFactory bookReaderFactory, Reader reader) {
        super(context, bookReaderFactory, reader);
    }

    /**
     * Without a systemBarController nothing is done. On API 26+ both bars use read_c7. On 23–25
     * the status bar uses read_c7 and the navigation bar the fixed wxreader navbar colour. On
     * 21–22 both bars use the fixed wxreader colours. Below 21 no style is set. The night flag
     * from SkinHelper is passed in every branch.
     */
    @Override
    protected void prepareCustomSettings() {
        if (systemBarController == null) {
            return;
        }
        boolean nightMode = SkinHelper.isNightSkin();
        if (AndroidVersion.isSdkAtLeast26()) {
            int color = SkinResourceUtils.getColor(R.color.read_c7);
            systemBarController.setStyle(nightMode, color, color);
        } else if (AndroidVersion.isSdkAtLeast23()) {
            systemBarController.setStyle(nightMode, SkinResourceUtils.getColor(R.color.read_c7),
                    getContext().getResources()
                            .getColor(com.norveza.android.reader.R.color.wxreader_navbar_background_color));
        } else if (AndroidVersion.isSdkAtLeast21()) {
            systemBarController.setStyle(nightMode,
                    getContext().getResources()
                            .getColor(com.norveza.android.reader.R.color.wxreader_statusbar_background_color),
                    getContext().getResources()
                            .getColor(com.norveza.android.reader.R.color.wxreader_navbar_background_color));
        }
    }

    @Override
    protected void applyExtraParams(ReaderParams readerParams) {
        // darkSkin comes from ReaderSkinStore and decides the background colour, the page-number
        // colour and which placeholder image is used.
        boolean darkSkin = ReaderSkinStore.isDarkSkin();
        readerParams.setBgColor(ReaderSkinResources.getBackgroundColor(darkSkin));
        readerParams.setTitleColor(ReaderSkinResources.getColorC2());
        readerParams.setContentColor(ReaderSkinResources.getColorC1());
        // Dark and light skins get different fixed page-number colour values.
        readerParams.setPageNumberColor(darkSkin ? 0x60000000 : 0x0f000000);
        String headerText;
        String notesIcon;
        StringPair stringPair = mReadBookInfo.getReadConfig();
        // The pair's first and second values are used only when the read-config pair exists and
        // isBusy() is true. Otherwise both values come from the static file helpers below, either
        // of which may return null if its file cannot be written.
        if (stringPair != null && isBusy()) {
            headerText = stringPair.getFirstValue();
            notesIcon = stringPair.getSecondValue();
        } else {
            headerText = getPlaceholderImagePath(getContext(), darkSkin);
            // The notes icon follows SkinSettingManager's night mode rather than darkSkin, so the
            // two images can follow different day/night flags when those sources disagree.
            notesIcon = getNoteIconPath(getContext());
        }
        readerParams.setHeaderText(headerText);
        readerParams.setBookId(notesIcon);
        // Because of this call, the layer list is rebuilt every time extra params are applied, not
        // only when the page size changes.
        onPageSizeChanged(readerParams);
    }

    /**
     * Builds the bitmap layers for each page, positioned from the page size, in this order: full
     * background, top-left, top-right, bottom-left, bottom-right, then the bottom strip. A bitmap
     * that fails to load just skips its layer.
     */
    @Override
    protected void onPageSizeChanged(ReaderParams readerParams) {
        int pageWidth = readerParams.getPageWidth();
        int pageHeight = readerParams.getPageHeight();
        // If either dimension is zero or negative, no list is built and readerParams keeps
        // whatever annotations it had before.
        if (pageWidth > 0 && pageHeight > 0) {
            // The list is attached to readerParams first, and every layer below is then added to
            // this same list.
            List<PageSnapshot> snapshots = new CopyOnWriteArrayList<>();
            readerParams.setAnnotations(snapshots);

            // 整页背景
            Bitmap bgDefaultBitmap = ReaderSkinResources.loadBitmap(ReaderSkinResources.bgImage);
            if (bgDefaultBitmap != null) {
                PageSnapshot snapshot = new PageSnapshot();
                snapshot.setBitmap(bgDefaultBitmap);
                // The background is stretched over the whole page whatever its own size, for
                // example Rect(0, 0, 1080, 1920) on a 1080x1920 page.
                snapshot.setArea(new Rect(0, 0, pageWidth, pageHeight));
                snapshots.add(snapshot);
            }

            // 顶部左边
            Bitmap topLeftBitmap = ReaderSkinResources.loadBitmap(ReaderSkinResources.bgTopLeftImage);
            if (topLeftBitmap != null) {
                PageSnapshot snapshotTopLeft = new PageSnapshot();
                snapshotTopLeft.setBitmap(topLeftBitmap);
                // Corner layers keep their bitmap's own size; this one is pinned to the top-left
                // origin.
                snapshotTopLeft.setArea(new Rect(0, 0, topLeftBitmap.getWidth(), topLeftBitmap.getHeight()));
                snapshots.add(snapshotTopLeft);
            }

            // 顶部右边
            Bitmap topRightBitmap = ReaderSkinResources.loadBitmap(ReaderSkinResources.bgTopRightImage);
            if (topRightBitmap != null) {
                PageSnapshot topRightSnapshot = new PageSnapshot();
                topRightSnapshot.setBitmap(topRightBitmap);
                // Anchored to the right edge: a 200x150 bitmap on a 1080-wide page gets Rect(880,
                // 0, 1080, 150).
                topRightSnapshot.setArea(new Rect(pageWidth - topRightBitmap.getWidth(), 0, pageWidth,
                        topRightBitmap.getHeight()));
                snapshots.add(topRightSnapshot);
            }

            // 底部左边
            Bitmap bottomLeftBitmap = ReaderSkinResources.loadBitmap(ReaderSkinResources.bgBottomLeftImage);
            if (bottomLeftBitmap != null) {
                PageSnapshot bottomLeftSnapshot = new PageSnapshot();
                bottomLeftSnapshot.setBitmap(bottomLeftBitmap);
                // Anchored to the bottom edge: a 120x90 bitmap on a 1920-high page gets Rect(0,
                // 1830, 120, 1920).
                bottomLeftSnapshot.setArea(new Rect(0, pageHeight - bottomLeftBitmap.getHeight(),
                        bottomLeftBitmap.getWidth(), pageHeight));
                snapshots.add(bottomLeftSnapshot);
            }

            // 底部右边
            Bitmap bottomRightBitmap = ReaderSkinResources.loadBitmap(ReaderSkinResources.bgBottomRightImage);
            if (bottomRightBitmap != null) {
                PageSnapshot bottomRightSnapshot = new PageSnapshot();
                bottomRightSnapshot.setBitmap(bottomRightBitmap);
                // Anchored to both the right and bottom edges by subtracting the bitmap's width
                // and height from the page size.
                bottomRightSnapshot.setArea(new Rect(pageWidth - bottomRightBitmap.getWidth(),
                        pageHeight - bottomRightBitmap.getHeight(), pageWidth, pageHeight));
                snapshots.add(bottomRightSnapshot);
            }

            // 底部整行
            Bitmap haLocationBitmap;
            // Full-screen mode picks the horizontal strip image and other modes the vertical one,
            // so at most one strip is added.
            if (getSettings().isFullScreen()) {
                haLocationBitmap = ReaderSkinResources.loadBitmap(ReaderSkinResources.bgBottomHorizontalImage);
            } else {
                haLocationBitmap = ReaderSkinResources.loadBitmap(ReaderSkinResources.bgBottomVerticalImage);
            }
            if (haLocationBitmap != null) {
                PageSnapshot snapshot = new PageSnapshot();
                snapshot.setBitmap(haLocationBitmap);
                // The strip spans the full page width but keeps the bitmap's height; a 60-high
                // bitmap on a 1920-high page covers rows 1860 to 1920.
                snapshot
                        .setArea(new Rect(0, pageHeight - haLocationBitmap.getHeight(), pageWidth,
                                pageHeight));
                snapshots.add(snapshot);
            }
        }
    }

    /**
     * 笔记图标位图存储路径
     */
    public static String getNoteIconPath(Context context) {
        // Returns the cached day or night notes-icon path, writing the bundled drawable as a PNG
        // the first time that file is missing.
        boolean isNight = SkinSettingManager.getInstance().isNightMode();
        // The path is the configured prefix plus "night.png" or "day.png", so each mode has its
        // own cached file.
        File notesIconPath = new File(ReaderConfig.getNotesIconPrefix() + (isNight ? "night.png" : "day.png"));
        if (!notesIconPath.exists()) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    isNight ? com.norveza.y4.R.drawable.icon_notes_night : com.norveza.y4.R.drawable.icon_notes_day);
            File dir = notesIconPath.getParentFile();
            if (!dir.exists()) {
                // mkdir creates only the last directory level, so when a higher level is also
                // missing this fails and null is returned.
                boolean succ = dir.mkdir();
                if (!succ) {
                    return null;
                }
            }
            // On later calls the file already exists, so the decode and save are skipped.
            FileUtils2.saveBitmap(icon, notesIconPath, Bitmap.CompressFormat.PNG);
        }
        return notesIconPath.getPath();
    }

    /**
     * 阅读页占位图路径
     */
    public static String getPlaceholderImagePath(Context context, boolean isNight) {
        // Picks the dark or light bundled drawable together with its matching cache path from
        // ReaderConfig.
        int drawableId = isNight ? com.norveza.y4.R.drawable.img_reader_placeholder_dark :
                com.norveza.y4.R.drawable.img_reader_placeholder_light;
        String url = isNight ? ReaderConfig.getPlaceholderDarkPath() : ReaderConfig.getPlaceholderLightPath();
        File file = new File(url);
        // An existing cache file is returned at once, without checking its contents.
        if (file.exists()) {
            return url;
        }
        File dir = file.getParentFile();
        if (!dir.exists()) {
            // mkdirs creates every missing parent level, unlike the single mkdir in
            // getNoteIconPath.
            boolean success = dir.mkdirs();
            if (!success) {
                return null;
            }
        }
        Drawable drawable = context.getResources().getDrawable(drawableId);
        // Only a BitmapDrawable yields a bitmap to save; any other drawable type leads to null.
        if (drawable instanceof BitmapDrawable) {
            File target = new File(url);
            BitmapUtils.saveBitmap(((BitmapDrawable) drawable).getBitmap(), target);
            // Success is judged by the file existing after the save; otherwise null is returned.
            if (target.exists()) {
                return url;
            }
        }
        return null;
    }

    /**
     * In night mode, per SkinSettingManager, covers get NightModeHelper's colour filter; in day
     * mode null is returned, meaning no filter.
     */
    @Override
    public ColorFilter getCoverColorFilter() {
        return SkinSettingManager.getInstance().isNightMode()
                ? NightModeHelper.getColorFilter() : null;
    }

    /**
     * While VoiceStateManager reports playback, page turning is forced to MODE_NO_EFFECT with a
     * false second argument. Otherwise the parent's handling applies, so the normal mode returns
     * only when this is called again after playback stops.
     */
    @Override
    public void applyPageTurnMode() {
        VoiceStateManager voiceStateManager = VoiceStateManager.getInstance();
        if (voiceStateManager.isPlaying()){
            setPageTurningMode(PageTurningMode.MODE_NO_EFFECT, false);
        }else {
            super.applyPageTurnMode();
        }
    }
}
