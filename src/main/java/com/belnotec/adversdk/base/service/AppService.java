/*
 * Abstract app service base extending ErrorListener, with no members of its own.
 */
package com.belnotec.adversdk.base.service;

import com.belnotec.adversdk.error.ErrorListener;

public abstract class AppService extends ErrorListener {
}
