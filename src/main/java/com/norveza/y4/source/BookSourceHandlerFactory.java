/*
 * Chooses a source handler or a pay handler from a book's type fields, returning null for a null
 * book or an unsupported type and logging that type in debug builds. For source handlers the sub
 * type is checked first, so sub type 3 gives the EPUB handler whatever the type. Otherwise types 1
 * and 8 give NorvezaSourceHandler and type 3 gives EpubSourceHandler.
 */
package com.norveza.y4.source;

import com.norveza.android.reader.book.BookInfo2;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.AppLog;
import com.norveza.core.chapter.ChapterSource;

/**
 * 阅读源处理能力的工厂类
 */
public class BookSourceHandlerFactory {

	/**
	 * 创建阅读数据处理能力
	 * 
	 * @param bookInfo
	 *            图书信息
	 * @param source
	 *            图书来源
	 * @return 阅读源处理能力
	 */
	public static BookSourceHandler createHandler(BookInfo2 bookInfo, ChapterSource source) {
		if (bookInfo == null) {
			return null;
		}
		int type = bookInfo.getBookType();
		if (bookInfo.getBookSubType() == 3) {
			return new EpubSourceHandler(bookInfo, source);
		}
		if (type == 1) {
			return new NorvezaSourceHandler(bookInfo, source);
		}
		if (type == 8) {
			return new NorvezaSourceHandler(bookInfo, source);
		}
		if (type == 3) {
			return new EpubSourceHandler(bookInfo, source);
		}
		if (AppConfig.DEBUG) {
			AppLog.debug("BookSourceHandlerFactory", "type:" + type);
		}
		return null;
	}

	/**
	 * 创建阅读数据处理能力
	 * 
	 * @param bookInfo
	 *            图书数据
	 * @return 阅读数据处理能力
	 */
	public static BookPayHandler createPayHandler(BookInfo2 bookInfo) {
		if (bookInfo == null) {
			return null;
		}
		int type = bookInfo.getBookType();
		// Only types 1 and 8 get a pay handler, so a type 3 book gets a source handler but no pay
		// handler.
		if (type == 1) {
			return new SourcePayHandler();
		}
		if (type == 8) {
			return new SourcePayHandler();
		}
		if (AppConfig.DEBUG) {
			AppLog.debug("BookSourceHandlerFactory", "type:" + type);
		}
		return null;
	}

}
