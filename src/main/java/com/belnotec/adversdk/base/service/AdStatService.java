/*
 * Abstract statistics service base with no members of its own beyond ErrorListener.
 */
package com.belnotec.adversdk.base.service;

import com.belnotec.adversdk.error.ErrorListener;

public abstract class AdStatService extends ErrorListener {

}
