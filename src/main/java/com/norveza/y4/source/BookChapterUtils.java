/*
 * Static helpers for chapter data: mapping a channel name to a numeric code, copying a book's
 * stored buy-checkbox selection into its auto-buy state, and prefixing volume names onto chapter
 * names in a catalog list. The volume name blacklist is read from app resources the first time it
 * is needed and then kept in a static field shared by all calls.
 */
package com.norveza.y4.source;

import android.text.TextUtils;

import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.support.global.app.AppContextHolder;

import java.util.Arrays;
import java.util.List;

public class BookChapterUtils {
	
	/**
	 * Null until mergeVolumeChapterNames first needs it in the single-volume case.
	 */
	private static List<String> blacklistVolumeNames;
	/**
	 * Maps a channel name to its code, e.g. "migu" gives 10 and "shenma" gives 9; empty, "norveza"
	 * and unknown names all give 1.
	 */
	public static int getChannelCode(final String channelCode) {
		if (TextUtils.isEmpty(channelCode)) {
			return 1;
		}
		if (TextUtils.equals("migu", channelCode)) {
			return 10;
		} else if (TextUtils.equals("shenma", channelCode)) {
			return 9;
		} else if (TextUtils.equals("norveza", channelCode)) {
			return 1;
		}
		return 1;
	}

	/**
	 * Copies the stored buy-checkbox state into the auto-buy state; values 0 and 1 are written
	 * through, while other values and a missing book change nothing.
	 */
	public static void setAutoBuyState(String bid,String userId) {
		BookInfoBean bookInfo = BookInfoProvider.getInstance().getBookInfoBean(null, bid, userId);
		if (bookInfo == null) {
			return;
		}
		int ratestate = bookInfo.getBuyCheckboxSelectState();
		if (ratestate == 0) {
			BookInfoProvider.getInstance().updateAutoBuyBookState(bookInfo.getBookId(), null, userId,0);
		} else if (ratestate == 1) {
			BookInfoProvider.getInstance().updateAutoBuyBookState(bookInfo.getBookId(), null, userId,1);
		}
	}
	
	/**
	 * 将卷名拼接到该卷之后第一个章节的名字前，格式为“卷名 章节名字”。
	 * 至多只有一个分卷时，卷名在黑名单中的分卷不拼接。
	 */
	public static void mergeVolumeChapterNames(List<ChapterCatalogBean> catalogs) {
		// The first loop leaves noAdChapter true only when at most one entry has state 0; two or
		// more such entries make it false, and an empty list leaves it false.
		boolean noAdChapter = false;
		String currentState;
		String lastState = null;
		StringBuilder newChapterName = new StringBuilder();
		int count = 0;
		for (final ChapterCatalogBean catalog : catalogs) {
			if (catalog.getChapterState() == 0) {
				count++;
			}
			if (count > 1) {
				noAdChapter = false;
				break;
			}
			noAdChapter = true;
		}
		for (final ChapterCatalogBean catalog : catalogs) {
			// currentState starts as the volume name still pending from earlier entries.
			currentState = lastState;
			if (catalog.getChapterState() == 0) {
				currentState = catalog.getChapterName();
				lastState = currentState;
				// The blacklist is applied only when there is at most one volume; a blacklisted
				// name is cleared from lastState, so no chapter gets it as a prefix.
				if (noAdChapter) {
					if (blacklistVolumeNames == null) {
						blacklistVolumeNames = Arrays.asList(AppContextHolder.getAppContext().getResources()
								.getStringArray(R.array.array_blacklist_volume_name));
					}
					if (!TextUtils.isEmpty(currentState) && blacklistVolumeNames.contains(currentState)) {
						lastState = null;
					}
				}
			} else if (catalog.getChapterState() == 1 && currentState != null) {
				// Example: volume "V1" followed by chapters "C1" and "C2" gives "V1 C1" and leaves
				// "C2" unchanged, because the pending name is cleared after the first chapter; an
				// empty pending name is cleared without touching the chapter.
				if (!TextUtils.isEmpty(currentState)) {
					newChapterName.setLength(0);
					newChapterName.append(currentState).append(" ").append(catalog.getChapterName());
					catalog.setChapterName(newChapterName.toString());
				}
				currentState = null;
				lastState = null;
			}
		}
	}
	
	
}
