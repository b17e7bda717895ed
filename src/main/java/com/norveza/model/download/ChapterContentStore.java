/*
 * Fetches chapter text over the network and caches it on disk as transformed ".sqc" files in
 * per-user, per-book directories. Pay-chapter loads start at loadPayChapterContent, which sends
 * URLs ending in ".xml" to loadPayXmlContent and all others to loadPayChapterNew; that method
 * falls back to ChapterContentRequest and then reports a failure bean with code 20304. loadChapter
 * reads the local cache first and, on a miss, fetches online and passes the result to
 * saveChapterAsync, which writes on a worker thread and then updates the book's download count on
 * the UI thread. Writes go through saveEncryptedFile, encryptBytes and writeFileBytes, and reads
 * go through readEncryptedFile. Both sides call CipherUtils.transform with the last character of a
 * key string, and callers in this class pass the user id on both sides.
 */
package com.norveza.model.download;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountUtil;
import com.norveza.android.reader.book.epub.EpubFileUtils;
import com.norveza.base.log.ExceptionReporter;
import com.norveza.base.report.error.NetworkErrorInfo;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterContentBean2;
import com.norveza.core.cipher.CipherUtils;
import com.norveza.core.cache.CachePathBuilder;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.model.book.ChapterContentRequest;
import com.norveza.model.book.ChapterContentTask;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.storage.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ChapterContentStore {

    /**
     * The path builders below append userId straight onto these base paths, with no separator
     * added between them.
     */
    public static final String CHAPTER_DIR = StoragePaths.getFilesPath("chapter");
    public static final String COMICS_DIR = StoragePaths.getFilesPath("comics");
    public static final String CHAPTER_HEAD_DIR = StoragePaths.getFilesPath("chapter_head");
    public static final String COMICS_HEAD_DIR = StoragePaths.getFilesPath("comics_head");
    public static final String AUDIO_DIR = StoragePaths.getFilesPath("audio");

    /**
     * Unlike the directories above, this one comes from the internal files path; getTtsFilePath
     * and getVoiceDir build on it.
     */
    public static final String VOICE_DIR = StoragePaths.getInternalFilesPath("/norveza/voiceonline/");

    private static String TAG = "DownLoadBookManager";

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * The connectivity check comes first, so no request is made when offline, and the caller gets
     * a failure bean with code 20304 and the localized message instead of null. A null or empty
     * url skips the ".xml" branch and reaches loadPayChapterNew, which returns null for it.
     */
    public static ChapterContentBean2 loadPayChapterContent(Context context, String bookId,
                                                             String chapterId, String url,
                                                             boolean useProxy) {
        if (!NetworkUtils.isNetworkConnected()) {
            ChapterContentBean2 emptyResult = new ChapterContentBean2();
            emptyResult.setCode(20304);
            emptyResult.setMessage(context.getString(R.string.get_content_fail));
            return emptyResult;
        }
        if (!TextUtils.isEmpty(url) && url.endsWith(".xml")) {
            return loadPayXmlContent(context, url);
        } else {
            return loadPayChapterNew(context, bookId, chapterId, url, useProxy);
        }
    }

    /**
     * Returns null only when context is null or url is empty. Otherwise it never returns null: a
     * non-200 code or a null result becomes a failure bean with code 20304. Unlike
     * loadPayChapterNew, there is no fallback request and no warning report.
     */
    public static ChapterContentBean2 loadPayXmlContent(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            ChapterContentTask contentTask = new ChapterContentTask(url, 0);
            Result<ChapterContentBean2> response = contentTask.getNetData();

            ChapterContentBean2 bean = null;
            if (response.getCode().intValue() == 200) {
                bean = response.getResult();
            }

            if (bean == null) {
                bean = new ChapterContentBean2();
                bean.setCode(20304);
                bean.setMessage(AppContextHolder.getApplication().getString(R.string.get_content_fail));
            }
            return bean;
        } else {
            AppLog.e(TAG, "[loadPayChapterContent]context==null或 chapterUrl==null");
            return null;
        }
    }

    public static ChapterContentBean loadOnlineChapter(String bookId, String chapterId, boolean isContinuous) {
        ChapterContentRequest request = new ChapterContentRequest(bookId, chapterId, isContinuous);
        return request.fetchContent();
    }

    /**
     * Cache-first load. Existence is checked on the CachePathBuilder path, but the text is read
     * through readChapterFile's CHAPTER_DIR path. A null or empty read falls through to the
     * network.
     */
    public static ChapterContentBean loadChapter(String userId, String bookId,
                                                  String chapterId, String sourceId, boolean isContinuous) {
        String cachePath = CachePathBuilder.buildSqcPath(userId, bookId, chapterId);
        File file = new File(cachePath);
        String localContent = "";

        ChapterContentBean contentBean = new ChapterContentBean();
        ChapterContentBean.ChapterContent chapterContent = new ChapterContentBean.ChapterContent();

        if (file.exists()) {
            localContent = readChapterFile(bookId, userId, chapterId);
        }

        if (!TextUtils.isEmpty(localContent)) {
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(sourceId, bookId, userId);
            chapterContent.setContent(localContent);
            chapterContent.setChapterId(chapterId);
            contentBean.setChapter(chapterContent);
            String hideValue = bookInfoBean.getBookHideState();
            // The status comes from two flags. A bookHideState of "Y" gives 4. Otherwise a
            // readHideState of 0 gives 3, and anything else gives 1. For example, hide "N" with
            // readHide 0 gives 3.
            int status = 1;
            if (TextUtils.equals(hideValue, "Y")) {
                status = 4;
            } else if (bookInfoBean.getReadHideState() == 0) {
                status = 3;
            }
            contentBean.setBookStatus(status);
            contentBean.setLocalData(true);
            return contentBean;
        } else {
            // The online bean is returned even when it is null, and localData stays unset. The
            // save uses the chapter id carried in the response, not the argument, and runs only
            // when a chapter is present.
            contentBean = loadOnlineChapter(bookId, chapterId, isContinuous);
            if (contentBean != null && contentBean.getChapter() != null) {
                saveChapterAsync(sourceId, userId, bookId,
                        contentBean.getChapter().getChapterId(),
                        contentBean.getChapter().getContent());
            }
            return contentBean;
        }
    }

    /**
     * A new TaskManager is built per call. The worker task hands the download count to the UI task
     * through the shared TaskResult. A failed save stores 0, which the UI task skips, so book info
     * changes only after a successful write. For example, a save that brings the book to 5
     * downloaded chapters writes bookDownCount 5.
     */
    public static void saveChapterAsync(String sourceId, String userId, String bookId,
                                         String cid, String content) {
        TaskManager taskManager = new TaskManager("saveChapterContentToLocal");
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult contract) {
                if (!ChapterContentStore.saveChapterFile(bookId, userId, cid, content)) {
                    contract.setResult(Integer.valueOf(0));
                    return contract;
                }
                BookCatalogDataHelper.getInstance().updateCatalogToDown(bookId, sourceId, userId, cid);
                // The count is read after this chapter is marked downloaded, so it includes this
                // chapter.
                int count = (int) BookCatalogDataHelper.getInstance().getChapterDownLoadCount(userId, bookId);
                contract.setResult(Integer.valueOf(count));
                return contract;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult contract) {
                int newDownloadCount = ((Integer) contract.getResult()).intValue();
                if (newDownloadCount > 0) {
                    BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(sourceId, bookId, userId);
                    bookInfoBean.setSourceId(sourceId);
                    bookInfoBean.setUserId(userId);
                    bookInfoBean.setBookId(bookId);
                    bookInfoBean.setBookDownCount(newDownloadCount);
                    BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
                }
                return null;
            }
        }).execute();
    }

    /**
     * Uses task type 2, with the variant set to the expected byte size; the downloader passes the
     * catalog's byte size here. Returns null for a null context or an empty URL. Otherwise it sets
     * fixed literal messages for success and failure, not the localized resource.
     */
    public static ChapterContentBean2 loadEpubChapterSimple(Context context, String chapterUrl,
                                                             int contentByteContent) {
        AppLog.d(TAG, "[loadPayChapterContentEpubBookSimple] chapterUrl=" + chapterUrl + " contentByteContent=" + contentByteContent);

        if (context != null && !TextUtils.isEmpty(chapterUrl)) {
            ChapterContentTask contentTask = new ChapterContentTask(chapterUrl, 2);
            contentTask.setVariant(contentByteContent);
            Result<ChapterContentBean2> response = contentTask.getNetData();

            ChapterContentBean2 bean = null;
            if (response.getCode().intValue() == 200) {
                bean = response.getResult();
            }

            if (bean == null) {
                bean = new ChapterContentBean2();
                bean.setCode(20304);
                bean.setMessage("取获内容失败");
            } else {
                bean.setMessage("获取内容成功");
            }
            return bean;
        } else {
            AppLog.e(TAG, "[loadPayChapterContentEpubBookSimple]context==null或 chapterUrl==null");
            return null;
        }
    }

    /**
     * Uses task type 1 with the proxy flag. A non-200 code or a null result triggers the legacy
     * fallback before the call gives up. Returns null only for a null context or an empty URL.
     */
    public static ChapterContentBean2 loadPayChapterNew(Context context, String bookId, String chapterId,
                                                         String url, boolean useProxy) {
        AppLog.d(TAG, "[loadPayChapterContentNew] chapterUrl=" + url);

        if (context != null && !TextUtils.isEmpty(url)) {
            ChapterContentTask contentTask = new ChapterContentTask(url, 1, useProxy);
            Result<ChapterContentBean2> response = contentTask.getNetData();

            ChapterContentBean2 bean = null;
            if (response.getCode().intValue() == 200) {
                bean = response.getResult();
            }

            if (bean == null) {
                // The fallback uses isContinuous false. It is accepted only when it is network
                // data with a chapter, and only the content text is copied; code and message keep
                // their defaults.
                ChapterContentRequest request = new ChapterContentRequest(bookId, chapterId, false);
                ChapterContentBean legacyBean = request.fetchContent();
                if (legacyBean != null && !legacyBean.isLocalData() && legacyBean.getChapter() != null) {
                    bean = new ChapterContentBean2();
                    bean.setChapterContent(legacyBean.getChapter().getContent());
                }
            }

            // When both attempts fail, the warning report carries the original response code
            // alongside 20304, the url, the current user id and the failure message.
            if (bean == null) {
                bean = new ChapterContentBean2();
                bean.setCode(20304);
                bean.setMessage(AppContextHolder.getApplication().getString(R.string.get_content_fail));
                NetworkErrorInfo errorInfo = new NetworkErrorInfo(response.getCode(),
                        20304,
                        url, "", AccountUtil.getCurrentUserId(),
                        bean.getMessage());
                ExceptionReporter.reportWarning(errorInfo.toMap());
            }
            return bean;
        } else {
            AppLog.e(TAG, "[loadPayChapterContent]context==null或 chapterUrl==null");
            return null;
        }
    }

    /**
     * The file goes to CHAPTER_DIR + userId/bookId/chapterId.sqc, the same path readChapterFile
     * reads. Returns false when the directory cannot be created or the write fails.
     */
    public static boolean saveChapterFile(String bookId, String userId, String chapterId, String content) {
        File dir = new File(CHAPTER_DIR + userId + File.separator + bookId + File.separator);
        return saveEncryptedFile(dir, userId, chapterId, content);
    }

    /**
     * chapterId must parse as an int. A NumberFormatException or a write error is caught and
     * logged, and nothing is reported to the caller. A directory that cannot be created is skipped
     * silently.
     */
    public static void saveEpubFile(String bookId, String userId, String chapterId, byte[] content) {
        File dir = new File(EpubFileUtils.getBookDir(userId, bookId));
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        } else {
            try {
                File file = new File(EpubFileUtils.getEncryptedChapterPath(userId, bookId,
                        Integer.parseInt(chapterId)));
                writeFileBytes(file, content);
            } catch (Exception e) {
                AppLog.errorTrace(TAG, e);
            }
        }
    }

    /**
     * Mirrors the path used by readChapterHeadFile. The boolean result of the save is discarded.
     */
    public static void saveChapterHeadFile(String sourceId, String bookId, String userId,
                                            String chapterId, String content) {
        File dir = new File(CHAPTER_HEAD_DIR + userId + File.separator + bookId + File.separator);
        saveEncryptedFile(dir, userId, chapterId, content);
    }

    /**
     * Returns false for a null dir or one that cannot be created. The file name is chapterId plus
     * ".sqc", so saving the same chapter again replaces the earlier file.
     */
    public static boolean saveEncryptedFile(File dir, String userId, String chapterId, String content) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, chapterId + ".sqc");
        byte[] encryptedBytes = encryptBytes(content, userId);
        return writeFileBytes(file, encryptedBytes);
    }

    /**
     * Creates the file first when it is missing, and returns false if creation throws or reports
     * failure. FileOutputStream then truncates any existing content. OutOfMemoryError is caught
     * separately so a large chapter yields false instead of crashing.
     */
    private static boolean writeFileBytes(File file, byte[] data) {
        if (!file.exists()) {
            boolean success = false;
            try {
                success = file.createNewFile();
            } catch (Exception e) {
                AppLog.e(TAG, "writeChapterFile createNewFile err:" + file.getAbsolutePath());
                return false;
            }
            if (!success) {
                return false;
            }
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
            bos.flush();
            return true;
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    // The last character of the key drives the in-place byte transform
    private static byte[] encryptBytes(String content, String key) {
        // The UTF-8 bytes are transformed in place and returned. An empty key makes charAt throw,
        // and that exception, like any other, is caught and returns null.
        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
            CipherUtils.transform(data, key.charAt(key.length() - 1));
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the file is absent or cannot be decoded.
     */
    public static String readChapterFile(String bookId, String userId, String chapterId) {
        File file = new File(CHAPTER_DIR + userId + File.separator + bookId + File.separator + chapterId + ".sqc");
        return readEncryptedFile(file, userId);
    }

    public static String readChapterHeadFile(String bookId, String userId, String chapterId) {
        File file = new File(CHAPTER_HEAD_DIR + userId + File.separator + bookId + File.separator + chapterId + ".sqc");
        return readEncryptedFile(file, userId);
    }

    /**
     * Unlike the chapter directories, comics paths put sourceId between userId and bookId.
     */
    public static String getComicsDir(String sourceId, String userId, String bookId) {
        return COMICS_DIR + userId + File.separator + sourceId + File.separator + bookId + File.separator;
    }

    /**
     * For example, volumeId "3" and chapterIndex "12" give VOICE_DIR +
     * userId/bookId/download/3_12.tts.
     */
    public static String getTtsFilePath(String userId, String bookId, String volumeId, String chapterIndex) {
        return VOICE_DIR + userId + File.separator + bookId + File.separator + "download" + File.separator
                + volumeId + "_" + chapterIndex + ".tts";
    }

    public static String getVoiceDir(String userId, String bookId) {
        return VOICE_DIR + userId + File.separator + bookId + File.separator;
    }

    /**
     * Stores the value as volumeId.author beside the chapter files, using the same transform keyed
     * by userId. Directory or write failures end the call silently.
     */
    public static void saveAuthorFile(String userId, String bookId, String volumeId, String value) {
        File authorFile = new File(CHAPTER_DIR + userId + File.separator + bookId + File.separator + volumeId + ".author");
        File dir = authorFile.getParentFile();
        if (dir == null) {
            return;
        }

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return;
            }
        }
        byte[] encryptedBytes = encryptBytes(value, userId);
        writeFileBytes(authorFile, encryptedBytes);
    }

    /**
     * Only checks existence; the content is not read or validated.
     */
    public static boolean hasAuthorFile(String userId, String bookId, String volumeId) {
        File file = new File(CHAPTER_DIR + userId + File.separator + bookId + File.separator + volumeId + ".author");
        return file.exists();
    }

    /**
     * Returns "" for a null file, null for a missing file or any read or decode exception, and the
     * decoded string otherwise. The transform key is the last character of the second argument,
     * and both readers in this class pass userId there.
     */
    public static String readEncryptedFile(File file, String sourceId) {
        if (file == null) {
            return "";
        }

        String result = null;
        AppLog.d(TAG, "getAbsolutePath=" + file.getAbsolutePath() + ",file.exists()=" + file.exists());

        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            byte[] originalData = FileUtils2.readStreamBytes(bis, 2048);
            CipherUtils.transform(originalData, sourceId.charAt(sourceId.length() - 1));
            result = new String(originalData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
