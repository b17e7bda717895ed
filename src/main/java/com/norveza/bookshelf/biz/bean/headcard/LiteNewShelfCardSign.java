/*
 * Sign card section: a resource status, module ID and timestamp, plus the Card to display.
 */
package com.norveza.bookshelf.biz.bean.headcard;

public class LiteNewShelfCardSign {
    private String resourceStatus;
    private int moduleId;
    /**
     * card starts as an empty Card, so getCard is non-null unless setCard(null) was called.
     * HeadOpCardManager replaces the stored sign section only when this card passes isCardValid.
     */
    private Card card = new Card();
    private long timestamp;

    public void setResourceStatus(String resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public String getResourceStatus() {
        return this.resourceStatus;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return this.moduleId;
    }


    public void setCard(Card card) {
        this.card = card;
    }

    public Card getCard() {
        return this.card;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
