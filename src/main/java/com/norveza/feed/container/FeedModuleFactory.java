/*
 * Turns raw module JSON objects from a page response into FeedModule instances and reshapes some
 * of them for display. A static table links each template string to a model class, and
 * createModule picks the class by the module's "template" (or "displayTemplate") and lets fastjson
 * bind the whole object to it. The expand methods then split one parsed feed or rank module into
 * many modules, one per entry. The title bar helpers read a title bar's tabs so the page parser
 * can split gender feed entries between them. getModuleHandlers supplies the item binders for
 * these modules.
 */
package com.norveza.feed.container;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norveza.category.model.CategoryCarousel;
import com.norveza.category.model.CategoryClassRankData;
import com.norveza.category.model.CategoryGridImgTag;
import com.norveza.category.model.CategoryGridTextTag;
import com.norveza.category.model.CategoryRank;
import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.feed.container.item.BigTitleThreeColBookListItem;
import com.norveza.feed.container.item.BookshopBannerItem;
import com.norveza.feed.container.item.BookshopBookListItem;
import com.norveza.feed.container.item.BookshopFeedItem;
import com.norveza.feed.container.item.BookshopGenderFeedItem;
import com.norveza.feed.container.item.BookshopRecomBookListItem;
import com.norveza.feed.container.item.BookshopTabBarItem;
import com.norveza.feed.container.item.BookshopTitlebarItem;
import com.norveza.feed.container.item.CardListItem;
import com.norveza.feed.container.item.CarouselItem;
import com.norveza.feed.container.item.CategoryBookItem;
import com.norveza.feed.container.item.ClassRankItem;
import com.norveza.feed.container.item.GridTextTagItem;
import com.norveza.feed.container.item.RankBookItem;
import com.norveza.feed.container.item.RankItem;
import com.norveza.feed.container.item.SearchAuthorItem;
import com.norveza.feed.container.item.SearchBookItem;
import com.norveza.feed.container.item.SearchDividerItem;
import com.norveza.feed.container.item.SearchTagLinkItem;
import com.norveza.feed.container.item.SearchTextLinksItem;
import com.norveza.feed.container.item.SingleColBookListItem;
import com.norveza.feed.container.item.SubjectItem;
import com.norveza.feed.container.item.TagItem;
import com.norveza.feed.container.item.ThreeColBookListItem;
import com.norveza.feed.container.item.TwoColBookListItem;
import com.norveza.feed.container.model.CategoryFilter;
import com.norveza.feed.container.model.LiteBigTitleThreeColBookList;
import com.norveza.feed.container.model.LiteBookshopBanner;
import com.norveza.feed.container.model.LiteBookshopBookList;
import com.norveza.feed.container.model.LiteBookshopFeed;
import com.norveza.feed.container.model.LiteBookshopRecomBookList;
import com.norveza.feed.container.model.LiteBookshopTabBar;
import com.norveza.feed.container.model.LiteBookshopTitlebar;
import com.norveza.feed.container.model.LiteCardList;
import com.norveza.feed.container.model.LiteCategoryBook;
import com.norveza.feed.container.model.LiteRankBook;
import com.norveza.feed.container.model.LiteSingleColBookList;
import com.norveza.feed.container.model.LiteThreeColBookList;
import com.norveza.feed.container.model.LiteTwoColBookList;
import com.norveza.feed.container.model.SearchAuthor;
import com.norveza.feed.container.model.SearchBook;
import com.norveza.feed.container.model.SearchCategoryTagLink;
import com.norveza.feed.container.model.SearchDivider;
import com.norveza.feed.container.model.SearchTextLinks;
import com.norveza.feed.container.model.TitleBar;
import com.norveza.feed.container.source.FeedModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 该类用来创建相应的FeedModule
 */
public class FeedModuleFactory {

    /**
     * Template string to model class, used by createModule; it is filled once in the static block
     * and only read afterwards. A template with no entry here yields no module at all.
     */
    private static final HashMap<String, Class<?>> moduleClassByTemplate = new HashMap<>();

    static {
        moduleClassByTemplate.put("NativeBigTitleThreeColBookList", LiteBigTitleThreeColBookList.class);
        moduleClassByTemplate.put("NativeBookshopBanner", LiteBookshopBanner.class);
        moduleClassByTemplate.put("NativeCardList", LiteCardList.class);
        moduleClassByTemplate.put("NativeBookshopBookList", LiteBookshopBookList.class);
        moduleClassByTemplate.put("NativeBookshopFeed", LiteBookshopFeed.class);
        // Both feed templates bind to the same model class, so they are told apart later only by
        // the data type name, which is what decides whether feed entries are split between gender
        // tabs.
        moduleClassByTemplate.put("NativeBookshopGenderFeed", LiteBookshopFeed.class);
        moduleClassByTemplate.put("NativeBookshopTabBar", LiteBookshopTabBar.class);
        moduleClassByTemplate.put("NativeBookshopTitlebar", LiteBookshopTitlebar.class);
        moduleClassByTemplate.put("NativeCategoryBook", LiteCategoryBook.class);
        moduleClassByTemplate.put("NativeRankBook", LiteRankBook.class);
        moduleClassByTemplate.put("NativeSingleColBookList", LiteSingleColBookList.class);
        moduleClassByTemplate.put("NativeThreeColBookList", LiteThreeColBookList.class);
        moduleClassByTemplate.put("NativeTwoColBookList", LiteTwoColBookList.class);
        // Keys are matched exactly by the HashMap, so lower-case keys such as "rank" and "tag"
        // need the same case in the template text.
        moduleClassByTemplate.put("rank", CategoryRank.class);
        moduleClassByTemplate.put("classRank", CategoryClassRankData.class);
        moduleClassByTemplate.put("subject", CategoryGridImgTag.class);
        moduleClassByTemplate.put("tag", CategoryGridTextTag.class);
        moduleClassByTemplate.put("NativeTag", CategoryFilter.class);
        moduleClassByTemplate.put("carousel", CategoryCarousel.class);
        moduleClassByTemplate.put("NativeBookshopRecomBookList", LiteBookshopRecomBookList.class);
        moduleClassByTemplate.put("SearchTagLink",  SearchCategoryTagLink.class);
        moduleClassByTemplate.put("SearchAuthor",  SearchAuthor.class);
        moduleClassByTemplate.put("SearchTextLinks",  SearchTextLinks.class);
        moduleClassByTemplate.put("SearchBook",  SearchBook.class);
        moduleClassByTemplate.put("SearchDivider",  SearchDivider.class);
    }

    /**
     * Builds a new list of new binder instances on every call. The raw List lets binders of
     * different item types share one list, which is then returned as the generic binder list type.
     */
    public static List<ItemBinder<FeedModule<?>>> getModuleHandlers() {
        List moduleHandlers = new ArrayList<>();
        moduleHandlers.add(new BigTitleThreeColBookListItem());
        moduleHandlers.add(new BookshopBannerItem());
        moduleHandlers.add(new CardListItem());
        moduleHandlers.add(new BookshopBookListItem());
        moduleHandlers.add(new BookshopFeedItem());
        moduleHandlers.add(new BookshopGenderFeedItem());
        moduleHandlers.add(new BookshopTabBarItem());
        moduleHandlers.add(new BookshopTitlebarItem());
        moduleHandlers.add(new CategoryBookItem());
        moduleHandlers.add(new RankBookItem());
        moduleHandlers.add(new SingleColBookListItem());
        moduleHandlers.add(new ThreeColBookListItem());
        moduleHandlers.add(new TwoColBookListItem());
        moduleHandlers.add(new RankItem());
        moduleHandlers.add(new SubjectItem());
        moduleHandlers.add(new ClassRankItem());
        moduleHandlers.add(new GridTextTagItem());
        moduleHandlers.add(new TagItem());
        moduleHandlers.add(new CarouselItem());
        moduleHandlers.add(new BookshopRecomBookListItem());
        moduleHandlers.add(new SearchTagLinkItem());
        moduleHandlers.add(new SearchAuthorItem());
        moduleHandlers.add(new SearchTextLinksItem());
        moduleHandlers.add(new SearchBookItem());
        moduleHandlers.add(new SearchDividerItem());
        return moduleHandlers;
    }

    /**
     * Returns null when the object is null, when its template has no entry in the table, or when
     * binding fails; the page parser skips such modules.
     */
    public static FeedModule<?> createModule(JSONObject moduleInfo, String pageKey, String channel) {

        if (moduleInfo == null) {
            return null;
        }

        FeedModule<?> module = null;

        String moduleId = moduleInfo.optString("moduleId");
        if (moduleId == null) {
            moduleId = String.valueOf(moduleInfo.optInt("moduleId"));
        }

        String moduleName = moduleInfo.optString("moduleName");
        // The template comes from "template", and when that is missing or empty from
        // "displayTemplate" instead; for example {"displayTemplate":"rank"} resolves to
        // CategoryRank.
        String template = moduleInfo.optString("template");
        if (TextUtils.isEmpty(template)) {
            template = moduleInfo.optString("displayTemplate");
        }
        Class<?> clazz = moduleClassByTemplate.get(template);
        if (clazz != null) {
            try {
                // The whole module object, not a sub-field, is serialized back to text and bound
                // to the model class, so the model's fields line up with the module's top-level
                // keys.
                String json = moduleInfo.toString();
                Object data = JSON.parseObject(json, clazz);
                module = new FeedModule<Object>(moduleId, moduleName, template, data);
                module.setPageKey(pageKey);
                module.setChannel(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return module;
    }

    /**
     * Splits one feed module into one module per entry from covertFeedList. Each copy keeps the
     * source's id, name, data type, page key and channel and gets the given request params.
     * Returns null for a null module, any other data type name, or an empty entry list. The cast
     * expects LiteBookshopFeed data, which createModule binds for both feed templates.
     */
    public static List<FeedModule<?>> expandBookshopFeed(FeedModule<?> feedModule, Map<String, String> params) {
        if (feedModule != null) {
            String dataTypeName = feedModule.getDataTypeName();
            if (TextUtils.equals(dataTypeName, "NativeBookshopFeed") || TextUtils.equals(dataTypeName, "NativeBookshopGenderFeed")) {
                List<LiteBookshopFeed> liteBookshopFeeds = ((LiteBookshopFeed) feedModule.getData()).covertFeedList();
                if (liteBookshopFeeds != null && liteBookshopFeeds.size() > 0) {
                    List<FeedModule<?>> newFeedModules = new ArrayList<>();
                    for (LiteBookshopFeed liteBookshopFeed : liteBookshopFeeds) {
                        FeedModule<LiteBookshopFeed> newModule = new FeedModule<>(
                                feedModule.getModuleId(),
                                feedModule.getModuleName(),
                                feedModule.getDataType(),
                                liteBookshopFeed);
                        newModule.setRequestParams(params);
                        newModule.setPageKey(feedModule.getPageKey());
                        newModule.setChannel(feedModule.getChannel());
                        newFeedModules.add(newModule);
                    }
                    return newFeedModules;
                }
            }
        }
        return null;
    }

    /**
     * Returns the tab list of a title bar module, or null when the module is not a title bar,
     * holds other data, or has no title bar object.
     */
    public static List<TitleBar.Tabs> getTabs(FeedModule<?> feedModule) {
        if (feedModule != null) {
            String dataTypeName = feedModule.getDataTypeName();
            if (TextUtils.equals(dataTypeName, "NativeBookshopTitlebar")) {
                Object data = feedModule.getData();
                if (data instanceof LiteBookshopTitlebar) {
                    LiteBookshopTitlebar titlebar = (LiteBookshopTitlebar) data;
                    TitleBar tb = titlebar.getTitleBar();
                    if (tb != null) {
                        return tb.getTabs();
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only when the title bar holds exactly two tabs; the page parser uses this to decide
     * whether gender feed entries are split between the tabs.
     */
    public static boolean hasTwoTabs(FeedModule<?> feedModule) {
        if (feedModule != null) {
            String dataTypeName = feedModule.getDataTypeName();
            if (TextUtils.equals(dataTypeName, "NativeBookshopTitlebar")) {
                Object data = feedModule.getData();
                if (data instanceof LiteBookshopTitlebar) {
                    LiteBookshopTitlebar titlebar = (LiteBookshopTitlebar) data;
                    TitleBar tb = titlebar.getTitleBar();
                    if (tb != null) {
                        List<TitleBar.Tabs> tabs = tb.getTabs();
                        if (tabs != null && tabs.size() == 2) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds a carousel module as a banner module: each carousel entry's schema, url and book id
     * become a banner's scheme, image url and book id. The new module has an empty id and data
     * type "carousel". Returns null when the module, its data or its entry list is null; an empty
     * entry list gives a banner with no entries.
     */
    public static FeedModule<?> convertCarousel(FeedModule<?> module) {
        if (module != null) {
            CategoryCarousel carousel = ((CategoryCarousel) module.getData());
            if (carousel != null) {
                List<CategoryCarousel.BookCarousel> bookCarouselList = carousel.getBookUrlList();
                if (bookCarouselList != null) {
                    List<LiteBookshopBanner.Banners> bannerList = new ArrayList<>();
                    for (CategoryCarousel.BookCarousel bookCarousel : bookCarouselList) {
                        LiteBookshopBanner.Banners banner = new LiteBookshopBanner.Banners();
                        banner.setScheme(bookCarousel.getSchema());
                        banner.setImgUrl(bookCarousel.getUrl());
                        banner.setBookId(bookCarousel.getBookId());
                        bannerList.add(banner);
                    }
                    LiteBookshopBanner liteBookshopBanner = new LiteBookshopBanner();
                    liteBookshopBanner.setBanners(bannerList);
                    // The display template is set here because this banner is built in code rather
                    // than bound from JSON by createModule.
                    liteBookshopBanner.setDisplayTemplate("NativeBookshopBanner");
                    return new FeedModule<LiteBookshopBanner>("", "carousel", liteBookshopBanner);
                }
            }
        }
        return null;
    }

    /**
     * Splits a "rank" module into one module per CategoryRank returned by coverCategoryRankList,
     * which receives the channel, category, column and page key. Each new module has an empty id
     * and type "rank" and copies only the channel from the source. Returns null for other types or
     * an empty result.
     */
    public static List<FeedModule<?>> expandRankList(FeedModule<?> module, String channelId, String categoryId,
                                                     String column, String pageKey) {
        if (module != null) {
            String dataTypeName = module.getDataTypeName();
            if (TextUtils.equals(dataTypeName, "rank")) {
                List<CategoryRank> categoryRankList = ((CategoryRank) module.getData()).coverCategoryRankList(channelId, categoryId, column, pageKey);
                if (categoryRankList != null && categoryRankList.size() > 0) {
                    List<FeedModule<?>> newFeedModules = new ArrayList<>();
                    for (CategoryRank categoryRank : categoryRankList) {
                        FeedModule<Object> newModule = new FeedModule<>("", "rank", categoryRank);
                        newModule.setChannel(module.getChannel());
                        newFeedModules.add(newModule);
                    }
                    return newFeedModules;
                }
            }
        }
        return null;
    }
}
