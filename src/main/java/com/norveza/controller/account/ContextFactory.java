/*
 * Builds an untyped object from an Android Context through create.
 */
package com.norveza.controller.account;

import android.content.Context;

public interface ContextFactory {
    Object create(Context context);
}
