/*
 * Fetches an author's message from one URL and turns the JSON reply into an AuthorWordsBean. The
 * task framework makes the request through buildParams and getUrls, then passes the body text to
 * parseData. parseData goes through parseAuthorWords into the inner parser. The parser reads state
 * and message, runs rot13 and then SecurityCodec.decode on the author_words field, and normalizes
 * the result. It then passes the text through toHtml so line breaks and spaces survive when shown
 * as HTML.
 */
package com.norveza.model.book;

import android.text.TextUtils;

import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.Rot13Utils;
import com.bravadex.android.utils.StringUtils2;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.model.bean.AuthorWordsBean;
import com.norveza.model.catalog.parse.StreamParser;
import com.norveza.model.HtmlUtils;
import com.norveza.security.SecurityCodec;
import com.norveza.support.global.AppLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 下载作者寄语
 */
public class AuthorWordsTask extends NetRequestTask {

    private final String TAG = "DownLoadAuthorWordsTask";

    private String url;

    public AuthorWordsTask(String url) {
        this.url = url;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        params.enableRetry();
        return params;
    }

    @Override
    protected String[] getUrls() {
        // Only the URL given to the constructor is tried.
        return new String[] {
                url
        };
    }

    @Override
    protected Object parseData(String text, Result result) {
        return parseAuthorWords(text, result);
    }

    /**
     * Returns null for empty content and when UTF-8 encoding fails; otherwise it returns what the
     * inner parser yields, which can itself be null.
     */
    protected AuthorWordsBean parseAuthorWords(String content, Result<AuthorWordsBean> result) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // 获取到作者寄语数据
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(content.getBytes("UTF-8"));
            AuthorWordsParser parser = new AuthorWordsParser();

            return (AuthorWordsBean) parser.parse(is);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    private class AuthorWordsParser implements StreamParser {
        @Override
        public Object parse(InputStream is) {
            // Created before the try so that, when a later step throws, the caller still gets a
            // bean with whatever was set before the failure, such as state and message without
            // author words.
            AuthorWordsBean authorWordsBean = new AuthorWordsBean();
            try {
                byte[] bytes = FileUtils2.toByteArray(is);
                if (bytes == null || bytes.length == 0) {
                    return null;
                }

                String content = new String(bytes, "UTF-8");

                if (TextUtils.isEmpty(content)) {
                    return null;
                }
                JSONObject jsonobject = new JSONObject(content);

                // A reply with no state field, or a non-numeric one, gets -305.
                authorWordsBean.setState(jsonobject.optInt("state", -305));
                authorWordsBean.setMessage(jsonobject.optString("message"));

                // A missing field gives an empty string, so the decode below still runs on it.
                String authorWords = jsonobject.optString("author_words");

                // If this throws, the catch below logs it and the bean keeps no author words.
                authorWords = new String(SecurityCodec.decode(Rot13Utils.rot13(authorWords), 0), "UTF-8");
                // Normalizing and HTML conversion run only on non-empty text, so empty decoded
                // text is stored as is.
                if (!TextUtils.isEmpty(authorWords)) {
                    authorWords = StringUtils2.normalizeText(authorWords);
                    authorWords = toHtml(authorWords);
                }
                authorWordsBean.setAuthorWords(authorWords);
            } catch (Exception e) {
                AppLog.errorTrace(TAG, e);
            }
            return authorWordsBean;
        }
    }

    /**
     * 转换成html，并把HTML字符转义成正常显示的字符
     */
    public String toHtml(String content) {
        // Null or empty input gives an empty string, not null.
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            String data = HtmlUtils.convertBrToNewline(content);
            // <br> tags become newlines before escaping, so they come back as <br/> instead of
            // showing as text. & must be escaped first, or the & in the entities added afterwards
            // would be escaped again; "a<b c" becomes "a&lt;b&nbsp;c".
            return data.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
            // html页面空格在客户端是折叠的，需要替换为nbsp来保留空格
                    .replaceAll(" ", "&nbsp;").replace("\n", "<br/>");
        }
    }

    @Override
    protected int getMethod() {
        return 0;
    }

}
