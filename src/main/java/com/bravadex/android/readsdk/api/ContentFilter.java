/*
 * Declares yes-or-no checks that decide which resource paths, font files and page elements of
 * three kinds are accepted.
 */
package com.bravadex.android.readsdk.api;

import com.bravadex.android.readsdk.bean.PageContent;

public interface ContentFilter {

    boolean acceptResourcePath(String resourcePath);

    boolean acceptElement(PageContent.ResourceInfo resourceInfo);

    boolean acceptFontFile(String fontPath);

    boolean acceptElement(PageContent.ImageArea imageArea);

    boolean acceptElement(PageContent.TextHolder textHolder);

}
