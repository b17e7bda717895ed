/*
 * Declares how a page renderer, bound to a Reader, records and looks up the draw type of each page
 * position.
 */
package com.norveza.android.reader.page;

import com.bravadex.android.readsdk.api.Reader;

public interface PageDrawHandler {
    void resetPageDraw();

    void setPageDrawType(int position, PageDrawTypeEnum type);

    void bindReader(Reader reader);

    PageDrawTypeEnum getPageDrawType(int position);
}
