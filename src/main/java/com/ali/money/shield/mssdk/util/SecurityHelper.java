/*
 * Uses the security guard SDK to look up the app key for the configured environment, fetch and
 * cache a device token, and encrypt or decrypt strings under a given app key. getUmid reads and
 * stores its cached token together with the app key it is passed. When the normal encrypt or
 * decrypt call fails, those methods fall back to transforming fallbackKey instead of the input.
 */
package com.ali.money.shield.mssdk.util;

import android.content.Context;

import com.taobao.b.a_2;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

public class SecurityHelper {

    public static String fallbackKey = "YOUR_FALLBACK_APP_KEY";
	
    public static String getAppKey(Context context) {
        // The literal stays when the store returns null for this index, but null is returned when
        // the manager or its store component is missing; an exception leaves whichever value was
        // already set.
        String appKey = "YOUR_APP_KEY";

        int envMode = SdkConfig2.config.getEnvMode();
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
            if (securityGuardManager != null) {
                IStaticDataStoreComponent staticDataStoreComp = securityGuardManager
                        .getStaticDataStoreComp();
                if (staticDataStoreComp != null) {
                    // envMode is used directly as the index into the stored app keys.
                    String _appKey = staticDataStoreComp.getAppKeyByIndex(envMode);
                    if (_appKey != null) {
                        appKey = _appKey;
                    }
                } else {
                    appKey = null;
                }
            } else {
                appKey = null;
            }
        }catch(Exception e) {
        }
        SdkLogger.logInfo("MS-SDK", "AppKey: " + appKey);
        return appKey;
    }

    public static String getUmid(Context context, String appKey) {
        long last_umidtime = 0;
        long now = 0;
        String umid = null;
        // a cached umid stays valid for 28 days
        long day28 = 28L*24*60*60*1000;

        last_umidtime = SdkConfig2.getLong(context, "umidtime", 0);

        now = System.currentTimeMillis();
        umid = SdkConfig2.getString(context, "umid", appKey);
        // With day28 = 2,419,200,000 ms, a token saved 27 days ago is returned, while an empty one
        // or a 28-day-old one is fetched again.
        if (umid != null && !"".equals(umid) && (now - last_umidtime) < day28) {
            return umid;
        }

        int envMode = SdkConfig2.config.getEnvMode();
        
        // map the SDK environment mode to the token client's environment mode
        int securityToken_envMode = 0;
        // For example envMode 1 becomes 2, 2 becomes 1, and any other value becomes 0.
        if (envMode == 1) {
            securityToken_envMode = 2;
        } else if (envMode == 2) {        
            securityToken_envMode = 1;
        }
        
        a_2 securityToken = a_2.gU(context);
        securityToken.a(appKey, securityToken_envMode, null);
        umid = securityToken.getSecurityToken();
        
        SdkConfig2.putString(context, "umid", umid, appKey);
        // The time is saved even when the new token is null or empty, but the check above still
        // refetches such a token next time.
        SdkConfig2.putLong(context, "umidtime", now);
        
        return umid;    
    }


	public static String encrypt(Context context, String src, String appkey) {
		String result = "";
		IStaticDataEncryptComponent securityComp = null;
		try {
			SecurityGuardManager smgr = SecurityGuardManager.getInstance(context);
			if (smgr != null) {
				securityComp = smgr.getStaticDataEncryptComp();
				if (securityComp != null) {
					// When the encrypt component is missing, result stays the empty string.
					result = securityComp.staticSafeEncrypt(16, src, appkey);
				}
			} else {
				SdkLogger.logInfo("MS-SDK", "Get security guard instance failed");
				return "";
			}
		} catch (Exception ex) {
			// Only with a component and a non-empty appkey, fallbackKey itself is encrypted
			// instead of src; an exception from this call leaves the method.
			if (securityComp != null && appkey != null && !appkey.isEmpty()) {
				result = securityComp.staticSafeEncrypt(16, fallbackKey, appkey);
			}
		}
		return result;
	}
	
	public static String decrypt(Context context, String src, String appkey) {
		String result = "";
		IStaticDataEncryptComponent securityComp = null;
		
		try {
			SecurityGuardManager smgr = SecurityGuardManager.getInstance(context);
			if (smgr != null) {
				securityComp = smgr.getStaticDataEncryptComp();
				if (securityComp != null) {
					result = securityComp.staticSafeDecrypt(16, src, appkey);
					if (result == null) {
						// A null result is retried by decrypting fallbackKey instead of src.
						result = securityComp.staticSafeDecrypt(16, fallbackKey, appkey);
					}
				}
			} else {
				SdkLogger.logInfo("MS-SDK", "Get security guard instance failed");
				return "";
			}
		} catch (Exception ex) {
			if (securityComp != null && appkey != null && !appkey.isEmpty()) {
				result = securityComp.staticSafeDecrypt(16, fallbackKey, appkey);
			}
		}
		return result;
	}
}
