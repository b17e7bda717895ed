package com.bravadex.android.readsdk.a.book;

import com.bravadex.android.readsdk.bean.PageData;
import com.bravadex.android.readsdk.controller.MarkInfo;

/**
 * Interface for marking filters.
 */
public interface MarkFilter {
  /**
   * Determines whether the marker matches the filter conditions.
   * @param markInfo  The marker information.
   * @param pageData  The page data.
   * @return True if the mark matches the filter, otherwise false.
   */
  boolean matches(final MarkInfo markInfo, final PageData pageData);
}
