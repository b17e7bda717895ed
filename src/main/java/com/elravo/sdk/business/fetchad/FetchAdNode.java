/*
 * Base for one layer in fetching a task's ad sources. Subclasses start work in fetch, name their
 * kind in getFetchType, and report through onLoaded or onFailed. Those two methods forward to the
 * parent dispatcher with this node and then drop the parent, so only the first outcome is passed
 * up. A failure's error is stored on the task rather than passed up; the parent receives null.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.LogUtil;

import java.util.List;
import java.util.Queue;

public abstract class FetchAdNode implements FetchAdListener {

    /**
     * Only holds the type numbers; HCBiddingFetchAdNode, for example, reports TYPE_FOUR.
     */
    public @interface FetchAdNodeType {
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
        public static final int TYPE_THREE = 3;
        public static final int TYPE_FOUR = 4;
    }


    /**
     * 当前进来的adn list
     */
    protected List<AdnInfo> adnConfigs;

    /**
     * 拉取信息
     */
    protected AdnNodeInfo nodeInfo;

    /**
     * 当前AdnAdTask
     */
    protected AdRequestTask adTask;

    /**
     * 当前的请求结束后回调父层的回调
     */
    protected FetchAdDispatcher parentCallback;
    /**
     * 当前层的类型
     */
    protected int nodeType;


    protected FetchAdNode(int nodeType, AdRequestTask adTask,
                          FetchAdDispatcher callback, List<AdnInfo> adnConfigs) {
        this.nodeType = nodeType;
        this.adTask = adTask;
        this.parentCallback = callback;
        this.adnConfigs = adnConfigs;
    }

    public AdnNodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public int getNodeType() {
        return nodeType;
    }

    public abstract void fetch();

    public abstract int getFetchType();

    @Override
    public final void onLoaded(AdRequestTask adRequestTask, AdnProduct adnProduct, List<AdnAdapter> adapters) {
        LogUtil.logTask("Noah-Core", adRequestTask.getSessionId(), adRequestTask.getSlotKey(), "FetchAdNode", "load ad success", "adn name:" + adnProduct.getAdnInfo().getAdnName());
        if (parentCallback != null) {
            parentCallback.onLoaded(adRequestTask, this, adapters);
        }
        parentCallback = null;
    }

    @Override
    public final void onFailed(AdRequestTask adRequestTask, AdnProduct adnProduct, AdError adError) {
        if (adnProduct != null) {
            // The log reads the merged error before this failure's error is added, so it shows
            // only earlier errors.
            LogUtil.logTask("Noah-Core", adRequestTask.getSessionId(), adRequestTask.getSlotKey(), "FetchAdNode", "load ad fail", adTask.getMergedError().getErrorMessage());
        } else {
            LogUtil.logTask("Noah-Core", adRequestTask.getSessionId(), adRequestTask.getSlotKey(), "FetchAdNode", "load ad fail adn null", adTask.getMergedError().getErrorMessage());
        }
        if (adError != null) {
            adTask.addError(adError);
        }
        if (parentCallback != null) {
            // The error itself reaches the parent only through adTask's error list.
            parentCallback.onFailed(adRequestTask, this, null);
        }
        parentCallback = null;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public Queue<AdnProduct> getPendingAds(){
        return null;
    }
}
