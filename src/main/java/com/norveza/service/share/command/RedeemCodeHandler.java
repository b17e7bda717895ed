/*
 * When the checkRedeemCode config flag is on, recognizes a twelve-digit redeem code, stores it and
 * shows a notice dialog.
 */
package com.norveza.service.share.command;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.utils.ClipboardCache;
import com.norveza.cache.CacheHelper;
import com.norveza.bookshelf.poplayer.NoticeDialog;
import com.norveza.support.appconfig.AppConfig;

import java.util.regex.Pattern;

public class RedeemCodeHandler implements CommandHandler {

    /**
     * Exactly twelve ASCII digits and nothing else: "123456789012" matches, while "12345678901" or
     * "1234 5678 9012" do not.
     */
    private static Pattern PATTERN = Pattern.compile("^[0-9]{12}$");

    @Override
    public boolean tryHandle(Activity activity, String content) {
        boolean enable = AppConfig.getBoolean("checkRedeemCode", false);
        if (!enable) {
            return false;
        }
        // Whitespace around the text is dropped first, so " 123456789012\n" still counts.
        String text = content.trim();
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        boolean result = PATTERN.matcher(text).matches();
        if (!result) {
            return false;
        }
        // On a match, the clipboard cache is reset and the code is saved under key_redeem_code
        // before the notice is shown.
        ClipboardCache.resetClipboard();
        CacheHelper.putObject("key_redeem_code", text);
        return showRedeemPopup(activity);
    }

    private boolean showRedeemPopup(Activity activity) {
        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.show();
        return true;
    }
}
