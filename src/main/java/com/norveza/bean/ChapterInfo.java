package com.norveza.bean;

/**
 * A chapter of the book being listened to, as ListenBookInfoBuilder fills it from the reader's
 * catalog; the player's catalog dialog shows it as a CatalogInfo row.
 */
public class ChapterInfo extends CatalogInfo {
}
