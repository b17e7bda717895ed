/*
 * Carries a book's rating figures: a raw score, a star-scale score kept as a float, a rank
 * percentage and a count of raters. The setters store values unchanged.
 */
package com.norveza.reader.cover.bean;

/**
 * 书籍评分信息
 */
public class ScoreInfo {

    /**
     * 书籍的评分
     */
    private double bookScore;

    /**
     * 书籍的评分5星分制格式
     */
    private float starScore;

    /**
     * 排名百分比
     */
    private double rankPercent;

    /**
     * 评分人数
     */
    private int commentPeopleNum;

    public void setBookScore(double bookScore) {
        this.bookScore = bookScore;
    }

    public double getBookScore() {
        return bookScore;
    }

    /**
     * This class does not derive starScore from bookScore, so both must be set separately.
     */
    public void setStarScore(float starScore) {
        this.starScore = starScore;
    }

    public float getStarScore() {
        return starScore;
    }

    public void setRankPercent(double rankPercent) {
        this.rankPercent = rankPercent;
    }

    public double getRankPercent() {
        return rankPercent;
    }

    public void setCommentPeopleNum(int commentPeopleNum) {
        this.commentPeopleNum = commentPeopleNum;
    }

    public int getCommentPeopleNum() {
        return commentPeopleNum;
    }

}
