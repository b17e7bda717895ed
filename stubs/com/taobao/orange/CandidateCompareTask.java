/*
 * Stand-in for orange's com.taobao.orange.CandidateCompareTask: a comparer registered for a key.
 */
package com.taobao.orange;

import com.taobao.orange.aidl.ParcelableCandidateCompare;

public class CandidateCompareTask {

    public final String group;
    public final String key;
    public final ParcelableCandidateCompare compare;

    public CandidateCompareTask(String group, String key, ParcelableCandidateCompare compare) {
        this.group = group;
        this.key = key;
        this.compare = compare;
    }
}
