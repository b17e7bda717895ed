/*
 * Finds the images on each composed page, exports them from book data into a cache folder, and
 * loads the online files a chapter refers to, asking the reader to redraw a page when a resource
 * arrives. Per-page image lists are cached by chapter and page and are dropped when the paging
 * strategy changes, on clearChapter and on destroy. Every load is wrapped in a cancelable task
 * kept in a shared list, and cancelAll sets each task's flag so late loader callbacks skip the
 * page refresh. A refresh arriving during a manual page turn is deferred through pendingUpdate and
 * replayed by the reader callback, but only for strategy type 1.
 */
package com.bravadex.android.readsdk.fetch;

import android.text.TextUtils;

import com.bravadex.android.readsdk.api.EmptyReadListener;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderListener;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.OnlineInfo;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.bean.RelatedPage;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.image.FileImageLoader;
import com.bravadex.android.readsdk.extension.image.ImageLoadCallback;
import com.bravadex.android.readsdk.extension.image.ImageLoader;
import com.bravadex.android.readsdk.extension.image.ImageResult;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;
import com.bravadex.android.readsdk.util.CommonUtils;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责 page 资源（图片、在线文件）的下载、更新。
 */
public class ResourceCache implements PageDrawerListener {

    private final ImageLoader imageLoader;
    private final Reader mReader;

    // 章节索引 -> (页索引 -> 该页的资源列表)
    private final Map<Integer, Map<Integer, List<PageContent.ResourceInfo>>> pageImageCache = new ConcurrentHashMap<>();
    /**
     * Shared by image and file tasks; a task removes itself on completion or failure, and
     * cancelAll iterates a copy.
     */
    private List<CancelableTask> tasks = new CopyOnWriteArrayList<>();

    private PageDrawer paginateStrategy;
    /**
     * Set by a task whose resource arrived during a non-automatic page turn; cleared once
     * readerCallback replays the refresh.
     */
    private AtomicBoolean pendingUpdate = new AtomicBoolean(false);

    private ReaderListener readerCallback = new EmptyReadListener() {
        @Override
        public void onPageUpdated(MarkInfo markInfo) {
            if (markInfo == null) {
                return;
            }

            // 类型为 1 的翻页方式下，补做翻页期间推迟的刷新
            if (paginateStrategy != null
                    && paginateStrategy.getType() == 1) {
                // The refresh is replayed for the page the reader just updated, not for the page
                // whose resource arrived, and only once per set flag.
                if (pendingUpdate.get()) {
                    mReader.updatePageContent(markInfo);
                    pendingUpdate.set(false);
                }
            }
        }
    };

    public ResourceCache(Reader mReader, ImageLoader imageLoader) {
        this.mReader = mReader;

        // 未指定 ImageLoader 时使用默认的文件图片加载器
        if (imageLoader == null) {
            this.imageLoader = new FileImageLoader();
        } else {
            this.imageLoader = imageLoader;
        }

        // Registered here and unregistered in onDestroy, so the reader keeps calling this instance
        // until onDestroy runs.
        mReader.registerCallback(readerCallback);

        // 注册翻页方式变化监听
        mReader.registerPaginateStrategyObserver(this);
        // The strategy is read once here; later changes arrive through setPosition.
        this.paginateStrategy = mReader.getPaginateStrategy();
    }

    @Override
    public void setPosition(PageDrawer paginateStrategy) {
        // Cached lists were produced by the previous strategy, so they are dropped before the new
        // one is stored.
        this.pageImageCache.clear();
        this.paginateStrategy = paginateStrategy;
    }

    /**
     * 获取当前页 可以显示的图片列表
     */
    public List<PageContent.ResourceInfo> getValidImages(MarkInfo markInfo) {
        // A new list is returned on every call, empty for uncomposed pages or pages without valid
        // images, so callers never receive null.
        List<PageContent.ResourceInfo> validImages = new ArrayList<>();
        List<PageContent.ResourceInfo> images = getImagesForPage(markInfo);
        if (CommonUtils.isCollectionNotEmpty(images)) {
            for (PageContent.ResourceInfo image : images) {
                if (!isInvalidImage(image)) {
                    validImages.add(image);
                }
            }
        }
        return validImages;
    }

    /**
     * 获取页面所包含图片的 List
     *
     * @param markInfo 页面位置
     */
    private List<PageContent.ResourceInfo> getImagesForPage(MarkInfo markInfo) {
        // Uncomposed pages have no layout yet, so nothing is cached for them.
        if (!markInfo.isComposed()) {
            return null;
        }

        int chapterIndex = markInfo.getChapterIndex();
        int pageIndex = markInfo.getPageIndex();

        Map<Integer, List<PageContent.ResourceInfo>> pageImageMap = pageImageCache.get(chapterIndex);
        // Chapter maps are created on first use; a page's list is computed once and reused.
        // Example: chapter 3 page 5 asks the strategy on the first call and reads the cache
        // afterwards, until clearChapter(3) or setPosition.
        if (pageImageMap == null) {
            pageImageMap = new ConcurrentHashMap<>(4);
            pageImageCache.put(chapterIndex, pageImageMap);
        }

        List<PageContent.ResourceInfo> imageList = pageImageMap.get(pageIndex);
        if (imageList == null) {
            PageDrawer strategy = paginateStrategy;
            if (strategy != null) {
                imageList = strategy.getTextLines(chapterIndex, pageIndex);
            } else {
                // Without a strategy an empty list is cached for the page; setPosition clears it
                // when a strategy arrives.
                imageList = new ArrayList<>();
            }
            pageImageMap.put(pageIndex, imageList);
        }

        return imageList;
    }

    /**
     * 判断图片是否无效: 缺少区域、书籍路径或资源地址
     *
     * @param image 图片
     */
    private boolean isInvalidImage(PageContent.ResourceInfo image) {
        if (image == null || image.getBounds() == null
                || TextUtils.isEmpty(image.getBookPath())) {
            return true;
        }

        // With bounds and a book path present, either an online url or a uri is enough; uri set
        // and url empty passes.
        return TextUtils.isEmpty(image.getOnlineUrl()) && TextUtils.isEmpty(image.getUri());
    }

    /**
     * 加载图片
     *
     * @param image 图片资源
     * @param pager 页面位置
     * @param cb    结果回调
     */
    public void loadImage(PageContent.ResourceInfo image, MarkInfo pager, ResultCallback cb) {
        // Resolves or exports the local file first, so imagePath is set, or left empty, before the
        // loader runs.
        prepareImagePath(image);

        ImageTask task = new ImageTask(pager, cb);
        // Tracked before loading starts, so cancelAll reaches the task even when the loader calls
        // back at once.
        tasks.add(task);
        imageLoader.loadLocalImage(image, task);
    }

    /**
     * 1、图片路径
     * 2、图片文件不存在时，从书籍数据导出到本地
     */
    public void prepareImagePath(PageContent.ResourceInfo info) {
        String imagePath = info.getImagePath();
        // An existing imagePath skips path building but still goes through ensureImageFile, so a
        // deleted file is exported again.
        if (TextUtils.isEmpty(imagePath)) {
            String imageName = info.getUri();
            // 没有图片uri，直接忽略
            if (TextUtils.isEmpty(imageName)) {
                return;
            }

            imagePath = buildImagePath(info.getBookPath(), imageName);
            // null means the built path left the book folder, so the image keeps an empty path.
            if (imagePath == null) {
                return;
            }
            // 更新 ResourceInfo imagePath
            info.setImagePath(imagePath);
        }
        if (!ensureImageFile(info.getUri(), imagePath)) {
            // 文件导出失败，设置 imagePath 为 null
            info.setImagePath(null);
        }
    }

    /**
     * 图片存储路径规则：
     * 缓存目录/md5(书籍路径)/资源uri.ei
     *
     * @param bookId      书籍地址
     * @param resourceUri 资源标记
     */
    private String buildImagePath(String bookId, String resourceUri) {
        // The configured cache dir is used when set; the engine's default cache dir is the
        // fallback for an empty value.
        String dataCacheRoot = mReader.getInitParam().getCacheDir();
        if (TextUtils.isEmpty(dataCacheRoot)) {
            dataCacheRoot = SdkUtils.getEngineCacheDir(mReader.getContext());
        }
        File folder = new File(dataCacheRoot, CommonUtils.md5(bookId));
        String folderPath = folder.getAbsolutePath();
        // Slashes in the uri become subfolders: a uri like img/a.png yields file a.png.ei in
        // subfolder img of the book folder.
        String imagePath = folderPath + File.separator + resourceUri + ".ei";
        // Comparing canonical paths rejects uris such as ../x that would resolve outside the book
        // folder.
        if (!isInsideFolder(folder, new File(imagePath))) {
            return null;
        }
        return imagePath;
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator keeps a sibling folder that shares the prefix, like book2
            // next to book, from passing.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }
    /**
     * 确认图片存在文件夹
     *
     * @param resourceUri 资源uri
     * @param destPath 目标图片
     * @return 是否成功
     */
    private boolean ensureImageFile(String resourceUri, String destPath) {
        File destFile = new File(destPath);
        // An existing file counts as success without being exported again.
        if (destFile.exists()) {
            return true;
        }
        File folderFile = destFile.getParentFile();
        // mkdirs also creates any subfolders taken from the uri on first export.
        if (!folderFile.exists() && !folderFile.mkdirs()) {
            // 图片文件夹创建失败
            return false;
        }

        // Partial output from a failed export is deleted, so the next call retries instead of
        // finding the file present.
        if (mReader.exportRawDataToLocal(resourceUri, destPath)) {
            return true;
        } else {
            // 导出失败，删除目标文件
            destFile.delete();
            return false;
        }
    }

    public void cacheOnlineFiles(MarkInfo markInfo, ChapterInfo chapter) {
        if (chapter == null) {
            return;
        }
        List<OnlineInfo> onlineFiles = chapter.getRefsOnlineInfo();
        if (onlineFiles == null || onlineFiles.isEmpty()) {
            return;
        }

        for (OnlineInfo online : onlineFiles) {
            // Skips null entries, entries without the flag set and, below, entries without an
            // online url.
            if (online == null || !online.isFlagSet()) {
                continue;
            }
            String onlineUrl = online.getOnlineUrl();
            if (TextUtils.isEmpty(onlineUrl)) {
                continue;
            }
            // 没有关联页时视为与当前页相关
            boolean isRelatedPage = true;
            // A file with related pages loads only when one of them matches this page; with no
            // related pages it loads for any page.
            List<RelatedPage> pages = online.getRelatedPages();
            if (pages != null && !pages.isEmpty()) {
                isRelatedPage = false;
                for (RelatedPage page : pages) {
                    if (page == null) {
                        continue;
                    }
                    // 超出章节页数的页码修正为最后一页
                    if (page.getPageIndex() >= chapter.getPageCount()) {
                        // Example: with 10 pages, related page 12 is rewritten to 9 on the
                        // RelatedPage itself, so it matches when page 9 is drawn.
                        page.setPageIndex(chapter.getPageCount() - 1);
                    }
                    if (page.getPageIndex() == markInfo.getPageIndex()) {
                        isRelatedPage = true;
                        break;
                    }
                }
            }

            if (isRelatedPage) {
                // Each matching file gets its own tracked task; the loader fetches onlineUrl and
                // FileTask stores the resulting path.
                FileTask task = new FileTask(markInfo, online);
                tasks.add(task);
                imageLoader.loadPathImage(onlineUrl, task);
            }
        }
    }

    /**
     * Records the local path on the online info and has the reader save that entry.
     */
    private void saveOnlineFile(OnlineInfo chapterInfo, String localPath) {
        chapterInfo.setLocalPath(localPath);
        mReader.saveCachedOnlineFile(chapterInfo);
    }

    /**
     * 清理当前章节图片缓存信息
     *
     * @param index 需要清理章节的下标
     */
    public void clearChapter(int index) {
        // Only the page image lists are dropped; running tasks for that chapter continue.
        pageImageCache.remove(index);
    }

    /**
     * 取消所有回调的图片缓存任务处理
     */
    public void cancelAll() {
        // Copy first, then clear, so the shared list is empty before any flag is set; tasks that
        // finish later find nothing to remove.
        List<CancelableTask> list = new ArrayList<>(tasks);

        // 清理所有任务
        tasks.clear();

        for (CancelableTask task : list) {
            task.cancel();
        }
    }

    /**
     * 销毁：取消任务、清理缓存并注销监听
     */
    public void onDestroy() {
        // 销毁图片回调
        cancelAll();

        // clear page cache
        pageImageCache.clear();

        mReader.unregisterCallback(readerCallback);

        // 取消注册翻页监听
        mReader.unregisterPaginateStrategyObserver(this);
    }

    private interface CancelableTask {

        void cancel();
    }

    /**
     * 图片下载回调
     */
    class ImageTask implements CancelableTask, ImageLoadCallback {

        private AtomicBoolean cancelled = new AtomicBoolean(false);
        private MarkInfo request;
        private ResultCallback callback;

        public ImageTask(MarkInfo request, ResultCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void cancel() {
            this.cancelled.set(true);
        }

        /**
         * 图片下载成功
         *
         * @param result 下载结果
         */
        @Override
        public void onImageLoaded(ImageResult result) {
            // A cancelled task neither reports to the callback nor refreshes, and it is no longer
            // in the list.
            if (cancelled.get()) {
                return;
            }

            callback.onResult(result);

            // A result marked loaded ends the task right after the callback without a page
            // refresh; any other result redraws the page.
            if (result.loaded) {
                tasks.remove(this);
                return;
            }

            // During a manual page turn the redraw is deferred via pendingUpdate; during auto
            // turning or when idle the request's page is updated at once.
            if (mReader.isPageTurning() && !mReader.isAutoTurn()) {
                // 翻页中，推迟刷新
                pendingUpdate.set(true);
            } else {
                mReader.updatePageContent(request);
            }

            // 图片下载完成，将任务对象移除
            tasks.remove(this);
        }

        @Override
        public void onImageFailed() {
            // Failure only untracks the task; the callback is not told.
            tasks.remove(this);
        }
    }

    private class FileTask implements CancelableTask, ImageLoadCallback {

        private AtomicBoolean cancelled = new AtomicBoolean(false);
        private MarkInfo request;
        private OnlineInfo chapterInfo;

        FileTask(MarkInfo request, OnlineInfo chapterInfo) {
            this.request = request;
            this.chapterInfo = chapterInfo;
        }

        @Override
        public void cancel() {
            this.cancelled.set(true);
        }

        @Override
        public void onImageLoaded(ImageResult result) {
            // The path is saved before the cancel check, so a cancelled FileTask still records its
            // file; only the refresh is skipped.
            saveOnlineFile(chapterInfo, result.path);

            if (result.loaded) {
                tasks.remove(this);
                return;
            }
            if (cancelled.get()) {
                return;
            }

            if (mReader.isPageTurning() && !mReader.isAutoTurn()) {
                // 翻页中，推迟刷新
                pendingUpdate.set(true);
            } else {
                mReader.updatePageContent(request);
            }

            // 文件下载完成，将任务对象移除
            tasks.remove(this);
        }

        @Override
        public void onImageFailed() {
            // Failure leaves the online info unchanged and only untracks the task.
            tasks.remove(this);
        }
    }
}
