/*
 * Resolves the view for a page index. It reuses a cached view, otherwise asks the registered
 * PageViewFactory, otherwise builds one by reflection from the class registered for that index,
 * and finally falls back to ReadPageView. The factory's type map (index to view class) drives both
 * getPageViewClass and the reverse lookup getPageViewType. The view cache is bypassed whenever the
 * drawer captured at construction reports type 2.
 */
package com.bravadex.android.readsdk.page;

import android.content.Context;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;
import com.bravadex.android.readsdk.view.reader.page.ReadPageView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 主要包括如何设置要使用的PageView（UI层）、如何获取PageView（数据层）。
 */
public class PageViewProvider {

    private final Reader mReader;
    private final PageScrapCache pageCache;
    /**
     * Taken once from the reader in the constructor; shouldSkipCache always checks this instance,
     * not the reader's current strategy.
     */
    private final PageDrawer paginateStrategy;
    private PageViewFactory pageViewCreator;

    public PageViewProvider(Reader reader, PageScrapCache pageCache) {
        this.mReader = reader;
        this.pageCache = pageCache;
        this.paginateStrategy = reader.getPaginateStrategy();
    }

    public AbstractPageView getPageView(int index) {
        Reader reader = mReader;
        if (reader == null) {
            return null;
        }
        AbstractPageView pageView;
        pageView = getCachedPageView(index);

        if (pageView == null && pageViewCreator != null) {
            pageView = pageViewCreator.createPageView(index, mReader);
        }

        // A view from the cache or the factory must be exactly the registered class, and
        // subclasses do not count. Example: a cached custom view at an index with no registration
        // is replaced by a new ReadPageView. Debug builds throw instead.
        final Class<? extends AbstractPageView> pageViewClass = getPageViewClass(index);

        if (pageView == null) {
            pageView = createPageView(pageViewClass);
        } else if (pageView.getClass() != pageViewClass) {
            if (SdkConfig2.isDebug()) {
                throw new RuntimeException("pageView和注册的类型不一致！！！");
            }
            pageView = createPageView(pageViewClass);
        }

        // Reached when reflection returns null, for example when the class has no public (Context,
        // Reader) constructor.
        if (pageView == null) {
            pageView = new ReadPageView(reader.getContext(), reader);
        }

        // Every view this method returns, whether cached, created or the fallback, is first passed
        // to the factory's releasePageView.
        notifyViewReady(pageView);
        return pageView;
    }

    private void notifyViewReady(AbstractPageView pageView) {
        if (pageViewCreator == null) {
            return;
        }
        pageViewCreator.releasePageView(pageView);
    }

    private AbstractPageView createPageView(Class<? extends AbstractPageView> pageViewClass) {
        if (mReader == null || pageViewClass == null) {
            return null;
        }
        try {
            // getConstructor finds only public constructors; any failure is printed and yields
            // null.
            Constructor<? extends AbstractPageView> constructor = pageViewClass.getConstructor(
                    Context.class, Reader.class);
            return constructor.newInstance(mReader.getContext(), mReader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取用户注册的PageView类型
     */
    public Class<? extends AbstractPageView> getPageViewClass(int index) {
        // A missing factory, an empty map and an unregistered index all resolve to
        // ReadPageView.class.
        if (pageViewCreator == null) {
            if (SdkConfig2.isDebug()) {
                SdkUtils.log("not set a PageViewCreator!");
            }
            return ReadPageView.class;
        }

        final HashMap<Integer, Class<? extends AbstractPageView>> pageViewTypes = pageViewCreator.getPageViewTypes();
        if (pageViewTypes == null || pageViewTypes.isEmpty()) {
            return ReadPageView.class;
        }
        Class<? extends AbstractPageView> viewClass = pageViewTypes.get(index);
        if (viewClass == null) {
            return ReadPageView.class;
        }
        return viewClass;
    }

    /**
     * 获取一个class的PageView所对应的type
     */
    public int getPageViewType(Class<? extends AbstractPageView> viewClass) {
        if (pageViewCreator == null) {
            if (SdkConfig2.isDebug()) {
                SdkUtils.log("not set a PageViewCreator ");
            }
            return 0;
        }

        final HashMap<Integer, Class<? extends AbstractPageView>> pageViewTypes = pageViewCreator.getPageViewTypes();
        if (pageViewTypes == null || pageViewTypes.isEmpty()) {
            return 0;
        }
        // Matches by class identity. If one class is registered under several keys, HashMap
        // iteration order decides which key comes back. No factory, an empty map, no match or a
        // null key all give 0.
        for (Map.Entry<Integer, Class<? extends AbstractPageView>> entry : pageViewTypes.entrySet()) {
            if (entry != null && entry.getValue() != null) {
                if (entry.getValue() == viewClass) {
                    if (entry.getKey() == null) {
                        return 0;
                    }
                    return entry.getKey();
                }
            }
        }
        return 0;
    }

    /**
     * 设置用户自定义的PageView类型
     *
     * @param pageViewCreator {@link PageViewFactory}
     */
    public void setPageViewCreator(PageViewFactory pageViewCreator) {
        this.pageViewCreator = pageViewCreator;
    }

    public AbstractPageView getCachedPageView(int index) {
        if (shouldSkipCache()) {
            return null;
        }
        // A null result from obtainView counts as a cache miss.
        if (pageCache != null) {
            return pageCache.obtainView(index);
        }
        return null;
    }

    private boolean shouldSkipCache() {
        // type 2: clear-background drawer
        return paginateStrategy != null && paginateStrategy.getType() == 2;
    }
}
