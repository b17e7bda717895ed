/*
 * Interface declaring no methods; implementing it adds only the type.
 */
package com.norveza.bookshelf.readhistory.listener;

public interface HistoryMarker {
}
