/*
 * Abstract config service base extending ErrorListener, declaring no members of its own.
 */
package com.belnotec.adversdk.base.service;

import com.belnotec.adversdk.error.ErrorListener;

public abstract class ConfigService extends ErrorListener {
}
