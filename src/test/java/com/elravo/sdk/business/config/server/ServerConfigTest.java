package com.elravo.sdk.business.config.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mediation config's lookup: the narrowest level that has a key wins; stale slots refetch. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    private static final String REPLY = "{\"global_config\":{\"time_out\":\"15000\",\"expire\":\"%s\"},"
            + "\"slot_configs\":[{\"slot_key\":\"s1\",\"ad_type\":4,\"time_out\":8000,"
            + "\"sdk_configs\":{\"time_out\":6000},"
            + "\"adn_config\":[{\"adn_id\":3,\"time_out\":2000}],"
            + "\"mediations\":[{\"adn_node_type\":1,\"adns\":[]}]}]}";

    @Test
    public void sourceOverSdkConfigsOverSlotOverGlobal() throws Exception {
        ServerConfig config = new ServerConfig();
        config.putJson("s1", new JSONObject(String.format(REPLY, "3600000")));

        assertEquals(2000L, config.getLong("s1", 3, "time_out", -1L));
        assertEquals(6000L, config.getLong("s1", 7, "time_out", -1L));
        assertEquals(6000L, config.getLong("s1", "time_out", -1L));
        assertEquals(15000, config.getInt("time_out", -1));
        assertEquals(15000L, config.getLong("s2", "time_out", -1L));
        assertEquals(-1, config.getInt("s1", "missing", -1));
        assertEquals(4, config.getIntByName("s1"));
        assertEquals(0, config.getIntByName("s2"));
        assertNull(config.getJsonArray("s2"));
    }

    @Test
    public void aSlotIsUsableAtOnceAndRefetchedOnceExpired() throws Exception {
        ServerConfig fresh = new ServerConfig();
        fresh.putJson("s1", new JSONObject(String.format(REPLY, "3600000")));
        assertTrue(fresh.isKeyEnabled("s1"));
        assertFalse(fresh.hasKey("s1"));
        assertFalse(fresh.isKeyEnabled("s2"));

        ServerConfig stale = new ServerConfig();
        stale.putJson("s1", new JSONObject(String.format(REPLY, "-1")));
        assertTrue(stale.isKeyEnabled("s1"));
        assertTrue(stale.hasKey("s1"));
    }
}
