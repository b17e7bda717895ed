/*
 * Hands each page state change to the reader's paginate strategy, which draws the page into the
 * layer context using the engine's render params.
 */
package com.bravadex.android.readsdk.extension.paginate;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.engine.ReadEngineFacade;
import com.bravadex.android.readsdk.extension.DefaultExtensionListener;
import com.bravadex.android.readsdk.page.PageLayerDrawer;

public class PaginateExtension extends DefaultExtensionListener {
    private final ReadEngineFacade engineWrapper;
    private final Reader mReader;

    public PaginateExtension(Reader reader) {
        super(reader);
        mReader = reader;
        engineWrapper = reader.getEngineWrapper();
    }

    @Override
    public void onPageStateChanged(PageLayerDrawer.LayerDrawContext context, boolean changed) {
        // The strategy is fetched on every call, so one set on the reader later is used at the
        // next change.
        mReader.getPaginateStrategy().drawPage(context, engineWrapper.getRenderParams());
    }

}
