package com.norveza.y4.source;

import android.content.Context;

import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.listener.ReadViewListener.CatalogListener;
import com.norveza.android.reader.listener.ReadViewListener.ChapterProgressListener;
import com.norveza.android.reader.listener.ReadViewListener.DownloadStateListener;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterContentBean2;
import com.norveza.core.bean.ChapterItem;

import java.util.List;

/*********************************************************
 * 功能描述: 提供书籍来源所需的数据处理
 *********************************************************/
public interface BookSourceHandler {

    /**
     * 判断是否可下载本地书籍的数据
     */
    boolean canDownloadChapter(String userId, String bookId, String batch, int aidnex, String bookName);

    /**
     * 根据章节序号读取本地章节内容.（不请求网络）
     *
     * @param activity      上下文
     * @param userId        用户id
     * @param aidnex        章节序号
     * @param bookId        书籍id
     * @param bookName      书籍名字
     * @return              章节内容
     */
    ChapterContentBean2 getLocalChapter(Context activity, String userId, int aidnex, String bookId, String bookName, boolean isLogin);

    /**
     * 加载目录
     */
    void startCatalogLoad(BookInfo2 bookInfo,
                          CatalogListener catalogListener,
                          ChapterProgressListener chapterListener,
                          DownloadStateListener downloadListener);

    /**
     * isbn 获取bookcode
     */
    String getChapterKey(String userId, String bookId, String token);

    /**
     * 查询服务器是否存在bookcode
     */
    boolean hasChapterKey(String userId, String bookId, String token);

    /**
     * 删除用户所有的目录
     *
     * @param userId   用户id
     * @param bookId   书籍ID
     * @param bookName 书籍名称
     */
    void deleteCatalog(String userId, String bookId, String bookName);

    /**
     * 本书籍获取章节信息（请求网络）
     *
     * @param userId        用户id
     * @param aidnex        章节序号
     * @param bookId        书籍id
     * @param bookName      书籍名字
     * @return              章节内容
     */
    ChapterContentBean2 getChapterFromNetwork(Context activity, String userId, int aidnex, String bookId, String bookName);

    /**
     * 缓存后续章节
     *
     * @param nowBookList   书目录集合
     * @param currentIndex  第几章
     */
    void cacheFollowingChapters(List<ChapterCatalogBean> nowBookList, int currentIndex);

    /**
     * 加载章节内容
     *
     * @param userId        用户id
     * @param bookId        书籍id
     * @param bookName      书籍名字
     * @param catalogId     章节id
     * @return              章节内容
     */
    ChapterContentBean loadChapterContentBean(String userId, String bookId, String bookName, String catalogId,
                                              boolean isUserLogin);

    /**
     * 查询章节(根据章节序号)
     *
     * @param userId      用户id
     * @param bookId      书籍id
     * @param bookName    书籍名字
     * @param aidnex      章节序号
     * @return            章节信息
     */
    ChapterCatalogBean getBookCatalogByChapterIndex(String userId, String bookId, String bookName, int aidnex);

    /**
     * 查询章节(根据章节id)
     */
    ChapterCatalogBean getBookCatalogByCid(String userId, String batch, String bookId ,String chapterId);

    /**
     * 查询后续章节
     *
     * @param userId      用户id
     * @param bookId      书籍id
     * @param bookName    书籍名字
     * @param aidnex      章节序号
     * @param pageSize    查询尺寸
     * @return            查询结果
     */
    List<ChapterCatalogBean> getBookCatalogListFromChapterIndex(String userId, String bookId, String bookName, int aidnex, int pageSize);

    /**
     * 章节信息获取
     *
     * @param userId    	用户id
     * @param bookId    	书籍id
     * @param bookName  	书籍名字
     * @param loadRemote 是否加载线上数据
     * @return          书籍信息
     */
    ChapterItem getBookExtra(String userId, String bookId, String bookName, boolean loadRemote);

    /**
     * 章节状态信息获取
     *
     * @param userId    	用户id
     * @param bookId    	书籍id
     * @param bookName  	书籍名字
     * @param chapterCatalogBean 	当前章节信息
     * @return              章节信息
     */
    ChapterContentBean2 getChapterContentStatus(final String userId, final String bookId, final String bookName,
                                                final ChapterCatalogBean chapterCatalogBean);

    /**
     * 更新章节信息
     */
    void updateChapterInfo(String userId, String bookId, String bookName, String bookInfo, String loadRemote);

    /**
     * 移除章节缓存
     *
     * @param userId    用户id
     * @param bookId     书籍id
     * @param bookName  书籍名字
     * @param catalogId  章节id
     */
    void removeChapterCache(String userId, String bookId, String bookName, String catalogId);

    /**
     * 章节预加载
     *
     * @param catalogList            目录
     * @param currentChapterIndex    目录序号
     */
    void preloadChapters(List<ChapterCatalogBean> catalogList, int currentChapterIndex);

    /**
     * 是否已下载
     *
     * @param catalog 当前目录
     * @return       是否已下载
     */
    boolean isChapterDownloaded(ChapterCatalogBean catalog);
    
    /**
     * Releases what the handler registered; the EPUB handler unregisters its catalog listener and
     * detaches its download proxy here.
     */
    void onDestroy();

    /**
     * 是否支持充值
     *
     * @param catalog   当前目录
     * @return          是否支持充值
     */
    boolean isChapterPayable(ChapterCatalogBean catalog);

    /**
     * 保存阅读章节内容
     * @param userId
     * @param bookId
     * @param batch
     * @param catalogId
     * @param bean
     */
    void saveChapterContent(String userId, String bookId, String batch,
                            String catalogId, ChapterContentBean2 bean);
    
    /**
     * The EPUB handler leaves this empty.
     */
    void updateCatalogToPaid(String uid, String bid, String cidBatch);
}
