/*
 * Supplies T instances; create may throw reflective access or instantiation errors.
 */
package com.norveza.image.browser.factory;

/**
 * Creates instances.
 */
public interface Factory<T> {

    T create() throws IllegalAccessException, InstantiationException;

}
