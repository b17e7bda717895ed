/*
 * Holds four mutable view-type codes shared as static fields; their numbers are not derived here.
 */
package com.norveza.bookshelf.util2;

public class BookShelfConfig {

    public static int viewTypeOne = 104;
    public static int viewTypeTwo = 105;
    public static int viewTypeThree = 5;
    public static int viewTypeFour = 6;
}
