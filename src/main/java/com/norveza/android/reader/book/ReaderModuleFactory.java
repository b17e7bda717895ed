/*
 * Picks the reader factory for a book from its type code. Null info or an unlisted type returns
 * null, so callers must check the result.
 */
package com.norveza.android.reader.book;

import android.content.Context;

import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.content.PagedReaderFactory;
import com.norveza.android.reader.book.epub.EpubReaderFactory;
import com.norveza.android.reader.local.LocalReaderFactory;

public class ReaderModuleFactory {

    public static BookReaderFactory createFactory(Context context, ReadBookInfo info) {
       if(info == null){
           return null;
       }
       BookReaderFactory factory = null;
        int bookType = info.getType();
        // Type 1 builds the EPUB factory, 2 the paged factory and 3 the local factory; any other
        // value leaves factory null.
        switch (bookType){
            case 1:
                factory = new EpubReaderFactory(context, info);
                break;
            case 2:
                factory = new PagedReaderFactory(context, info);
                break;
            case 3:
                factory = new LocalReaderFactory(context, info);
                break;
            default:
                break;
        }
        return factory;
    }

}
