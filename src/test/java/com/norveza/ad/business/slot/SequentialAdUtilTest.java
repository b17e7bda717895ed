package com.norveza.ad.business.slot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravadex.android.ad.data.AdAggregationParam;
import com.norveza.ad.business.bean.AdGroup;
import com.norveza.ad.business.bean.AdStrategy;
import com.norveza.support.global.app.AppContextHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedList;

/** The server's ad strategy becomes the waterfall of ad requests for a feed slot. */
@RunWith(RobolectricTestRunner.class)
public class SequentialAdUtilTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void highCodesKeepConfigOrderAndTheBackupGoesLast() throws Exception {
        JSONObject response = new JSONObject("{\"adStrategy\":{\"priorityConfig\":["
                + "{\"adSource\":2,\"hthirdAdCode\":\"gdt-high\",\"lthirdAdCode\":\"gdt-low\",\"isBackUp\":true},"
                + "{\"adSource\":3,\"hthirdAdCode\":\"\",\"lthirdAdCode\":\"tt-low\"},"
                + "{\"adSource\":5,\"hthirdAdCode\":\"own-high\"}]}}");
        AdStrategy strategy = AdStrategy.parseAdStrategy(response);
        AdGroup group = AdGroup.createExposure(strategy.getPriorityConfigList());

        LinkedList<AdAggregationParam> list = SequentialAdUtil.buildAdList(group, null);

        assertEquals(3, list.size());
        assertEquals("gdt-high", list.get(0).getSlotInfo().getSlotId());
        assertEquals(5, list.get(1).getAdSourceKey());
        assertFalse(list.get(1).isBackup());
        assertEquals("gdt-low", list.get(2).getSlotInfo().getSlotId());
        assertTrue(list.get(2).isBackup());
    }

    @Test
    public void noConfigsGiveNoList() {
        assertNull(SequentialAdUtil.buildAdList(AdGroup.createExposure(Collections.emptyList()), null));
        assertNull(SequentialAdUtil.buildAdList(null, null));
    }
}
