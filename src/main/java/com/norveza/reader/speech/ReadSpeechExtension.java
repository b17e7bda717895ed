/*
 * Creates a HighlightLayer on the reader's view, registers it with the reader as its own
 * extension, and forwards highlight settings to it. setFontSize passes its argument on as the
 * highlight colour, setSpeakingIndex passes it on as the stroke width, and setHighlightRects sets
 * the rectangles to highlight. The extension itself supplies no renderer.
 */
package com.norveza.reader.speech;

import android.graphics.Rect;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.extension.BaseExtension;
import com.bravadex.android.readsdk.extension.Renderer;
import com.bravadex.android.readsdk.extension.highlight.HighlightLayer;

import java.util.List;

public class ReadSpeechExtension extends BaseExtension {

    private HighlightLayer readExtension;

    public ReadSpeechExtension(Reader reader) {
        super(reader);
        readExtension = new HighlightLayer(reader.getReadView());
        reader.addExtension(readExtension);
    }

    public void onViewSizeChanged(int width, int height) {

    }

    public void setFontSize(int highlightColor) {
        this.readExtension.setHighlightColor(highlightColor);
    }

    public void setSpeakingIndex(int strokeWidth) {
        this.readExtension.setStrokeWidth(strokeWidth);
    }

    public void setHighlightRects(List<Rect> rects) {
        this.readExtension.setHighlightRects(rects);
    }

    @Override
    public Renderer getRenderer() {
        return null;
    }
}
