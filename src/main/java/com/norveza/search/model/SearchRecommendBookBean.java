/*
 * Models a recommended-books response: a status code and message around a Data object, which wraps
 * one LiteNewSearchHomeRecomBook module holding module metadata and a list of Books. All types are
 * plain mutable beans with a setter and getter per field and no logic, so values pass through
 * unchanged in both directions. Unset numeric fields read as 0 or 0.0 and unset object fields,
 * including both lists, read as null, so callers walking from data to books must check each level.
 */
package com.norveza.search.model;

import java.util.List;

public class SearchRecommendBookBean {

 	 /**
 	  * Null until set; the module and its books are reachable only through it.
 	  */
 	 private Data data;
 	 private String message;
 	 private int status;
 	 public void setData(Data data){
 	  this.data=data;
 	 }
 	 public Data getData(){
 	  return data ;
 	 }
 	 public void setMessage(String message){
 	  this.message=message;
 	 }
 	 public String getMessage(){
 	  return message ;
 	 }
 	 public void setStatus(int status){
 	  this.status=status;
 	 }
 	 public int getStatus(){
 	  return status ;
 	 }
 	 /**
 	  * Holds a single module; its field shares its type's name, which Java allows, and the
 	  * accessor names are built from that field name.
 	  */
 	 public static class Data{
 	  private LiteNewSearchHomeRecomBook LiteNewSearchHomeRecomBook;
 	  public void setLiteNewSearchHomeRecomBook(LiteNewSearchHomeRecomBook LiteNewSearchHomeRecomBook){
 	   this.LiteNewSearchHomeRecomBook=LiteNewSearchHomeRecomBook;
 	  }
 	  public LiteNewSearchHomeRecomBook getLiteNewSearchHomeRecomBook(){
 	   return LiteNewSearchHomeRecomBook ;
 	  }
 	 }
 	 /**
 	  * Describes one recommendation module: its id and name, a timestamp, several strings stored
 	  * exactly as given, a list of display type strings and the books.
 	  */
 	 public static class LiteNewSearchHomeRecomBook {
 	  private int moduleId;
 	  private String graphql;
 	  private long timestamp;
 	  private String source;
 	  /**
 	   * Neither displayType nor books gets a default list, so both stay null until their setters
 	   * run.
 	   */
 	  private List<String> displayType;
 	  private String passthrough;
 	  private String moduleName;
 	  private List<Books> books;
 	  private String internal;
 	  private String resourceStatus;
 	  public void setModuleId(int moduleId){
 	   this.moduleId=moduleId;
 	  }
 	  public int getModuleId(){
 	   return moduleId ;
 	  }
 	  public void setGraphql(String graphql){
 	   this.graphql=graphql;
 	  }
 	  public String getGraphql(){
 	   return graphql ;
 	  }
 	  public void setTimestamp(long timestamp){
 	   this.timestamp=timestamp;
 	  }
 	  public long getTimestamp(){
 	   return timestamp ;
 	  }
 	  public void setSource(String source){
 	   this.source=source;
 	  }
 	  public String getSource(){
 	   return source ;
 	  }
 	  public void setDisplayType(List<String> displayType){
 	   this.displayType=displayType;
 	  }
 	  public List<String> getDisplayType(){
 	   return displayType ;
 	  }
 	  public void setPassthrough(String passthrough){
 	   this.passthrough=passthrough;
 	  }
 	  public String getPassthrough(){
 	   return passthrough ;
 	  }
 	  public void setModuleName(String moduleName){
 	   this.moduleName=moduleName;
 	  }
 	  public String getModuleName(){
 	   return moduleName ;
 	  }
 	  /**
 	   * The list is stored by reference, so later changes to the caller's list show through
 	   * getBooks.
 	   */
 	  public void setBooks(List<Books> books){
 	   this.books=books;
 	  }
 	  public List<Books> getBooks(){
 	   return books ;
 	  }
 	  public void setInternal(String internal){
 	   this.internal=internal;
 	  }
 	  public String getInternal(){
 	   return internal ;
 	  }
 	  public void setResourceStatus(String resourceStatus){
 	   this.resourceStatus=resourceStatus;
 	  }
 	  public String getResourceStatus(){
 	   return resourceStatus ;
 	  }
 	 }
 	 /**
 	  * One recommended book. Id types differ: bookId is a long while authorId is a String, and the
 	  * two category ids are ints kept beside their names.
 	  */
 	 public static class Books {
 	  private String intro;
 	  private List<String> tag;
 	  /**
 	   * score is a double, while heat, popularity and state are Strings, so any numeric use of
 	   * those three needs parsing by the caller.
 	   */
 	  private double score;
 	  private String displayInfo;
 	  private String topClass;
 	  private String popularity;
 	  private String desc;
 	  /**
 	   * shelfStatus and formats are plain int codes; nothing here checks their values.
 	   */
 	  private int shelfStatus;
 	  private String bookName;
 	  private String imgUrl;
 	  private String authorId;
 	  /**
 	   * wordCount and readingNum are longs, allowing counts beyond the int range.
 	   */
 	  private long wordCount;
 	  private String ridType;
 	  private String firstCateName;
 	  private String authorName;
 	  private int secCateId;
 	  private String heat;
 	  private String state;
 	  private long readingNum;
 	  private int firstCateId;
 	  private String className;
 	  private int formats;
 	  private long bookId;
 	  public void setHeat(String heat){
 	   this.heat=heat;
 	  }
 	  public String getHeat(){
 	   return heat ;
 	  }
 	  public void setShelfStatus(int shelfStatus){
 	   this.shelfStatus=shelfStatus;
 	  }
 	  public int getShelfStatus(){
 	   return shelfStatus ;
 	  }
 	  public void setFormats(int formats){
 	   this.formats=formats;
 	  }
 	  public int getFormats(){
 	   return formats ;
 	  }
 	  public void setWordCount(long wordCount){
 	   this.wordCount=wordCount;
 	  }
 	  public long getWordCount(){
 	   return wordCount ;
 	  }
 	  public void setSecCateId(int secCateId){
 	   this.secCateId=secCateId;
 	  }
 	  public int getSecCateId(){
 	   return secCateId ;
 	  }
 	  public void setFirstCateId(int firstCateId){
 	   this.firstCateId=firstCateId;
 	  }
 	  public int getFirstCateId(){
 	   return firstCateId ;
 	  }
 	  public void setClassName(String className){
 	   this.className=className;
 	  }
 	  public String getClassName(){
 	   return className ;
 	  }
 	  public void setAuthorId(String authorId){
 	   this.authorId=authorId;
 	  }
 	  public String getAuthorId(){
 	   return authorId ;
 	  }
 	  public void setBookName(String bookName){
 	   this.bookName=bookName;
 	  }
 	  public String getBookName(){
 	   return bookName ;
 	  }
 	  public void setBookId(long bookId){
 	   this.bookId=bookId;
 	  }
 	  public long getBookId(){
 	   return bookId ;
 	  }
 	  public void setImgUrl(String imgUrl){
 	   this.imgUrl=imgUrl;
 	  }
 	  public String getImgUrl(){
 	   return imgUrl ;
 	  }
 	  public void setFirstCateName(String firstCateName){
 	   this.firstCateName=firstCateName;
 	  }
 	  public String getFirstCateName(){
 	   return firstCateName ;
 	  }
 	  public void setScore(double score){
 	   this.score=score;
 	  }
 	  public double getScore(){
 	   return score ;
 	  }
 	  public void setAuthorName(String authorName){
 	   this.authorName=authorName;
 	  }
 	  public String getAuthorName(){
 	   return authorName ;
 	  }
 	  public void setIntro(String intro){
 	   this.intro=intro;
 	  }
 	  public String getIntro(){
 	   return intro ;
 	  }
 	  public void setPopularity(String popularity){
 	   this.popularity=popularity;
 	  }
 	  public String getPopularity(){
 	   return popularity ;
 	  }
 	  public void setDisplayInfo(String displayInfo){
 	   this.displayInfo=displayInfo;
 	  }
 	  public String getDisplayInfo(){
 	   return displayInfo ;
 	  }
 	  public void setReadingNum(long readingNum){
 	   this.readingNum=readingNum;
 	  }
 	  public long getReadingNum(){
 	   return readingNum ;
 	  }
 	  public void setState(String state){
 	   this.state=state;
 	  }
 	  public String getState(){
 	   return state ;
 	  }
 	  /**
 	   * Stored by reference like the other lists, so the caller's list and getTag share one
 	   * object.
 	   */
 	  public void setTag(List<String> tag){
 	   this.tag=tag;
 	  }
 	  public List<String> getTag(){
 	   return tag ;
 	  }
 	  public void setRidType(String ridType){
 	   this.ridType=ridType;
 	  }
 	  public String getRidType(){
 	   return ridType ;
 	  }
 	  public void setTopClass(String topClass){
 	   this.topClass=topClass;
 	  }
 	  public String getTopClass(){
 	   return topClass ;
 	  }
 	  public void setDesc(String desc){
 	   this.desc=desc;
 	  }
 	  public String getDesc(){
 	   return desc ;
 	  }
 	 }
 	}
