package com.bravadex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Settings pages save their switches through SharedPrefsUtils and read them back. */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefsUtilsTest {

    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void putAllWritesKnownTypesAndSkipsOthers() {
        Map<String, Object> values = new HashMap<>();
        values.put("auto_buy", true);
        values.put("font_size", 18);
        values.put("ratio", 1.5d);
        SharedPrefsUtils.putAll("reader_settings", values);

        assertTrue(SharedPrefsUtils.getBoolean2("reader_settings", "auto_buy", false));
        assertEquals(18, SharedPrefsUtils.getInt2("reader_settings", "font_size", 0));
        assertFalse(SharedPrefsUtils.contains2("reader_settings", "ratio"));
        assertFalse(SharedPrefsUtils.contains2("other_file", "font_size"));
    }
}
