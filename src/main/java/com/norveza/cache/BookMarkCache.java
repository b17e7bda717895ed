/*
 * Holds bookmark entries in a store from CacheFactory, keyed as the class comment describes, and
 * caps entries other than type 13 at BookMarkInfoManager's limit by evicting the least recently
 * updated. init and reload load a whole list, addBookMark inserts one entry, and get and set
 * delegate to findBook and addBookMark. The list methods copy entries out of the store's map and
 * sort them by add time or update time. The mutating methods are synchronized, but findBook and
 * the list methods are not.
 */
package com.norveza.cache;

import android.text.TextUtils;

import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.database.model.BookMarkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Keys are bookId + "_" + readType, or the file path when there is no book id or the type is 4. Books of type 13
 * never count against the size limit.
 */
public class BookMarkCache
  implements Cache
{
  private KeyValueStore<String, BookMarkInfo> bookMarkStore = CacheFactory.create().createStore();

  @Override
  public Object get(String key)
  {
    return findBook(key);
  }

  /**
   * Casts to BookMarkInfo, so any other value type throws ClassCastException.
   */
  @Override
  public void set(Object value)
  {
    addBookMark((BookMarkInfo)value);
  }

  /**
   * Changes the caller's list in place by removing, re-adding and sorting it. It also adds to the
   * store without clearing it first; reload is the path that clears.
   */
  public synchronized void init(List<BookMarkInfo> books)
  {
    if (books == null)
      return;
    // Books of type 13 are kept out of the size limit
    List<BookMarkInfo> unlimitedBooks = new ArrayList<>();
    for (BookMarkInfo info : books)
    {
      if (info.getBookType() == 13)
        unlimitedBooks.add(info);
    }
    books.removeAll(unlimitedBooks);
    int limit = BookMarkInfoManager.getInstance().getBookMarkLimit();
    // When the count equals the limit, overflow is 0 and nothing is dropped; with limit 50 and 53
    // books, the 3 least recently updated are removed.
    if (books.size() >= limit)
    {
      int overflow = books.size() - limit;
      // Oldest updates come first and are dropped
      Collections.sort(books, new UpdateTimeComparator(false));
      for (int k = 0; k < overflow; k++)
        books.remove(0);
    }
    books.addAll(unlimitedBooks);
    Collections.sort(books, new AddTimeComparator());
    for (BookMarkInfo info : books)
    {
      // Entries without a book name are never stored.
      if ((info != null) && (!TextUtils.isEmpty(info.getBookName())))
      {
        // An entry with neither a usable book id nor a file path gets no key and is skipped.
        if ((info.getBookId() != null) && (4 != info.getBookType()))
        {
          String key = info.getBookId() + "_" + info.getReadType();
          this.bookMarkStore.put(key, info);
        }
        else if (info.getFilePath() != null)
        {
          this.bookMarkStore.put(info.getFilePath(), info);
        }
      }
    }
  }

  public synchronized void reload(List<BookMarkInfo> books)
  {
    if (books == null)
      return;
    this.bookMarkStore.clear();
    init(books);
  }

  public BookMarkInfo findBook(String key)
  {
    // A null key returns null without touching the store.
    if (key != null)
      return this.bookMarkStore.get(key);
    return null;
  }

  public List<BookMarkInfo> getValues()
  {
    // Returns the list newest-added first; it is a fresh list, so sorting it leaves the store
    // unchanged.
    List<BookMarkInfo> list = getList();
    if (list != null)
    {
      Collections.sort(list, new AddTimeComparator());
      return list;
    }
    return null;
  }

  @Override
  public synchronized void remove(String key)
  {
    this.bookMarkStore.remove(key);
  }

  @Override
  public synchronized void clear()
  {
    this.bookMarkStore.clear();
  }

  /**
   * A new key may first evict old entries; an existing key instead has blank name, author and
   * cover filled from the stored entry.
   */
  public synchronized void addBookMark(BookMarkInfo info)
  {
    BookMarkInfo existing = null;
    if (info == null)
      return;
    if (this.bookMarkStore != null)
    {
      if ((info.getBookId() != null) && (4 != info.getBookType()))
      {
        String key = info.getBookId() + "_" + info.getReadType();
        existing = this.bookMarkStore.get(key);
      }
      else if (info.getFilePath() != null)
      {
        existing = this.bookMarkStore.get(info.getFilePath());
      }
      if (existing == null)
      {
        List<BookMarkInfo> onlineBooks = listOnlineBooks();
        int limit = BookMarkInfoManager.getInstance().getBookMarkLimit();
        // Leave room for the new entry
        if ((onlineBooks != null) && (onlineBooks.size() >= --limit) && (info.getBookType() != 13))
        {
          int overflow = onlineBooks.size() - limit;
          Collections.sort(onlineBooks, new UpdateTimeComparator(false));
          for (int m = 0; m < overflow; m++)
          {
            // The list is sorted oldest update first, so the first overflow entries are the least
            // recently updated.
            BookMarkInfo oldest = onlineBooks.get(m);
            if ((oldest.getBookId() != null) && (4 != oldest.getBookType()))
            {
              String key = oldest.getBookId() + "_" + oldest.getReadType();
              this.bookMarkStore.remove(key);
            }
            else if (oldest.getFilePath() != null)
            {
              this.bookMarkStore.remove(oldest.getFilePath());
            }
          }
        }
      }
      else
      {
        String bookName = info.getBookName();
        String author = info.getAuthor();
        String bookCoverImgUrl = info.getBookCoverImgUrl();
        if (TextUtils.isEmpty(bookName))
          info.setBookName(existing.getBookName());
        if (TextUtils.isEmpty(author))
          info.setAuthor(existing.getAuthor());
        if (TextUtils.isEmpty(bookCoverImgUrl))
          info.setBookCoverImgUrl(existing.getBookCoverImgUrl());
      }
      // After the merge, an update to a known book with a blank name still gets stored under the
      // existing name.
      if (!TextUtils.isEmpty(info.getBookName()))
      {
        if ((info.getBookId() != null) && (4 != info.getBookType()))
        {
          String key = info.getBookId() + "_" + info.getReadType();
          this.bookMarkStore.put(key, info);
        }
        else if (info.getFilePath() != null)
        {
          this.bookMarkStore.put(info.getFilePath(), info);
        }
      }
    }
  }

  /**
   * Returns only the entries that count against the size limit; it returns null only if the store
   * itself is null.
   */
  public List<BookMarkInfo> listOnlineBooks()
  {
    if (this.bookMarkStore != null)
    {
      Iterator<String> keys = this.bookMarkStore.getMap().keySet().iterator();
      List<BookMarkInfo> books = new ArrayList<>();
      while (keys.hasNext())
      {
        BookMarkInfo info = this.bookMarkStore.get(keys.next());
        if ((info != null) && (info.getBookType() != 13))
          books.add(info);
      }
      return books;
    }
    return null;
  }

  private List<BookMarkInfo> getList()
  {
    if (this.bookMarkStore != null)
    {
      Iterator<String> keys = this.bookMarkStore.getMap().keySet().iterator();
      List<BookMarkInfo> books = new ArrayList<>();
      while (keys.hasNext())
      {
        String key = keys.next();
        BookMarkInfo info = this.bookMarkStore.get(key);
        // A key whose lookup yields null is removed from the store while the keys are being
        // listed.
        if (info != null)
          books.add(info);
        else
          this.bookMarkStore.remove(key);
      }
      return books;
    }
    return null;
  }

  public List<BookMarkInfo> getSyncBooks()
  {
    List<BookMarkInfo> list = getList();
    if (list == null)
      return null;
    List<BookMarkInfo> syncBooks = new ArrayList<>();
    for (BookMarkInfo info : list)
    {
      if (isSyncable(info.getBookType(), info.getChangeType()))
        syncBooks.add(info);
    }
    // Sorted newest update first.
    Collections.sort(syncBooks, new UpdateTimeComparator(true));
    return syncBooks;
  }

  private boolean isSyncable(int bookType, int changeType)
  {
    // && binds tighter than ||, so types 3 and 4 qualify whatever their change type. The other
    // listed types qualify only when the change type is not 3 or 6: type 1 with change 3 is false,
    // while type 4 with change 3 is true.
    return ((bookType == 1) || (bookType == 7) || (bookType == 9) || (bookType == 15) || (bookType == 11) || (bookType == 12) || (bookType == 13) || (bookType == 14)) && (changeType != 3)
        && (changeType != 6) || (bookType == 4) || (bookType == 3);
  }

  static class AddTimeComparator
    implements Comparator
  {
    @Override
    public int compare(Object first, Object second)
    {
      return compareAddTime((BookMarkInfo)first, (BookMarkInfo)second);
    }

    public int compareAddTime(BookMarkInfo first, BookMarkInfo second)
    {
      if ((first == null) || (second == null))
        return 0;
      // A larger add time sorts first, so the order is newest-added first.
      if (first.getAddTime() < second.getAddTime())
        return 1;
      if (first.getAddTime() == second.getAddTime())
      {
        // On equal add times, type 13 sorts after other types, and two type-13 entries sort by
        // ascending update time.
        if ((first.getBookType() == 13) && (second.getBookType() != 13))
          return 1;
        if ((first.getBookType() != 13) && (second.getBookType() == 13))
          return -1;
        if ((first.getBookType() == 13) && (second.getBookType() == 13))
        {
          if (first.getUpdateTime() > second.getUpdateTime())
            return 1;
          if (first.getUpdateTime() == second.getUpdateTime())
            return 0;
          return -1;
        }
        return 0;
      }
      return -1;
    }
  }

  static class UpdateTimeComparator
    implements Comparator
  {
    private boolean ascending;

    public UpdateTimeComparator(boolean ascending)
    {
      this.ascending = ascending;
    }

    @Override
    public int compare(Object first, Object second)
    {
      return compareUpdateTime((BookMarkInfo)first, (BookMarkInfo)second);
    }

    public int compareUpdateTime(BookMarkInfo first, BookMarkInfo second)
    {
      if ((first == null) || (second == null))
        return 0;
      // With ascending false, a larger update time sorts later, giving oldest first; with true,
      // the newest comes first.
      if (this.ascending ? first.getUpdateTime() < second.getUpdateTime() : first.getUpdateTime() > second.getUpdateTime())
        return 1;
      if (first.getUpdateTime() == second.getUpdateTime())
        return 0;
      return -1;
    }
  }
}
