/*
 * Routes pasted text to the command handlers, but only from four listed screens and only when no
 * other dialog is registered.
 */
package com.norveza.service.share.command;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.dialog.DialogTalentHelper;

import java.util.ArrayList;
import java.util.List;

public class CommandIdentifyManager {
    private static final String TAG = CommonUtils.addSqPrefix("CommandIdentifyManager");

    /**
     * Only these page tags may show a command. Any other tag, including null, is rejected.
     */
    private static final List<String> TAG_LIST = new ArrayList<>();
    /**
     * Order matters: the URL handler runs first, and the redeem-code handler runs only if the URL
     * handler declines.
     */
    private static final CommandHandler[] HANDLERS = new CommandHandler[]{
            new UrlCommandHandler(),
            new RedeemCodeHandler()
    };

    static {
        TAG_LIST.add("tag_bookshelf"); // 书架
        TAG_LIST.add("tag_bookstore"); // 书店
        TAG_LIST.add("tag_member"); // 会员
        TAG_LIST.add("tag_personal"); // 个人中心
    }

    public static boolean handleCommand(Activity activity, CharSequence content, String tag) {
        if (content == null) {
            return false;
        }
        final String commandContent = content.toString();
        if (TextUtils.isEmpty(commandContent)) {
            return false;
        }
        // 有其他弹窗正在弹出的时候就不要弹出口令
        int type = DialogTalentHelper.getDialogType(activity);
        if (type > 0) {
            return false;
        }
        if (!TAG_LIST.contains(tag)) {
            return false;
        }
        // The first handler that returns true wins. Example: "123456789012" from tag_bookshelf has
        // no #-delimited id, so the URL handler declines and the redeem handler tests it.
        for (CommandHandler handler : HANDLERS) {
            boolean result = handler.tryHandle(activity, commandContent);
            if (result) {
                return true;
            }
        }
        return false;
    }
}
