/*
 * Empty callback type; AdView stores one through setListener and passes it to its private
 * delegate.
 */
package com.norveza.ad.business.dialog;

public interface AdViewListener {
}
