/*
 * Gson model for one book's update-check result, filled from JSON keys with the same names and
 * read through getters. Only the chapter count and the state can be changed after parsing.
 */
package com.norveza.model.bean.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckBookUpdateInfo implements Serializable {

	/**
	 * Known values of updateType, compared as strings against the parsed field: chapter update,
	 * pay mode change, or no update.
	 */
	public static final String UPDATETYPE_CHAPTER = "1";

	public static final String UPDATETYPE_PAYMODE = "2";

	public static final String UPDATETYPE_NOUPDATE = "3";
	
	

	@SerializedName("bookId")
	private String bookId;

	@SerializedName("bookName")
	private String bookName;

	@SerializedName("anyUpTime")
	private String anyUpTime;

	@SerializedName("updateType")
	private String updateType;
	
	/**
	 * Parsed as an int, so a missing key leaves 0.
	 */
	@SerializedName("updateChapterNum")
	private int updateChapterNum;
	
	@SerializedName("state")
	private int state;

	public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAnyUpTime() {
        return anyUpTime;
    }




    public String getUpdateType() {
        return updateType;
    }
    
    public int getUpdateChapterNum() {
        return updateChapterNum;
    }

    
    public void setUpdateChapterNum(int updateChapterNum) {
        this.updateChapterNum = updateChapterNum;
    }

    public int getState() {
        return state;
    }

    
    public void setState(int state) {
        this.state = state;
    }
	
}
