/*
 * Puts a header and a footer into a parent view and refreshes them with a page's mark info. When
 * called off the main thread, each update reposts itself there, then finds the current view by its
 * fixed id inside the parent. With a factory set, the existing view is either kept or replaced by
 * a new component. Without a factory, an existing component is refreshed and a view that is not a
 * component is left alone. New components come from the factory or, when it gives none, from the
 * built-in HeaderView and FooterView.
 */
package com.bravadex.android.readsdk.view.reader.headerfooter;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.readsdk.R;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.util.CommonUtils;

/**
 * Header Footer 管理器
 */
public class HeaderFooterManager {

    /**
     * Null until setFactory. It is read on every update, so a change applies from the next one.
     */
    private HeaderFooterFactory factory;
    private final Reader mReader;

    public HeaderFooterManager(Reader reader) {
        mReader = reader;
    }

    /**
     * Does nothing for a null parent. A null markInfo is passed on to refresh here, unlike in
     * updateFooter.
     */
    public void updateHeader(ViewGroup parent, MarkInfo markInfo) {
        if (parent == null) {
            return;
        }
        // Reposted with the same arguments and returned at once, so the header only changes later,
        // on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateHeader(parent, markInfo);
                }
            });
            return;
        }
        View headerView = parent.findViewById(R.id.header_view);

        // Null when no view has the id, or when the view found is not a component.
        HeaderComponent headerComponent = headerView instanceof HeaderComponent ? (HeaderComponent) headerView : null;
        if (headerView != null) {
            // Without a factory, an existing header (a reused page's) is kept and refreshed below.
            if (factory != null) {
                // 如果 header view已经存在，则只替换初始化的 header view
                boolean shouldReplaceHeader = (factory.shouldReplaceHeader() && !isDefaultHeader(headerView)) ? false : true;
                if (shouldReplaceHeader) {
                    parent.removeView(headerView);
                    headerComponent = createDefaultHeader();
                } else {
                    //非初始化的Header，如果不是组件，则移到最顶层
                    if (!(headerView instanceof HeaderComponent)) {
                        // A plain custom view is raised and reported, but never refreshed, because
                        // it has no refresh method.
                        headerView.bringToFront();
                        if (factory != null) {
                            factory.onHeaderAttached(headerView);
                        }

                        return;
                    } else {
                        headerComponent = (HeaderComponent) headerView;
                    }
                }
            }
        } else {
            headerComponent = createDefaultHeader();
        }
        if (headerComponent != null) {
            View targetView = headerComponent.getHeaderView();
            if (targetView != null) {
                // Only a view with no parent gets the id and is added. A view already in any
                // parent, this one or another, is just raised.
                if (targetView.getParent() == null) {
                    headerComponent.getHeaderView().setId(R.id.header_view);
                    parent.addView(headerComponent.getHeaderView());
                }
                targetView.bringToFront();
            }
            if (factory != null) {
                // Called on every update, for kept and new headers alike, and it can receive null
                // when the component has no view.
                factory.onHeaderAttached(targetView);
            }
            headerComponent.refresh(markInfo);
        }
    }

    private boolean isDefaultHeader(View headerView) {
        return headerView instanceof HeaderView;
    }

    public void updateFooter(ViewGroup parent, MarkInfo markInfo) {
        // Unlike the header, the footer needs mark info, because FooterView reads its chapter
        // index without a null check.
        if (parent == null || markInfo == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFooter(parent, markInfo);
                }
            });
            return;
        }
        View footerView = parent.findViewById(R.id.footer_view);
        FooterComponent footerComponent = footerView instanceof FooterComponent ? (FooterComponent) footerView : null;
        if (footerView != null) {
            if (factory != null) {
                // 如果 footer view已经存在，则只替换初始化的 footer view
                boolean shouldReplaceFooter = (factory.shouldReplaceFooter() && !isDefaultFooter(footerView)) ? false : true;
                if (shouldReplaceFooter) {
                    parent.removeView(footerView);
                    footerComponent = createDefaultFooter();
                } else {
                    // 设置了非初始化的footer view 那么应该只是添加到顶层
                    if (!(footerView instanceof FooterComponent)) {
                        footerView.bringToFront();
                        if (factory != null) {
                            factory.onFooterAttached(footerView);
                        }
                        return;
                    } else {
                        footerComponent = (FooterComponent) footerView;
                    }
                }
            }
        } else {
            footerComponent = createDefaultFooter();
        }

        if (footerComponent != null) {
            View targetView = footerComponent.getFooterView();
            if (targetView != null) {
                if (targetView.getParent() == null) {
                    // The id is how the next update, and NorvezaReaderView's removal, find this
                    // view.
                    targetView.setId(R.id.footer_view);
                    parent.addView(targetView);
                }
                targetView.bringToFront();
            }
            if (factory != null) {
                factory.onFooterAttached(targetView);
            }
            footerComponent.refresh(markInfo);
        }
    }

    private boolean isDefaultFooter(View footerView) {
        return footerView instanceof FooterView;
    }

    /**
     * Returns null only without a reader, and then the update adds nothing. A factory that returns
     * null falls back to HeaderView.
     */
    private HeaderComponent createDefaultHeader() {
        if (mReader == null) {
            return null;
        }
        HeaderComponent headerComponent = null;
        if (factory != null) {
            headerComponent = factory.createHeader(mReader);
        }
        if (headerComponent == null) {
            headerComponent = new HeaderView(mReader.getContext(), mReader);
        }

        return headerComponent;
    }

    public void setFactory(HeaderFooterFactory factory) {
        this.factory = factory;
    }

    /**
     * Same fallback as createDefaultHeader, using FooterView.
     */
    private FooterComponent createDefaultFooter() {
        if (mReader == null) {
            return null;
        }
        FooterComponent footerComponent = null;
        if (factory != null) {
            footerComponent = factory.createFooter(mReader);
        }
        if (footerComponent == null) {
            footerComponent = new FooterView(mReader.getContext(), mReader);
        }

        return footerComponent;
    }
}
