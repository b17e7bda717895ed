package android.taobao.windvane.config;

/**
 * Stand-in for WindVane's init configuration (obfuscated field names kept as the app sets them).
 */
public class d {
    public String appKey;
    public String ttid;
    public String eK;
    public String appVersion;
    public boolean eP;
    public boolean eV;
    public String[] eO;
}
