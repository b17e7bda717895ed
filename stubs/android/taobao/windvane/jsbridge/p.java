package android.taobao.windvane.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for WindVane's call result (obfuscated name kept): a "ret" code and its data, sent to
 * the page as JSON.
 */
public class p {
    public static final String SUCCESS = "HY_SUCCESS";
    public static final String FAILED = "HY_FAILED";
    public static final String NO_HANDLER = "HY_NO_HANDLER";

    private final JSONObject mData = new JSONObject();

    public p() {
        this(SUCCESS);
    }

    public p(String ret) {
        try {
            mData.put("ret", ret);
        } catch (JSONException ignored) {
        }
    }

    public String toJsonString() {
        return mData.toString();
    }
}
