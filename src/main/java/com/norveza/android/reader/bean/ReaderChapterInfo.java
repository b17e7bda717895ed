/*
 * Chapter record that carries the reader SDK's own chapter object, derives its ids from the index,
 * and leaves the payable check to that SDK object.
 */
package com.norveza.android.reader.bean;

/**
 * 在 {@link ChapterInfo} 的基础上持有SDK层的章节数据
 * {@link com.bravadex.android.readsdk.bean.ChapterInfo}。
 */
public class ReaderChapterInfo extends ChapterInfo {

    /**
     * SDK 数据
     */
    private com.bravadex.android.readsdk.bean.ChapterInfo sdkChapter;

    public com.bravadex.android.readsdk.bean.ChapterInfo getSdkChapter() {
        return sdkChapter;
    }

    public void setSdkChapter(com.bravadex.android.readsdk.bean.ChapterInfo sdkChapter) {
        this.sdkChapter = sdkChapter;
    }

    @Override
    public void setChapterIndex(int index) {
        super.setChapterIndex(index);
        // Index 4 gives cid "4" and oid 5, so both ids always follow the index.
        setCid(Integer.toString(index));
        setOid(index + 1);
    }

    @Override
    public boolean isPayable() {
        // Without an SDK chapter the result is false; the inherited payMode and payState are not
        // consulted.
        return sdkChapter != null && sdkChapter.isFlagBit2();
    }
}
