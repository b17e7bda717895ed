/*
 * Pairs the price-sorted ad list with the unexpired cached entries it includes.
 */
package com.bravadex.android.ad.controller.rtb

import com.bravadex.android.ad.data.AdAggregationParam
import java.util.LinkedList

data class SortedData(val result: LinkedList<AdAggregationParam?>?,
                 val cachedAggregationParamList: List<AdAggregationParam?>)
