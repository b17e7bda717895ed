package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * The price of a book's epub edition, as the book discount reply gives it.
 */
public class EpubPrice implements Serializable {

    public EpubPrice copy() {
        return new EpubPrice();
    }
}
