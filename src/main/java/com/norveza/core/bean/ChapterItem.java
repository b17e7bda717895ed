/*
 * Pairs a catalog chapter with its list position, which is -1 when unset, plus load parameters.
 */
package com.norveza.core.bean;

import com.norveza.model.bean.ChapterLoadParams;

public class ChapterItem {
    public ChapterCatalogBean chapter = null;
    public int position = -1;
    public String hide;

    public ChapterLoadParams extra = null;
}
