/*
 * Abstract hook for building and releasing page views by an int page type, and for listing which
 * view class each type maps to.
 */
package com.bravadex.android.readsdk.page;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

import java.util.HashMap;

public abstract class PageViewFactory {

    public abstract AbstractPageView createPageView(int pageType, Reader reader);

    public abstract void releasePageView(AbstractPageView view);

    public abstract HashMap<Integer, Class<? extends AbstractPageView>> getPageViewTypes();
}
