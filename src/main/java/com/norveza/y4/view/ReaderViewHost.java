/*
 * Empty interface; DelegatingCatalogController passes an instance to its base class.
 */
package com.norveza.y4.view;

public interface ReaderViewHost {
   
}
