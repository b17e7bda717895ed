/*
 * Combines the LRU cache and the database DAO into one access point for book operation entries.
 * Writes go to the cache first and then the database. Reads try the cache and fall back to the
 * database, putting each row found into the cache. Deletes clear the cache before the database.
 */
package com.norveza.y4.operation.data;

import com.bravadex.android.utils.Singleton;
import com.norveza.y4.operation.BookOperationInfo;

import java.util.List;

/**
 *
 * <p>自执营活动数据管理</p>
 */
public class BookOperationManager {

    private static Singleton<BookOperationManager> sInstance = new Singleton<BookOperationManager>() {
        @Override
        protected BookOperationManager newInstance(final Object... args) {
            return new BookOperationManager();
        }
    };

    private BookOperationDao dao;
    private BookOperationCache cache;

    public static BookOperationManager getInstance() {
        return sInstance.get();
    }

    private BookOperationManager() {
        dao = BookOperationDao.getInstance();
        cache = BookOperationCache.getInstance();
    }

    /**
     * The same info object is passed to both layers. When an entry already exists, each layer
     * applies it to its own existing copy: the cache to its cached object, the DAO to the row it
     * loads.
     */
    public void save(BookOperationInfo info) {
        //先加到缓存中
        cache.put(info);
        //缓存结束之后，再写数据库，在写数据库的时候，会判断数据库中是否有已有的对象，
        // 并且会进行合并操作，生成一个需要更新到数据库中的数据
        dao.save(info);
    }

    /**
     * If the cache returns at least one entry, it is returned as is and the database is skipped,
     * even when some type pairs are missing. Otherwise the database result is returned, and that
     * result may be null.
     */
    public List<BookOperationInfo> queryOperations(String userId, String sourceId, String bookId) {
        List<BookOperationInfo> infoList = cache.queryOperations(userId, sourceId, bookId);
        //当缓存里面没有值的时候，查询数据库，并把数据库信息放入缓存
        if (infoList == null || infoList.isEmpty()) {
            infoList = dao.queryOperations(userId, sourceId, bookId);
            if (infoList != null && !infoList.isEmpty()) {
                for (BookOperationInfo info : infoList) {
                    cache.put(info);
                }
            }
        }
        return infoList;
    }

    /**
     * The cache removal always matches on type, while the DAO drops the type filter when type is
     * zero or less. Such a call can therefore delete more database rows than cache entries.
     */
    public void delete(String userId, String sourceId, String bookId, int type, int subType) {
        //先删除缓存数据，再删除数据库数据
        cache.remove(userId, sourceId, bookId, type, subType);
        dao.deleteOperationsBySubType(userId, sourceId, bookId, type, subType);
    }

    public void deleteBookOperations(String userId, String sourceId, String bookId) {
        //先删除缓存数据，再删除数据库数据
        cache.removeBookOperations(userId, sourceId, bookId);
        dao.deleteBookOperations(userId, sourceId, bookId);
    }

}
