package com.elravo.adn.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The adapters read a network ad's creative data through its fields, by a path of field names. */
@RunWith(RobolectricTestRunner.class)
public class BaiduHelperTest {

    static class Inner {
        private final JSONObject k = new JSONObject();
    }

    static class Base {
        private final Inner a = new Inner();
    }

    static class Response extends Base {
        private final String name = "ad";
    }

    @Test
    public void followsTheFieldPathThroughSuperclassFields() throws Exception {
        Response response = new Response();
        JSONObject expected = ((Inner) getField(Base.class, response, "a")).k;
        expected.put("id", "creative-7");

        JSONObject json = BaiduHelper.getJsonObject(response, "a", "k");

        assertEquals("creative-7", json.optString("id"));
    }

    @Test
    public void aPathThatMissesOrEndsOnAnotherTypeGivesNull() {
        Response response = new Response();
        assertNull(BaiduHelper.getJsonObject(response, "a", "missing"));
        assertNull(BaiduHelper.getJsonObject(response, "name"));
    }

    private static Object getField(Class<?> cls, Object target, String name) throws Exception {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
