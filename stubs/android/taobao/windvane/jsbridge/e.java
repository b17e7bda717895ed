package android.taobao.windvane.jsbridge;

/**
 * Stand-in for WindVane's JS API plugin base (obfuscated name kept). A plugin registered with
 * o.d answers the actions a page calls on it.
 */
public abstract class e {
    /** Returns false when the plugin does not take the action. */
    public abstract boolean execute(String action, String params, h callback);
}
