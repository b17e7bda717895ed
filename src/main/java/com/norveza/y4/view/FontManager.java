/*
 * Keeps the reader's font list, with a default font always placed first, and fills it from the
 * font database through a task given to MyTask.executeTask. Font downloads are tracked by a
 * listener registered with DownFileManager: each state change is written into the matching
 * FontInfo2, and callback.onFontListChanged tells the UI. An entry's fontWeight holds its download
 * state, and its md5 field holds the progress text. selectFont applies a downloaded font through
 * the callback and saves its name. selectFontAt starts a download, first asking for confirmation
 * while feature slot 6 is enabled. cancelDownloads clears every listener on the shared download
 * manager.
 */
package com.norveza.y4.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.base.toast.ToastHelper;
import com.norveza.common.AppPrefs;
import com.norveza.common.FeatureSwitches;
import com.norveza.database.dao.impl.FontInfoDownloadDao;
import com.norveza.net.transaction.FontListUpdater;
import com.norveza.service.down.DownFileManager;
import com.norveza.service.down.DownloadFileState;
import com.norveza.service.down.DownloadListener2;
import com.norveza.service.down.bean.FontInfo;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.MyTask;
import com.norveza.y4.R;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.download.FontDownloader;
import com.norveza.y4.font.FontInfo2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 字体管理: 重载及管理 字体Typeface
 * 
 */
public class FontManager {

    /**
     * Index 0 is the default font once addDefaultFont has run. fontWeight is 5 when the file is
     * present, 0 while downloading and -100 otherwise.
     */
    private List<FontInfo2> fontList;

    /**
     * Stays null until a database load finds fonts and the font-list row gives a typeface.
     */
    private Typeface fontTypeface;
    private Context mContext;
    private FontSettingsCallback callback;
    /**
     * Built on first use and reused; the two button fields point into its view.
     */
    private Dialog networkDialog;
    private View confirmButton;
    private View cancelButton;

    /**
     * The list update is triggered and the listener registered once per instance. The listener
     * stays on the shared DownFileManager until cancelDownloads clears all listeners.
     */
    public FontManager(Context context, FontSettingsCallback callback) {
        this.mContext = context;
        this.callback = callback;
        FontListUpdater.tryUpdateFontList();
        DownFileManager.getInstance().addListener(new DownloadListener2() {
            @Override
            public void onStateChanged(String downLoadUrl, DownloadFileState state) {
                // Toasts appear only for URLs of listed fonts. For state 2 the toast gives the
                // network error first, then the message carried by the state, then a generic
                // error. State 5 shows a success toast.
                if (updateDownloadState(downLoadUrl, state.state, state.percent)) {
                    if (state.state == 2) {
                        if (!NetworkUtils.isNetworkConnected()) {
                            showToast(mContext.getString(R.string.net_error));
                        } else if (!TextUtils.isEmpty(state.message)) {
                            showToast(state.message);
                        } else {
                            showToast(mContext.getString(com.norveza.controller.main.R.string.download_font_error));
                        }
                    } else if (state.state == 5) {
                        showToast(mContext.getString(com.norveza.controller.main.R.string.download_font_success));
                    }
                }
            }
        });

    }

    /**
     * Removes every listener on the shared DownFileManager, including any registered by other
     * code.
     */
    public void cancelDownloads() {
        DownFileManager.getInstance().clearListeners();
    }

    /**
     * Only the first font with a matching URL is updated. Example: state 0 at 0.42 gives
     * fontWeight 0 and the text "42%". Returns false when the list is not loaded or no URL
     * matches, so no toast is shown.
     */
    private boolean updateDownloadState(String downloadingUrl, int downResultState, float progressPercent) {
        if (fontList != null) {
            for (FontInfo2 fi : fontList) {
                if (downloadingUrl.equals(fi.getFontDownloadUrl())) {
                    fi.setFontWeight(downResultState);
                    fi.setFontFileMd5(String.valueOf((int) (progressPercent * 100)) + "%");
                    callback.onFontListChanged();
                    return true;
                }
            }
        }

        return false;
    }

    public void showToast(String msg) {
        ToastHelper.showShortToast(msg);
    }

    public Typeface getTypeface2() {
        return fontTypeface;
    }

    public void onBookChanged(BookInfo2 info) {
    }


    /**
     * An absent or empty list is first replaced by a list holding only the default font. Each call
     * while only the default entry exists schedules another database load. The current list is
     * returned at once; the loaded list replaces it later and the callback is notified.
     */
    public List<FontInfo2> getFontList() {
        if (fontList == null || fontList.isEmpty()) {
            addDefaultFont(new ArrayList<FontInfo2>());
        }
        if (fontList == null || fontList.size() == 1) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    FontLoadResult result = loadFontsFromDb();
                    List<FontInfo2> lst = result.getFontList();
                    // An empty database result leaves fontList unchanged. Otherwise the default is
                    // prepended, giving at least two entries, so the typeface is set and the UI
                    // notified.
                    if (lst != null && lst.size() > 0) {
                        addDefaultFont(lst);
                        if (fontList != null && fontList.size() > 1) {
                            fontTypeface = result.getTypeface();
                            callback.onFontListChanged();
                        }
                    }
                }
            };
            MyTask.executeTask(r, true);
        }

        return fontList;
    }

    /**
     * Builds FontInfo2 entries from the font database rows. The row whose file name is
     * "SQRFontListName" is not listed; it is kept aside to load the typeface.
     */
    private FontLoadResult loadFontsFromDb() {
        FontLoadResult result = new FontLoadResult();
        List<FontInfo2> lst = new ArrayList<FontInfo2>();
        List<FontInfo> listDB = FontInfoDownloadDao.getInstance().getFontInfoList();
        AppLog.i("NorvezaSettingViewPresenter", "read Font DB size = "
                + (listDB == null ? 0 : listDB.size()));
        FontInfo fontsRes = null;
        Typeface tf = null;
        if (listDB != null) {
            for (FontInfo fi : listDB) {
                if ("SQRFontListName".equals(fi.getFontFileName())) {
                    fontsRes = fi;
                    continue;
                }
                FontInfo2 fi2 = new FontInfo2();
                fi2.setFontName(fi.getFontName());
                fi2.setFontFileName(fi.getFontFileName());
                // The title carries the file size converted by bytesToMegabytes1 with "M"
                // appended.
                fi2.setFontTitle(ReaderUtils.bytesToMegabytes1(fi.getFileSize()) + "M");
                fi2.setFontDownloadUrl(fi.getFontUrl());
                fi2.setFontFileDir(fi.getFontImgDay());
                fi2.setFontFileSize(fi.getFontImgNight());
                fi2.setFontFileExt(fi.getFontFileExt());
                fi2.setFullName(fi.getFullName());
                fi2.setTypeFaceProportion(fi.getTypeFaceProportion());
                fi2.setNameCodes(fi.getNameCodes());
                fi2.setFullNameCodes(fi.getFullNameCodes());
                // A file under FontDownloader.fontDir counts as downloaded when its length equals
                // the recorded size or the row's stored state is 5. Otherwise an active download
                // gives 0, and anything else gives -100.
                File size = new File(FontDownloader.fontDir + fi.getFontFileName());
                if (size.exists()
                        && (size.length() == fi.getFileSize() || fi.getDownLoadState() == 5)) {
                    fi2.setFontWeight(5);
                } else if (DownFileManager.getInstance().isDownloading(fi.getFontUrl())) {
                    fi2.setFontWeight(0);
                } else {
                    fi2.setFontWeight(-100);
                }
                lst.add(fi2);
            }
            if(fontsRes != null){
                // Uses the kept row's URL, file name and update time; with no such row the
                // typeface stays null.
                tf = FontListUpdater.loadTypeface(fontsRes.getFontUrl(), fontsRes.getFontFileName(), fontsRes.getUpdateTime());
            }
        }
        result.setFontList(lst);
        result.setTypeface(tf);
        return result;
    }

    /**
     * Lets one load return both the font list and the typeface.
     */
    private static class FontLoadResult {
        private List<FontInfo2> fontList;

        private Typeface mTypeface;

        private List<FontInfo2> getFontList() {
            return this.fontList;
        }

        private void setFontList(List<FontInfo2> fontList) {
            this.fontList = fontList;
        }

        private Typeface getTypeface() {
            return this.mTypeface;
        }

        private void setTypeface(Typeface typeface) {
            this.mTypeface = typeface;
        }
    }

    /**
     * Mutates and keeps the given list. The default entry has state 5 and starts selected. The
     * first font whose file exists in the fonts directory and whose file name equals the settings'
     * font path is selected instead, and the default is deselected. Example: a path of a.ttf with
     * a.ttf present selects that entry; with no match the default stays selected. Needs
     * callback.getReaderSettings() to be non-null.
     */
    private void addDefaultFont(List<FontInfo2> lst) {
        String fontFile = callback.getReaderSettings().getFontPath();
        FontInfo2 defFont = new FontInfo2();
        // 默认字体
        String defString = mContext.getResources().getString(
                com.norveza.controller.main.R.string.y4_view_menu_setting_def_font_txt);
        defFont.setFontWeight(5);
        defFont.setFontName(defString);
        defFont.setSelect(true);
        for (FontInfo2 fi : lst) {
            if (fi.getFontFileName() == null
                    || !ReaderUtils.isFileExist(ReaderConfig.getFontsDir() + fi.getFontFileName())) {
                continue;
            }
            if (fi.getFontFileName().equals(fontFile)) {
                fi.setSelect(true);
                defFont.setSelect(false);
                break;
            }
        }
        lst.add(0, defFont);
        fontList = lst;
    }

    /**
     *
     * @param info
     *            字体信息对象
     * @return 重载字体是否成功
     */
    public boolean selectFont(FontInfo2 info) {
        // Returns false for null and for entries not in state 5, leaving the selection unchanged.
        if (info == null) {
            return false;
        }
        boolean ret = false;
        String filePath = "";
        // When ReaderUtils.isEmpty reports the file name empty, filePath stays empty and only the
        // state 5 check applies.
        if (!ReaderUtils.isEmpty(info.getFontFileName())) {
            filePath = ReaderConfig.getFontsDir() + info.getFontFileName();
        }
        File size = new File(filePath);
        // A named font must also exist on disk under the fonts directory. A font that is not yet
        // downloaded is rejected here, and selectFontAt is the way to fetch it.
        if (info.getFontWeight() == 5
                && ((!ReaderUtils.isEmpty(filePath) && size.exists()) || ReaderUtils
                        .isEmpty(filePath))) {
            callback.applyFont(filePath, info.getFontFileName(), info.getTypeFaceProportion());
            ret = true;
            // Assumes fontList is loaded; every entry is deselected before the chosen one is
            // marked, so exactly one stays selected.
            for (FontInfo2 fi : fontList) {
                fi.setSelect(false);
            }
            info.setSelect(true);
            AppPrefs.setFontName(info.getFontName());
        }
        return ret;
    }

    /**
     * The index refers to getFontList, whose entry 0 is the default font.
     */
    public void selectFontAt(final int index) {
        if (FeatureSwitches.getInstance().isSlotEnabled(6)) {
            showNetworkDialog(index);
        } else {
            downloadFont(index);
        }

    }

    /**
     * The dialog view is built once, but both click listeners are set again on every call, so
     * confirm downloads the latest position.
     */
    private void showNetworkDialog(final int position) {
        if (networkDialog == null) {
            final View view = LayoutInflater.from(mContext).inflate(
                    com.norveza.controller.main.R.layout.view_dialog_network, null);

            TextView noticeView = view.findViewById(com.norveza.controller.main.R.id.notice_text);
            String noticeText = "当前为非WIFI网络，是否继续下载?";
            noticeView.setText(noticeText);

            confirmButton = view.findViewById(com.norveza.controller.main.R.id.dialog_confirm_tv);
            cancelButton = view.findViewById(com.norveza.controller.main.R.id.dialog_cancel_tv);
            networkDialog = new Dialog(mContext, com.norveza.controller.main.R.style.y4_net_dialog);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            networkDialog.addContentView(view, params);
            networkDialog.setCanceledOnTouchOutside(true);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissNetworkDialog();
                }
            });
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissNetworkDialog();
                    downloadFont(position);
                    // Disabling slot 6 after the first confirmation makes later selectFontAt calls
                    // download without asking.
                    FeatureSwitches.getInstance().disableSlot(6);
                }
            });
        }
        networkDialog.show();
    }

    private void dismissNetworkDialog() {
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
    }

    private void downloadFont(int index) {
        // The file goes to FontDownloader.fontDir under the font's file name, with the download
        // URL passed for both of the first two arguments. Progress comes back through the listener
        // registered in the constructor.
        FontInfo2 info = getFontList().get(index);
        DownFileManager.getInstance().addDownloadTask2(info.getFontDownloadUrl(),
                info.getFontDownloadUrl(), FontDownloader.fontDir,
                info.getFontFileName());
    }
}
