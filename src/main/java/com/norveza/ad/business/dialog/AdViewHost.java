/*
 * Empty marker; AdView uses a created context as host only if it implements this.
 */
package com.norveza.ad.business.dialog;

public interface AdViewHost {

}
