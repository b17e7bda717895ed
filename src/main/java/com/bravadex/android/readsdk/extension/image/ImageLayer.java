/*
 * Places one image widget for each valid image of a composed page and fills each widget
 * asynchronously from the resource cache. Image bounds are mapped to layer coordinates by the
 * current page drawer, which the layer tracks by registering as an observer so that setPosition
 * swaps in a new one. A loaded drawable gets the optional color filter before it is shown, and the
 * layer hides itself when the page is not composed or has no images.
 */
package com.bravadex.android.readsdk.extension.image;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.SimpleExtension;
import com.bravadex.android.readsdk.extension.view.ReaderLayer;
import com.bravadex.android.readsdk.fetch.ResourceCache;
import com.bravadex.android.readsdk.fetch.ResultCallback;
import com.bravadex.android.readsdk.page.drawer.PageDrawer;
import com.bravadex.android.readsdk.page.drawer.PageDrawerListener;
import com.bravadex.android.readsdk.util.CommonUtils;
import com.bravadex.android.readsdk.view2.ImageWidget;

import java.util.List;

public class ImageLayer extends ReaderLayer implements PageDrawerListener {

    private final ResourceCache imageSource;
    private final Context context;
    private final Reader reader;
    private ColorProvider colorProvider;

    private PageDrawer paginateStrategy;

    /**
     * Wraps the layer in a generic extension; the constructor has already registered the layer as
     * a paginate-strategy observer.
     */
    public static Extension create(Reader reader, ResourceCache imageSource) {
        return SimpleExtension.create(reader, new ImageLayer(reader, imageSource));
    }

    public ImageLayer(Reader reader, ResourceCache imageSource) {
        super(reader);
        this.reader = reader;
        context = reader.getContext();
        this.imageSource = imageSource;
        paginateStrategy = reader.getPaginateStrategy();
        reader.registerPaginateStrategyObserver(this);
    }

    public void setColorProvider(ColorProvider colorProvider) {
        this.colorProvider = colorProvider;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public void onPositionChanged(MarkInfo mark) {
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // set container size
        setBounds(0, 0, w, h);
    }

    @Override
    public void setPosition(PageDrawer drawer) {
        this.paginateStrategy = drawer;
    }

    @Override
    protected void updateData(final MarkInfo markInfo) {
        // For an uncomposed page the layer is only hidden; its existing widgets stay until a page
        // with images arrives.
        if (!markInfo.isComposed()) {
            setVisible(false);
        } else {
            List<PageContent.ResourceInfo> images = imageSource.getValidImages(markInfo);
            if (CommonUtils.isCollectionNotEmpty(images)) {
                // Old widgets are cleared only on this path; with an empty image list they remain,
                // but the layer is hidden.
                removeAllViews();
                for (final PageContent.ResourceInfo image : images) {
                    final ImageWidget imageWidget = new ImageWidget(context);
                    Rect rect;
                    if (paginateStrategy != null) {
                        // Maps the image bounds for this mark through the current drawer; without
                        // a drawer, the raw bounds are copied into a new Rect.
                        rect = paginateStrategy.getMarkBounds(markInfo, image.getBounds());
                    } else {
                        rect = new Rect(image.getBounds());
                    }
                    imageWidget.setFrame(rect.left, rect.top, rect.right, rect.bottom);
                    imageWidget.setBackgroundColor(reader.getRenderParams().getPageNumberColor());
                    Drawable drawable = BitmapDrawable.createFromPath(reader.getRenderParams().getHeaderText());
                    imageWidget.setImageDrawable(drawable);
                    // CENTER_INSIDE applies to the initial drawable; the callback switches to
                    // FIT_XY once the loaded image is set.
                    imageWidget.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageSource.loadImage(image, markInfo, new ResultCallback() {
                        @Override
                        public void onResult(final ImageResult result) {
                            // Each callback holds its own widget. The color provider is read when
                            // the result arrives, so one set after loadImage still applies; a null
                            // drawable skips the filter but is still set, which clears the
                            // widget's image.
                            if (result.drawable != null && colorProvider != null) {
                                result.drawable.setColorFilter(colorProvider.getColorFilter());
                            }
                            // Drops the initial background so only the loaded image shows.
                            imageWidget.setBackground(null);
                            imageWidget.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageWidget.setFlag(true);
                            imageWidget.setImageDrawable(result.drawable);
                        }
                    });
                    addWidget(imageWidget);
                }
                setVisible(true);
            } else {
                setVisible(false);
            }
        }
    }

    public interface ColorProvider {

        ColorFilter getColorFilter();
    }
}
