package com.norveza.operation.beans;

import java.util.List;

/**
 * 词链：词包里的词、点击后打开的 scheme 和备用链接
 */
public class WordLinkItem {

    private String jumpUrl;
    private String link;
    private List<String> wordBag;

    public WordLinkItem(String jumpUrl, String link, List<String> wordBag) {
        this.jumpUrl = jumpUrl;
        this.link = link;
        this.wordBag = wordBag;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getLink() {
        return link;
    }

    public List<String> getWordBag() {
        return wordBag;
    }
}
