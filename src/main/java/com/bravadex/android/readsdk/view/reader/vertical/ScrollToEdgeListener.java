/*
 * Marker type with no methods, accepted by NorvezaReaderRecyclerView.setScrollToEdgeListener.
 */
package com.bravadex.android.readsdk.view.reader.vertical;

public interface ScrollToEdgeListener {
}
