package android.taobao.windvane.extra.jsbridge;

/**
 * Stand-in for WindVane's camera upload service (obfuscated name kept), which the app registers
 * with WVCamera. No upload server is here.
 */
public class b {
}
