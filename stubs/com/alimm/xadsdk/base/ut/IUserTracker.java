// Stand-in for IUserTracker of the Alimama ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.alimm.xadsdk.base.ut;

public interface IUserTracker {
    public void track(String name, int customEvent, String page, String arg1, String arg2, java.util.Map<String, String> keyValues);
}
