/*
 * Wraps ClickStrategyDelegate as an extension that supplies a gesture listener and no renderer,
 * registering the delegate as a param observer when it is built.
 */
package com.bravadex.android.readsdk.extension.touch;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.extension.BaseExtension;
import com.bravadex.android.readsdk.extension.GestureListener;
import com.bravadex.android.readsdk.extension.Renderer;
import com.bravadex.android.readsdk.view.ReadView;

public class TouchClickExtension extends BaseExtension {

    private final ClickStrategyDelegate clickExtension;

    public TouchClickExtension(Reader reader, ReadView readView) {
        super(reader);

        clickExtension = new ClickStrategyDelegate(reader, readView);
        // Registered once here, so the delegate receives every later param change from the reader.
        reader.registerParamObserver(clickExtension);
    }

    @Override
    public GestureListener getGestureListener() {
        return clickExtension;
    }

    @Override
    public Renderer getRenderer() {
        return null;
    }
}
