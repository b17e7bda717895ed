/*
 * One recognizer for pasted text; it returns true once it has handled the text.
 */
package com.norveza.service.share.command;

import android.app.Activity;

public interface CommandHandler {
    boolean tryHandle(Activity activity, String content);
}
