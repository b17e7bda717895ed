/*
 * Downloads a chapter from one URL as raw bytes and turns them into a ChapterContentBean2, using
 * one of three parsers chosen by contentType. Type 0 reads the first string of an XML document
 * through the SAX catalog parser. Type 1 reads JSON and rewrites the server's access codes into
 * app codes with matching messages. Any other type goes to the bytes parser built with variant.
 * The framework builds the request through buildParams and getUrls and passes the body to
 * parseData, so setVariant must be called before the response is parsed.
 */
package com.norveza.model.book;

import com.norveza.controller.main.R;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.core.bean.ChapterContentBean2;
import com.norveza.model.catalog.parse.SaxCatalogParser;
import com.norveza.model.chapter.ChapterContentBytesParser;
import com.norveza.model.chapter.ChapterContentCdnParser;
import com.norveza.model.chapter.ChapterContentJsonParser;
import com.norveza.base.report.error.NetworkErrorInfo;
import com.norveza.base.log.ExceptionReporter;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.account2.AccountUtil;
import com.norveza.y4.pay.PayPrivilegeUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 下载章节的任务.
 */
public class ChapterContentTask extends NetRequestTask {

    private String url;

    /**
     * A value of 0 or 1, or any other value, selects the parser in parseBytes; the default is 0.
     */
    private int contentType = 0;

    private int variant;

    /**
     * When true, the request is marked to always carry a request id; only the three-argument
     * constructor sets it.
     */
    private boolean cacheFlag = false;

    public ChapterContentTask(String url, int contentType) {
        this.url = url;
        this.contentType = contentType;
    }

    public ChapterContentTask(String url, int contentType, boolean addReqId) {
        this.url = url;
        this.contentType = contentType;
        this.cacheFlag = addReqId;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        params.enableRetry();
        if (cacheFlag) {
            params.setForceAddReqId(true);
        }
        return params;
    }

    @Override
    protected boolean isResponseBytes() {
        // Returns true, asking for the body as bytes; the text overload of parseData below only
        // yields null.
        return true;
    }

    @Override
    protected String[] getUrls() {
        return new String[] {
                url
        };
    }

    @Override
    protected Object parseData(byte[] data, Result result) {
        return parseBytes(data, result);
    }

    protected ChapterContentBean2 parseBytes(byte[] bytes, Result<ChapterContentBean2> result) {
        // Starts as an empty bean; it is what gets returned for type 0, and whenever a checked
        // exception is caught before a parser result replaces it.
        ChapterContentBean2 chapterBean = new ChapterContentBean2();
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(bytes);
            if (contentType == 0) {
                ChapterContentCdnParser parser = new ChapterContentCdnParser();
                SaxCatalogParser saxParser = new SaxCatalogParser();
                List<String> content = (List<String>) saxParser.parse(is, parser);
                // Only the first string is used: a list of ["text", "more"] gives content "text"
                // and code 200, while a null or empty list gives code 10005 and the parse-failure
                // message.
                if (content != null && !content.isEmpty()) {
                    chapterBean.setChapterContent(content.get(0));
                    chapterBean.setCode(200);
                    chapterBean.setMessage(AppContextHolder.getApplication().getString(R.string.get_content_success));
                } else {
                    chapterBean.setCode(10005);
                    chapterBean
                            .setMessage(AppContextHolder.getApplication().getString(R.string.get_content_parse_fail));
                }
            } else if (contentType == 1) {
                ChapterContentJsonParser parser = new ChapterContentJsonParser();
                // May be null, in which case the code mapping is skipped and null is returned.
                ChapterContentBean2 result2 = (ChapterContentBean2) parser.parse(is);
                if (result2 != null) {
                    switch (result2.getCode()) {
                        case 200:
                            result2.setMessage(AppContextHolder.getApplication()
                                    .getString(R.string.get_content_success));
                            break;
                        // Codes 401, 402 and 403 become 20306, 20307 and 20308, each with the
                        // content cleared and its own message; for example, 402 becomes 20307 with
                        // the un-monthly message.
                        case 401:
                            result2.setCode(20306);
                            result2.setChapterContent("");
                            result2.setMessage(AppContextHolder.getApplication()
                                    .getString(R.string.get_content_request_charge_content_use_free_url));
                            break;
                        case 402:
                            result2.setCode(20307);
                            result2.setChapterContent("");
                            result2.setMessage(AppContextHolder.getApplication()
                                    .getString(R.string.get_content_book_un_monthly));
                            break;
                        case 403:
                            result2.setCode(20308);
                            result2.setChapterContent("");
                            result2.setMessage(AppContextHolder.getApplication()
                                    .getString(R.string.get_content_unmonthly_user_un_buy));
                            break;
                        default:
                            // 其它错误码上报
                            String extMsg = parser.getLastMessage();
                            // The report carries the HTTP result code, 10005, the request URL, the
                            // parser's last message, the current user id and the server message;
                            // the bean keeps its server code unchanged.
                            ExceptionReporter.reportWarning(new NetworkErrorInfo(result.getCode(),
                                            10005, getUrls()[0], extMsg,
                                            AccountUtil.getCurrentUserId(), result2.getMessage())
                                    .toMap());
                            break;
                    }
                    // Privilege states are refreshed whenever page indexes are present, including
                    // after the remapped error codes.
                    List<Integer> pageIndexes = result2.getPageIndexes();
                    if (pageIndexes != null) {
                        PayPrivilegeUtils.refreshPrivilegeStates(pageIndexes);
                    }
                }
                chapterBean = result2;
            } else {
                // variant is read here, at parse time, so the value set before the response
                // arrives is the one used.
                final ChapterContentBytesParser parser = new ChapterContentBytesParser(variant);
                ChapterContentBean2 result2 = (ChapterContentBean2) parser.parse(is);
                // Any non-null result gets code 200 and a fixed success message; a null result is
                // returned as null.
                if (result2 != null) {
                    result2.setCode(200);
                    result2.setMessage("获取内容成功");
                }
                chapterBean = result2;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return chapterBean;
    }

    @Override
    protected Object parseData(String content, Result result) {
        return parseText(content, result);
    }

    /**
     * Always returns null, so text bodies produce no chapter.
     */
    protected ChapterContentBean2 parseText(String content, Result<ChapterContentBean2> result) {
        return null;
    }

    @Override
    protected int getMethod() {
        return 0;
    }

}
