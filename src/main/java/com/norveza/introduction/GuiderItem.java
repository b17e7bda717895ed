/*
 * Builds the list of startup guide pages and answers whether the user is new with an empty
 * bookshelf. Guide-image items are found once, when the class loads. Each call to getGuiderItems
 * then picks pages from app preferences, the current account and a remote config switch. Because
 * the image pages need a non-empty previous version and the preference page needs an empty one, a
 * result never holds both kinds.
 */
package com.norveza.introduction;

import android.text.TextUtils;

import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.common.AppPrefs;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.NewUserHelper;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.global.app.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动引导页引导图管理类
 */
public class GuiderItem {

    // 引导图
    public final static int TYPE_GUIDER = 1;
    // 用户偏好性别页
    public final static int TYPE_PREFERENCE = 4;

    /**
     * Either TYPE_GUIDER or TYPE_PREFERENCE; only guider items carry a drawable id.
     */
    private int mType;
    private int resourceId;
    /**
     * Filled only by the static block and never exposed directly; getGuiderItems copies it.
     */
    private static List<GuiderItem> guiderItems = new ArrayList<GuiderItem>();

    static {
        String resourceId;
        // Looks up drawables img_guider_comment1 to img_guider_comment4 by name and keeps them in
        // order. getIdentifier returns 0 for a missing name, so if only 1 and 2 exist the list
        // holds two items. This needs the application from AppContextHolder at class load.
        for (int i = 0; i < 4; i++) {
            resourceId = "img_guider_comment" + (i + 1);
            int resId = AppContextHolder.getApplication().getResources().getIdentifier(resourceId, "drawable",
                    AppContextHolder.getApplication().getPackageName());
            if (resId != 0) {
                guiderItems.add(new GuiderItem(TYPE_GUIDER, resId));
            }
        }
    }

    /**
     * Used for the preference page, which leaves resourceId at 0.
     */
    public GuiderItem(int type) {
        this.mType = type;
    }

    public GuiderItem(int type, int resId) {
        this.mType = type;
        this.resourceId = resId;
    }

    /**
     * Returns a new list on each call, so callers may change it without touching the static list.
     */
    public static List<GuiderItem> getGuiderItems() {
        List<GuiderItem> items = new ArrayList<GuiderItem>();

        if (!TextUtils.isEmpty(AppPrefs.getPreVersion())) {
            items.addAll(guiderItems);
        }

        // 首次使用, 进入选择性别页
        if (!AccountUtil.isAnonymous(AccountManagerProvider.getInstance().getCurrentAccount()) &&
                !AppPrefs.isNewVersionTipShown() && TextUtils.isEmpty(AppPrefs.getPreVersion())
                && AppConfig.getBoolean("introduction_preference", false)) {
            items.add(new GuiderItem(TYPE_PREFERENCE));
        }

        return items;
    }

    public static boolean hasGuiderItems() {
        List<GuiderItem> items = getGuiderItems();
        return items != null && !items.isEmpty();
    }

    /**
     * 是否为书架上没有书的新用户
     */
    public static boolean isNewUserWithoutBooks() {
        // For a user NewUserHelper marks as new, the answer is that helper's flag. For anyone else
        // it is true only with a current account and a null or empty bookmark list. With no
        // account it stays false.
        boolean isNewUserWithoutBooks = false;
        if (NewUserHelper.isNewUser()) {
            isNewUserWithoutBooks = NewUserHelper.isNewUserFlag();
        } else if (AccountManagerProvider.getInstance().getCurrentAccount() != null) {
            List<BookMarkInfo> bookMarkList = BookMarkInfoManager.getInstance().getBookMarkList();
            if (bookMarkList == null || bookMarkList.isEmpty()) {
                isNewUserWithoutBooks = true;
            }
        }
        return isNewUserWithoutBooks;
    }

    public int getType() {
        return mType;
    }

    public int getResourceId() {
        return resourceId;
    }
}
