package com.elravo.sdk.business.adn;

/**
 * An ad source's price for one request: a network's bid, or the price the server configures for
 * the source, and its rank among the bids.
 */
public class PriceInfo {

    /** The price is the network's bid. */
    public static final int SOURCE_BID = 0;
    /** The price is the one the server configures for the source. */
    public static final int SOURCE_CONFIG = 1;

    private final double mPrice;
    private final String mCurrency;
    private final String mSearchId;
    private final String mIdeaId;
    private final int mPriceSource;
    private int mRank = -1;

    public PriceInfo(double price, String currency, String searchId, String ideaId) {
        this(price, currency, searchId, ideaId, SOURCE_BID);
    }

    public PriceInfo(double price, String currency, String searchId) {
        this(price, currency, searchId, "", SOURCE_CONFIG);
    }

    private PriceInfo(double price, String currency, String searchId, String ideaId, int priceSource) {
        mPrice = price;
        mCurrency = currency;
        mSearchId = searchId;
        mIdeaId = ideaId;
        mPriceSource = priceSource;
    }

    public double getPrice() {
        return mPrice;
    }

    public double getBidPrice() {
        return mPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getSearchId() {
        return mSearchId;
    }

    public String getIdeaId() {
        return mIdeaId;
    }

    public int getPriceSource() {
        return mPriceSource;
    }

    public String getBidderName() {
        return mPriceSource == SOURCE_BID ? "adn" : "config";
    }

    /** The rank among the bids of one request, 0 for the winner. */
    public void setRank(int rank) {
        mRank = rank;
    }

    public int getAssetSequence() {
        return mRank;
    }
}
