/*
 * Creates the view for one page button from its view type: type 2 yields a MonthOpenView built
 * from the reader's context, and every other value yields a CountdownPayButtonView. The view is
 * then bound to the button data and themed before it is returned.
 */
package com.norveza.reader.extensions;

import com.bravadex.android.readsdk.api.Reader;
import com.norveza.reader.extensions.view.MonthOpenView;
import com.norveza.reader.extensions.view.PayItemView;
import com.norveza.reader.extensions.view.CountdownPayButtonView;

public class PageViewFactory {

    public static PayItemView createPageView(Reader reader, PageButtonInfo buttonInfo) {
        int viewType = buttonInfo.getViewType();
        PayItemView pageView;
        switch (viewType) {
            case 0:
            default:
                pageView=new CountdownPayButtonView(reader);
                break;
            case 2:
                pageView=new MonthOpenView(reader.getContext());
                break;
            case 3:
                pageView=new CountdownPayButtonView(reader);
                break;
            case 1:
                pageView=new CountdownPayButtonView(reader);
                break;
        }
        // Data is bound before the theme is applied.
        pageView.bindData(buttonInfo);
        pageView.applyTheme();
        return pageView;
    }
}
