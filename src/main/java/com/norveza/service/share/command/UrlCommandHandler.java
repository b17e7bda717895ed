/*
 * Recognizes a shared-book command with two parts: a #-delimited token that decodes to a
 * digit-only book id plus a fixed signature, and two 【】 groups giving a title and "name|author". A
 * match resets the clipboard cache and shows a CommandDialog whose type is registered with
 * DialogTalentHelper.
 */
package com.norveza.service.share.command;

import android.app.Activity;
import android.text.TextUtils;

import com.bravadex.android.utils.ClipboardCache;
import com.norveza.controller.network.utils.M9Util;
import com.norveza.dialog.DialogTalentHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlCommandHandler implements CommandHandler {

    // 匹配书籍id
    private static final Pattern HASH_PATTERN = Pattern.compile(".*?#(.*?)#.*?");

    // 匹配书名和作者
    private static final Pattern BRACKET_PATTERN = Pattern.compile(".*?【(.*?)】.*?");

    // 只能是数字
    private static final Pattern DIGITS_PATTERN = Pattern.compile("[0-9]*");

    @Override
    public boolean tryHandle(Activity activity, String content) {
        String bookId = parseBookId(content);
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }

        CommandInfo commandInfo = new CommandInfo();
        commandInfo.setBookId(bookId);
        parseTitleAndAuthor(content, commandInfo);
        // A rejected command leaves the clipboard untouched.
        if (!commandInfo.isValid()) {
            return false;
        }
        ClipboardCache.resetClipboard();
        showU9CommandDialog(activity, commandInfo);
        return true;
    }

    /**
     * Takes the text between the first pair of # signs and decodes it with M9Util. The result is
     * accepted only if it splits on | into exactly two parts, the second equal to the fixed
     * signature and the first all digits; any other case returns null. Because "." does not match
     * line breaks, text spanning several lines yields no id.
     */
    private static String parseBookId(String content) {
        String id = "";
        Matcher hashMatcher = HASH_PATTERN.matcher(content);
        if (hashMatcher.matches()) {
            id = hashMatcher.group(1);
        }

        if (!TextUtils.isEmpty(id)) {
            String decoded = M9Util.m9decode(id);
            if (TextUtils.isEmpty(decoded)) {
                return null;
            }
            String[] segments = decoded.split("\\|");
            if (segments != null && segments.length == 2) {
                String bookId = segments[0];
                String sign = segments[1];
                if (TextUtils.equals("3ef99efb0d0bf364", sign)) {
                    Matcher digitMatcher = DIGITS_PATTERN.matcher(bookId);
                    // DIGITS_PATTERN also accepts an empty id, which tryHandle then rejects as
                    // empty.
                    if (digitMatcher.matches()) {
                        return bookId;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects every 【】 group and proceeds only with exactly two. The first is set as the title
     * straight away, and the second must split on | into exactly two parts, book name then author.
     * For "…【Hi】…【Name|Author】" this gives "Hi", "Name" and "Author". Three parts, or "Name|"
     * (split drops the trailing empty string), leave the name and author unset.
     */
    private static void parseTitleAndAuthor(String content, CommandInfo info) {
        List<String> list = new ArrayList<>();
        Matcher matcher = BRACKET_PATTERN.matcher(content);
        while (matcher.find()) {
            String tmp = matcher.group(1);
            list.add(tmp);
        }
        if (list.size() != 2) {
            return;
        }
        String title = list.get(0);
        info.setTitle(title);
        String bookNameAuthor = list.get(1);
        if (TextUtils.isEmpty(bookNameAuthor)) {
            return;
        }
        String[] segments = bookNameAuthor.split("\\|");
        if (segments == null || segments.length != 2) {
            return;
        }
        String bookName = segments[0];
        String author = segments[1];
        info.setBookName(bookName);
        info.setAuthor(author);
    }

    private static void showU9CommandDialog(Activity activity, CommandInfo info) {
        CommandDialog dlg = new CommandDialog(activity, info);
        // The type is registered before show, so CommandIdentifyManager declines new commands
        // while this dialog is tracked.
        DialogTalentHelper.setDialogType(activity, dlg.getDialogType());
        dlg.show();

    }
}
