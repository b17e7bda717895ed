package com.bravadex.android.ad.monitor;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * What a network's ad data tells about the ad: its id, its creative urls and its click urls, each
 * with its kind (ParserUtil).
 */
public class MonitorInfo {

    public String adId;
    public List<String> creativeUrls = new ArrayList<>();
    public List<Pair<String, String>> clickUrls = new ArrayList<>();
}
