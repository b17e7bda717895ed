/*
 * Keeps a local table of font records behind a lazily created singleton that holds one ORMLite
 * RuntimeExceptionDao. Bulk writes run as Callables handed to openTransactionManager:
 * storeFontData only inserts, while saveData replaces the whole table and carries downLoadState 5
 * over by font ID. Single-row reads go by file name, URL-based updates set downLoadState, and
 * getMaxFontUpdateTime reads the largest updateTime, which resetFontUpdateTime sets to 0 on every
 * row. SQL errors are printed and turn into null, -1 or 0 results.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.norveza.app.NorvezaApplication;
import com.norveza.database.dao.BaseDao;
import com.norveza.service.down.bean.FontInfo;
import com.norveza.support.global.AppLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class FontInfoDownloadDao extends BaseDao{

	/**
	 * Assigned in the constructor without a try block, so the methods use it with no null check,
	 * unlike CollectionInfoDao.
	 */
	private RuntimeExceptionDao<FontInfo,Integer> mDao;

	private static FontInfoDownloadDao mInstance;

	public synchronized static FontInfoDownloadDao getInstance() {
		if (mInstance == null) {
			mInstance = new FontInfoDownloadDao(NorvezaApplication.getContext());
		}
		return mInstance;
	}

	private FontInfoDownloadDao(Context context) {
		mDao = NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext())
				.getRuntimeExceptionDao(FontInfo.class);
	}
	
	/** 获取所有字体信息数据列表 */
	public List<FontInfo> getFontInfoList() {
		// Returns every stored font with no ordering applied, or null if the query fails.
		QueryBuilder<FontInfo, Integer> queryBuilder = mDao.queryBuilder();
		try{
			return queryBuilder.query();
		}catch(SQLException e){
			e.printStackTrace();
		}
		return null;
	}
	
	/** 根据文件名称获取字体数据信息 */
	public FontInfo getFontInfo(String fontFileName){
		// Returns the first row whose fontFileName matches. An empty name, no match or a query
		// error gives null.
		if (TextUtils.isEmpty(fontFileName)) {
			return null;
		}
		QueryBuilder<FontInfo, Integer> queryBuilder = mDao.queryBuilder();
		try {
			queryBuilder.where().eq("fontFileName", fontFileName);
			List<FontInfo> list = queryBuilder.query();
			if (list != null && !list.isEmpty()) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** 保存字体信息到本地（事务处理） */
	public void storeFontData(final List<FontInfo> fontInfoList) {
		// A null or empty list does nothing. Each font is inserted as a new row with no lookup for
		// an existing one; the summed create counts are only logged.
		if (fontInfoList != null && !fontInfoList.isEmpty()) {
			Callable<Void> callable = new Callable<Void>() {
				@Override
				public Void call() {
					int num = 0;
					for (FontInfo info : fontInfoList) {
						num += mDao.create(info);
					}
					AppLog.error("FontInfoDownDao","createNum = " + num);
					return null;
				}
			};
			try {
				openTransactionManager(NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()),callable);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 保存字体信息到本地（事务处理） */
	public void saveData(final List<FontInfo> fontInfoList) {
		// A null or empty list leaves the table untouched, so the delete below only runs when
		// there is a replacement list.
		if (fontInfoList != null && !fontInfoList.isEmpty()) {
			Callable<Void> callable = new Callable<Void>() {
				@Override
				public Void call() throws Exception{
					QueryBuilder<FontInfo, Integer> queryBuilder = mDao.queryBuilder();
					List<FontInfo> downLoadFonts = new ArrayList<FontInfo>();
					try {
						//先把当前数据库保存已经下载完毕的字体信息数据
						queryBuilder.where().eq("downLoadState", 5);
						// If this query fails, the exception is printed and the empty list stays,
						// so no state is carried over.
						downLoadFonts = queryBuilder.query();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					Map<String, FontInfo> allFont = null;
					if (downLoadFonts != null && !downLoadFonts.isEmpty()) {
						// Indexed by font ID so that each incoming font can be looked up directly.
						allFont = new HashMap<String, FontInfo>(16);
						for (FontInfo fontInfo : downLoadFonts) {
							allFont.put(fontInfo.getFontId(), fontInfo);
						}
					}
					if (downLoadFonts != null) {
						downLoadFonts.clear();
					}
					//先删除数据库数据，再保存到数据库
					DeleteBuilder<FontInfo, Integer> mDeleteBuilder = mDao.deleteBuilder();
					// Deletes every row, including the state-5 rows just read, before reinserting
					// the given list. For example, a stored font A in state 5 gives an incoming
					// font A state 5 again, while a new font B keeps its own state. Stored fonts
					// missing from the new list are gone.
					int delNum = mDeleteBuilder.delete();
					int createNum = 0;
					boolean isContainsFont = (allFont != null && !allFont.isEmpty());
					for (FontInfo info : fontInfoList) {
						// Null entries skip the state check.
						if (isContainsFont && null != info) {
							if (allFont.containsKey(info.getFontId())) {
								info.setDownLoadState(5);
							}
						}
						createNum += mDao.create(info);
					}
					AppLog.error("FontInfoDownDao","delNum = " + delNum + ", createNum = " + createNum);
					return null;
				}
			};
			
			try {
				openTransactionManager(NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()),callable);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 更新字体下载状态<br/>
	 */
	public int updateFontInfoData(String fontUrl,int downLoadState) {
		// Sets downLoadState on every row with this URL and returns the number of rows changed. It
		// returns -1 on a SQL error, so 0 means no row had that URL.
		UpdateBuilder<FontInfo, Integer> mUpdateBuilder = mDao.updateBuilder();
		try {
			mUpdateBuilder.where().eq("fontUrl", fontUrl);
			mUpdateBuilder.updateColumnValue("downLoadState", downLoadState);
			return mUpdateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/** 获取字体数据信息的最大更新时间 */
	public long getMaxFontUpdateTime(){
		QueryBuilder<FontInfo, Integer> queryBuilder = mDao.queryBuilder();
		try{
			// Sorts updateTime in descending order and takes one row. An empty table or an error
			// gives 0.
			queryBuilder.orderBy("updateTime", false);
			queryBuilder.limit(1l);
			List<FontInfo> list = queryBuilder.query();
			if(list != null && !list.isEmpty()){
				return list.get(0).getUpdateTime();
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
		return 0l;
	}

	/**
	 * 重置更新时间<br>
	 */
	public void resetFontUpdateTime() {
		UpdateBuilder<FontInfo, Integer> mUpdateBuilder = mDao.updateBuilder();
		try {
			// No where clause is set, so every row is updated; afterwards getMaxFontUpdateTime
			// returns 0.
			mUpdateBuilder.updateColumnValue("updateTime", 0);
			int res = mUpdateBuilder.update();
			AppLog.debug("FontInfoDownloadDao", "upgrade resetFontUpdateTime updateCount=" + res);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
}
