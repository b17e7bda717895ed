package com.bravadex.android.ad.data;

/**
 * An interactive splash ad's interaction: the source that shows it and the network's own info.
 */
public interface IInteractionInfo {

    int getAdSourceKey();

    Object getInteractionInfo();
}
