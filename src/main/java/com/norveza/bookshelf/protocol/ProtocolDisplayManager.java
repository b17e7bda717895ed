/*
 * Runs the protocol consent flow and decides, from a boolean stored in shared preferences, whether
 * it is still needed. A refusal on the style 1 dialog opens a style 2 dialog, and a refusal there
 * opens style 1 again, this time with the exit label. The static showCount goes up with each
 * dialog shown; once it reaches 3, the next refusal calls AppExitHelper.onExit(). Agreeing on
 * either dialog saves the flag and calls the callback.
 */
package com.norveza.bookshelf.protocol;

import android.app.Activity;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.app.AppExitHelper;

import java.util.ArrayList;
import java.util.List;

public class ProtocolDisplayManager {

    public interface AgreeCallback {
        void onAgree();
    }

    private static final String TAG = CommonUtils.addSqPrefix("ProtocolDisplayManager");
    private final static List<String> pageTags = new ArrayList<>();

    static {
        pageTags.add("tag_bookshelf");
        pageTags.add("tag_bookstore");
    }

    /**
     * Dialogs shown since the last resetShowCount. It is static, so the count lasts across calls
     * and activities within the process.
     */
    private static int showCount = 0;

    public static boolean needShowProtocol() {
        return !hasAgreed();
    }

    public static void showProtocolDialog(final Activity activity, boolean showExit, final AgreeCallback callback) {
        ProtocolDialog dialog = new ProtocolDialog(activity, 1, showExit);
        dialog.setListener(new ProtocolDialog.ProtocolDialogListener() {
            @Override
            public void onAgree() {
                saveAgreed();
                if (callback != null) {
                    callback.onAgree();
                }
            }

            @Override
            public void onRefuse() {
                // Trace: first dialog, count 1; refuse opens the style 2 dialog, count 2; refuse
                // opens style 1 with exit, count 3; refuse again gives 3 >= 3, so the app exits.
                if (showCount >= 3) {
                    AppExitHelper.onExit();
                } else {
                    showRefuseDialog(activity, callback);
                }
            }
        });
        dialog.show();
        // The count goes up after show(), so by the time a refusal is handled it already includes
        // the dialog being refused.
        showCount++;
    }

    private static void showRefuseDialog(final Activity activity, final AgreeCallback callback) {
        ProtocolDialog dialog = new ProtocolDialog(activity, 2, false);
        dialog.setListener(new ProtocolDialog.ProtocolDialogListener() {
            @Override
            public void onAgree() {
                saveAgreed();
                if (callback != null) {
                    callback.onAgree();
                }
            }

            @Override
            public void onRefuse() {
                if (showCount >= 3) {
                    AppExitHelper.onExit();
                } else {
                    showProtocolDialog(activity, true, callback);
                }
            }
        });
        dialog.show();
        showCount++;
    }

    private static void saveAgreed() {
        SharedPrefsUtils.putBoolean("com.norveza.controller_preferences", "key_has_agree_protocol", true);
    }

    private static boolean hasAgreed() {
        // Defaults to false when the key is missing, so consent is needed until saveAgreed has
        // run.
        return SharedPrefsUtils.getBoolean2("com.norveza.controller_preferences", "key_has_agree_protocol", false);
    }

    /**
     * Clearing the count lets a new flow show three dialogs again before a refusal exits.
     */
    public static void resetShowCount() {
        showCount = 0;
    }
}
