/*
 * Turns an AdGroup into an ordered queue of aggregation params. buildAdPair walks the priority
 * configs in order, adding a param for each non-empty high code and remembering one backup param
 * from the low codes. buildAdList then appends that backup to the tail of the queue.
 */
package com.norveza.ad.business.slot;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.ExtendMapParams;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.ad.business.bean.AdGroup;
import com.norveza.ad.business.bean.PriorityConfig;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.controller.account.user.AccountService;

import java.util.LinkedList;
import java.util.List;

public class SequentialAdUtil {


    /**
     * Returns null when the group is null or has no configs. Otherwise it returns the high-code
     * params in config order followed by at most one backup.
     */
    public static LinkedList<AdAggregationParam> buildAdList(AdGroup adGroup, ExtendMapParams extendParams) {
        Pair<LinkedList<AdAggregationParam>, AdAggregationParam> pair = buildAdPair(adGroup, extendParams);
        if (pair != null) {
            LinkedList<AdAggregationParam> list = pair.first;
            AdAggregationParam backupParam = pair.second;
            if (backupParam != null) {
                if (list == null) {
                    list = new LinkedList<>();
                }
                list.offer(backupParam);
            }
            return list;
        } else {
            return null;
        }
    }


    public static Pair<LinkedList<AdAggregationParam>, AdAggregationParam> buildAdPair(AdGroup adGroup, ExtendMapParams extendParams) {
        if (adGroup == null) {
            return null;
        }
        List<PriorityConfig> priorityConfigList = adGroup.getAdList();
        if (priorityConfigList == null || priorityConfigList.isEmpty()) {
            Log.d("SequentialAdUtil", "priorityConfigList is null or size is 0");
            return null;
        }
        // Writes sn, userId and platform entries into the caller's map; the same map object is
        // then attached to every slot built below.
        if (extendParams != null) {
            extendParams.put("sn", ServiceManager.getService(NorvezaHost.class).getSN());
            extendParams.put("userId", ServiceManager.getService(AccountService.class).getUserID());
            extendParams.put("platform", ServiceManager.getService(NorvezaHost.class).getCacheDir());

        }

        LinkedList<AdAggregationParam> list = new LinkedList<>();
        AdAggregationParam backupParam = null;
        // Only one backup survives, because each config with backup enabled and a low code
        // replaces the previous one. Configs A and B, both with backups, give [A high, B high, B
        // low].
        for (PriorityConfig priorityConfig : priorityConfigList) {
            AdAggregationParam param;
            int adSourceKey = priorityConfig.getAdSource();
            String highThirdAdCodeId = priorityConfig.getHThirdAdCode();
            String backupThirdAdCodeId = priorityConfig.getLThirdAdCode();
            // An empty high code adds no request for this config, but its low code can still
            // become the backup.
            if (TextUtils.isEmpty(highThirdAdCodeId)) {
                //高配为空，则不添加高配的广告请求任务
            } else {
                SlotInfo slotInfo = AdSlotFactory.createSlotInfo(adGroup, highThirdAdCodeId, priorityConfig);
                slotInfo.setExtraParams(extendParams);
                param = new AdAggregationParam();
                param.setAdSourceKey(adSourceKey);
                param.setSlotInfo(slotInfo);
                list.offer(param);
            }
            //低配广告渠道开启
            if (priorityConfig.isBackUp() && !TextUtils.isEmpty(backupThirdAdCodeId)) {
                param = new AdAggregationParam();
                param.setAdSourceKey(adSourceKey);
                param.setBackup(true);
                SlotInfo slotInfo = AdSlotFactory.createSlotInfo(adGroup, backupThirdAdCodeId, priorityConfig);
                slotInfo.setExtraParams(extendParams);
                param.setSlotInfo(slotInfo);
                backupParam = param;
            }

        }
        // The list is never null here but may be empty when no config had a high code. The backup
        // is null when no config qualified.
        return new Pair<>(list, backupParam);
    }
}
