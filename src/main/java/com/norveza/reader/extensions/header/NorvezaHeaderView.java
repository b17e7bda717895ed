/*
 * Inflates the reader's header layout into a relative layout and fills its background with skin
 * color C5. Render param updates are passed on to the title view and reapply that color, and a
 * refresh redraws all reader pages when a reader is set.
 */
package com.norveza.reader.extensions.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.norveza.controller.main.R;
import com.norveza.reader.extensions.ReaderExtension;
import com.norveza.reader.extensions.view.headtail.HeaderTitleView2;
import com.norveza.y4.skin.ReaderSkinResources;

public class NorvezaHeaderView extends RelativeLayout implements ParamsUpdatable, ReaderExtension {
    private Reader mReader;
    private HeaderTitleView2 titleView;
    private int headerHeight;
    private int minHeight;

    public NorvezaHeaderView(Context context, AttributeSet attrs) {
        // The two-argument constructor passes -1 as the default style attribute.
        this(context, attrs, -1);
    }

    public NorvezaHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attachToRoot is true, so the inflated children become children of this layout and
        // findViewById below can find the title.
        LayoutInflater.from(context).inflate(R.layout.layout_reader_head,
                this, true);

        titleView = findViewById(R.id.read_title);

        // Both heights start at 22dp in pixels.
        headerHeight = DeviceUtils.dip2px(context, 22.0F);
        minHeight = headerHeight;

        setBackgroundColor(ReaderSkinResources.getColorC5());
    }

    @Override
    public void updateParams(ReaderParams params) {
        titleView.updateParams(params);
        // The background color is read again here, so a skin change applied through a param update
        // recolors the bar.
        setBackgroundColor(ReaderSkinResources.getColorC5());
    }

    @Override
    public void onRefresh() {
        // Without a reader the refresh is a no-op.
        if (mReader != null) {
            mReader.updateAllPageContent();
        }
    }
}
