/*
 * Plain holder for a reading-preference test: display texts, a title image, a jump url, a book
 * count, and separate male and female book lists, all filled through setters. No parsing or other
 * logic lives here.
 */
package com.norveza.operation.beans;

import java.util.ArrayList;
import java.util.List;

public class PreferenceTestData {

    private String title;
    private String subTitle;
    /**
     * A plain int that stays 0 until setBookSize is called; nothing here ties it to the sizes of
     * the two lists.
     */
    private int bookSize;
    private String jumpUrl;
    private String wantToReadText;
    private String hadReadText;
    private String finishReadText;
    private String nextText;
    private String titleImageUrl;

    /**
     * Both lists start empty, so their getters return non-null until a setter stores null.
     */
    private List<PreferenceTestBook> maleBooks = new ArrayList<>();
    private List<PreferenceTestBook> femaleBooks = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getBookSize() {
        return bookSize;
    }

    public void setBookSize(int bookSize) {
        this.bookSize = bookSize;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }


    public String getWantToReadText() {
        return wantToReadText;
    }

    public void setWantToReadText(String wantToReadText) {
        this.wantToReadText = wantToReadText;
    }

    public String getHadReadText() {
        return hadReadText;
    }

    public void setHadReadText(String hadReadText) {
        this.hadReadText = hadReadText;
    }

    public String getNextText() {
        return nextText;
    }

    public void setNextText(String nextText) {
        this.nextText = nextText;
    }

    public String getFinishReadText() {
        return finishReadText;
    }

    public void setFinishReadText(String finishReadText) {
        this.finishReadText = finishReadText;
    }

    /**
     * Returns the stored list itself, so callers can add books to it in place.
     */
    public List<PreferenceTestBook> getMaleBooks() {
        return maleBooks;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through getMaleBooks.
     */
    public void setMaleBooks(List<PreferenceTestBook> maleBooks) {
        this.maleBooks = maleBooks;
    }

    public List<PreferenceTestBook> getFemaleBooks() {
        return femaleBooks;
    }

    /**
     * Works like setMaleBooks: the list reference is kept, not copied.
     */
    public void setFemaleBooks(List<PreferenceTestBook> femaleBooks) {
        this.femaleBooks = femaleBooks;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public void setTitleImageUrl(String titleImageUrl) {
        this.titleImageUrl = titleImageUrl;
    }
}
