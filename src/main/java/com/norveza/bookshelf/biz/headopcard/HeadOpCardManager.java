/*
 * Process-wide holder for the current HeadCardRootBean. On first use it loads the bean from the
 * MMKV cache, then from a bundled asset JSON, then falls back to an empty bean. update merges an
 * incoming bean section by section after validity checks and rewrites the whole bean to MMKV as
 * JSON. Separately, the static shouldRefresh throttles refresh requests through a shared
 * lastRefreshTime that resetRefreshTime can clear.
 */
package com.norveza.bookshelf.biz.headopcard;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.bookshelf.biz.bean.headcard.Card;
import com.norveza.bookshelf.biz.bean.headcard.HeadCardRootBean;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.util.JsonUtils;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.List;

/**
 * 头部运营位数据管理器
 */
public class HeadOpCardManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built manager.
     */
    private static volatile HeadOpCardManager instance;
    private final String cacheKey = "book_shelf_head_op_card_bean_key";
    private HeadCardRootBean rootBean = new HeadCardRootBean();
    // 最后刷新时间
    private static long lastRefreshTime;

    /**
     * The constructor runs init, so the first getInstance call reads MMKV and possibly the asset
     * file on the calling thread.
     */
    HeadOpCardManager() {
        init();
    }

    public static HeadOpCardManager getInstance() {
        if (instance == null) {
            synchronized (HeadOpCardManager.class) {
                if (instance == null) {
                    instance = new HeadOpCardManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化，优先读取本地缓存
     */
    private void init() {
        // The order is MMKV cache, then the preset asset, then an empty bean. Only the two
        // fallback paths write back to storage, which seeds the cache so the next start takes the
        // first branch.
        String tmp = load();
        if (TextUtils.isEmpty(tmp)) {
            // 读取预置文件数据
            tmp = loadPresetData();
            if (TextUtils.isEmpty(tmp)) {
                // 本地代码兜底
                rootBean = new HeadCardRootBean();
            } else {
                rootBean = JsonUtils.parseObject(tmp, HeadCardRootBean.class);
            }
            // The bean is saved even when it is the empty fallback. After that, load returns
            // non-empty JSON and the preset asset is not read again.
            saveToStorage();
        } else {
            rootBean = JsonUtils.parseObject(tmp, HeadCardRootBean.class);
        }
    }

    private String loadPresetData() {
        String jsonData;
        try {
            // An IOException, for example a missing asset, is caught and turned into a null
            // return, which init treats like an empty string.
            jsonData = CommonUtils.readStream(AppContextHolder.getApplication().getAssets().open("preset/bookshelf/head_opcard.json"));
        } catch (IOException e) {
            e.printStackTrace();
            jsonData = null;
        }
        return jsonData;
    }

    /**
     * 获取刷新间隔
     *
     * @return 间隔时间毫秒
     */
    private static int getRefreshInterval() {
        // The config value is in seconds. The default of 30 becomes 30 * 1000 = 30000 ms.
        int interval = AppConfig.getInt("shelfBannerRefreshInterval", 30);
        return interval * 1000;
    }

    /**
     * 重置刷新时间
     */
    public static void resetRefreshTime() {
        // A large negative time makes currentTime minus lastRefreshTime exceed both 500 ms and any
        // configured interval, so the next shouldRefresh call returns true whatever the type.
        lastRefreshTime = -2147483647L;
    }

    /**
     * 判断是否可以刷新
     *
     * @param type 1：间隔500毫秒，其他：配置的刷新间隔
     * @return true - 可以刷新
     */
    public static boolean shouldRefresh(int type) {
        // lastRefreshTime is updated only when the method returns true, and both types share it.
        // For example, with type 1 and the last refresh at 1000 ms, a call at 1400 gives 400 < 500
        // and returns false with the time unchanged. A call at 1600 returns true and stores 1600,
        // which also restarts the interval used for other types.
        boolean shouldRefresh = false;
        if (type == 1) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastRefreshTime < 500) {
                return false;
            } else {
                lastRefreshTime = currentTime;
                shouldRefresh = true;
            }
        } else {
            long currentTime = System.currentTimeMillis();
            long time = currentTime - lastRefreshTime;
            if (time < getRefreshInterval()) {
                return false;
            } else {
                lastRefreshTime = currentTime;
                shouldRefresh = true;
            }
        }
        return shouldRefresh;
    }

    /**
     * 保存到本地缓存
     */
    private void saveToStorage() {
        // Any Throwable from serializing or writing is caught, so the previously stored value is
        // left in place and the caller carries on.
        try {
            String data = JSON.toJSONString(rootBean);
            MMKV.defaultMMKV().encode(cacheKey, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 本地缓存加载
     */
    private String load() {
        try {
            // The empty-string default means a missing key, like a read failure, makes init fall
            // back to the preset data.
            return MMKV.defaultMMKV().decodeString(cacheKey, "");
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取缓存
     *
     * @return 缓存
     */
    public HeadCardRootBean getRootBean() {
        // Returns the live instance, not a copy. update replaces sections on this same object, so
        // callers holding it see the new sections.
        return rootBean;
    }

    /**
     * 更新缓存
     */
    public void update(HeadCardRootBean rootBean) {
        // The sign card is checked first, then the book card. Each accepted section triggers its
        // own saveToStorage, so one call can write storage twice or not at all.
        updateSignCard(rootBean);
        updateBookCard(rootBean);
    }

    /**
     * 检查更新书籍卡片数据
     */
    private void updateBookCard(HeadCardRootBean rootBean) {
        if (rootBean == null || rootBean.getLiteNewShelfCardBook() == null
                || rootBean.getLiteNewShelfCardBook().getBook() == null) {
            return;
        }
        String bookId = rootBean.getLiteNewShelfCardBook().getBook().getBookId();
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // 判断书架是否已包含该书，包含的话忽略更新
        List<BookMarkInfo> bookShelfList = BookMarkInfoManager.getInstance().getBookMarkList();
        boolean hasBookId = false;
        // Matching ignores case. A bookmark whose ID is null does not match, because
        // equalsIgnoreCase returns false for null.
        for (BookMarkInfo bookMarkInfo : bookShelfList) {
            if (bookId.equalsIgnoreCase(bookMarkInfo.getBookId())) {
                hasBookId = true;
                break;
            }
        }
        // When the book is already on the shelf, the stored book section is kept unchanged and
        // nothing is saved.
        if (!hasBookId) {
            this.rootBean.setLiteNewShelfCardBook(rootBean.getLiteNewShelfCardBook());
            saveToStorage();
        }
    }

    /**
     * 检查更新签到数据
     */
    private void updateSignCard(HeadCardRootBean rootBean) {
        if (rootBean == null) {
            return;
        }

        // A null sign section or null card is skipped silently, keeping the current sign section.
        // A present but invalid card is also rejected.
        if (rootBean.getLiteNewShelfCardSign() != null &&
                rootBean.getLiteNewShelfCardSign().getCard() != null) {
            // 当前签到不是有效数据，忽略更新
            if (!isCardValid(rootBean.getLiteNewShelfCardSign().getCard())) {
                return;
            }
            this.rootBean.setLiteNewShelfCardSign(rootBean.getLiteNewShelfCardSign());
            saveToStorage();
        }
    }

    /**
     * 是否有效数据
     *
     * @param card 卡片数据
     * @return true 有效
     */
    private boolean isCardValid(Card card) {
        if (card == null) {
            return false;
        }
        // All four strings must be non-empty. For example, a card with a title, route URL and
        // button text but an empty subtitle is rejected.
        if (TextUtils.isEmpty(card.getRouteUrl())
                || TextUtils.isEmpty(card.getTitle())
                || TextUtils.isEmpty(card.getSubTitle())
                || TextUtils.isEmpty(card.getBtnText())) {
            return false;
        }
        return true;
    }
}
