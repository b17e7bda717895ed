/*
 * Collects device, app and SDK parameters and answers lookups in three tiers. The constructor
 * opens a private SharedPreferences file and fills an in-memory map once with values captured at
 * that moment. get returns a non-empty in-memory value, else a non-empty persisted value (copied
 * into memory for later calls), else a value derived on each call from network state or engine
 * config. Writes to the persisted tier go through put2 and are seen by later lookups only after
 * commit.
 */
package com.elravo.sdk.business.config.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.net.util.UserAgentUtil;
import com.elravo.sdk.util.DisplayUtil;
import com.elravo.sdk.util.MemoryUtil;
import com.elravo.sdk.util.NetworkUtil;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.SystemUtil;
import com.elravo.sdk.util.TimeZoneUtil;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonParams {
    /**
     * Only these keys appear in getAll; in-memory values such as ua, trc_enable, scr_width,
     * scr_height, gmt_timezone and ortb_net are left out of that map and are reachable only
     * through get, getParam or getParams.
     */
    private static final String[] KEYS = new String[]{
        "platform", "brand", "model", "rom", "imei", "isp", "mem", "resolution",
        "cpu", "mcc_mnc", "mac", "language", "net", "gaid", "api_level", "android_id",
        "pkg_name", "pkg_vn", "pkg_vc", "sdk_vn", "sdk_vc", "utdid", "ali_utdid", "ip", "country",
        "province", "city", "app_key", "oaid", "ori_utdid", "isuname"
    };

    private Map<String, String> params;
    private EngineContext engineContext;
    private Context context;
    private SharedPreferences prefs;
    /**
     * The editor is created once in the constructor and reused, so puts from several put2 calls
     * accumulate until the next commit.
     */
    private SharedPreferences.Editor editor;

    public CommonParams(EngineContext context, Context androidContext, String persistenceName) {
        this.engineContext = context;
        this.context = androidContext;
        // MODE_PRIVATE limits the file to the calling app; getPersisted reads this file and editor
        // writes to it.
        prefs = androidContext.getSharedPreferences(persistenceName, android.content.Context.MODE_PRIVATE);
        Log.d("init", "Noah getsped " + prefs);
        editor = prefs.edit();
        Log.d("init", "Noah edit");

        // 初始化其他参数
        initParams();
        Log.d("init", "Noah comparams");
    }

    /**
     * Values are read once here; later device changes, such as a new locale, are not seen unless a
     * caller overwrites them with putParam.
     */
    private synchronized void initParams() {
        params = new HashMap<>();
        params.put(ParamKeys.PLATFORM, "android");
        params.put(ParamKeys.BRAND, Build.BRAND);
        params.put(ParamKeys.MODEL, Build.MODEL);
        params.put(ParamKeys.ISP, DisplayUtil.getIsp(context));
        params.put(ParamKeys.IMEI, DisplayUtil.getImei(context));
        params.put(ParamKeys.ROM_VERSION, Build.VERSION.RELEASE);
        params.put(ParamKeys.MEMORY, String.valueOf(MemoryUtil.getTotalMemory()));
        params.put(ParamKeys.RESOLUTION, DisplayUtil.getResolution(context));
        params.put(ParamKeys.CPU, Build.CPU_ABI);
        params.put(ParamKeys.MCC_MNC, DisplayUtil.getMccMnc(context));
        params.put(ParamKeys.MAC, DisplayUtil.getMac(context));
        params.put(ParamKeys.LANGUAGE, Locale.getDefault().getLanguage());
        params.put(ParamKeys.GAID, DisplayUtil.getGaid(context));
        params.put(ParamKeys.TRC_ENABLE, String.valueOf(DisplayUtil.isTrcEnabled()));
        params.put(ParamKeys.ANDROID_ID, DisplayUtil.getAndroidId(context));
        params.put(ParamKeys.PKG_NAME, context.getPackageName());
        params.put(ParamKeys.ISUNAME, SystemUtil.isUname());
        params.put(ParamKeys.PKG_VN, DisplayUtil.getPkgVersionName(context));
        params.put(ParamKeys.PKG_VC, String.valueOf(DisplayUtil.getPkgVersionCode(context)));
        params.put(ParamKeys.SDK_VN, "2.4.3");
        params.put(ParamKeys.SDK_VC, String.valueOf(26));
        params.put(ParamKeys.API_LEVEL, String.valueOf(DisplayUtil.getApiLevel()));
        params.put(ParamKeys.UA, UserAgentUtil.getUserAgent());
        params.put(ParamKeys.SCR_WIDTH, String.valueOf(DisplayUtil.getScreenWidth(context)));
        params.put(ParamKeys.SCR_HEIGHT, String.valueOf(DisplayUtil.getScreenHeight(context)));
        params.put(ParamKeys.GMT_TIMEZONE, TimeZoneUtil.getGmtTimezone());
        params.put(ParamKeys.APP_KEY, engineContext.getSdkConfig().getAppKey());
        params.put(ParamKeys.OAID, engineContext.getSdkConfig().getOaid());
        params.put(ParamKeys.ORI_UTDID, engineContext.getSdkConfig().getUtdid());
        // resolveUtdid runs separately for both keys, so the UTDevice fallback can be queried
        // twice.
        params.put(ParamKeys.UTDID, resolveUtdid());
        params.put(ParamKeys.ALI_UTDID, resolveUtdid());
    }

    /**
     * The config utdid wins when non-empty; otherwise UTDevice is asked, any Throwable from it is
     * ignored, and a null result becomes "".
     */
    private String resolveUtdid() {
        String utdid = engineContext.getSdkConfig().getUtdid();
        if (StringUtils2.isEmpty(utdid)) {
            try {
                utdid = UTDevice.getUtdid(context);
            } catch (Throwable e) {
            }
        }

        return utdid != null ? utdid : "";
    }

    public synchronized Map<String, String> getAll() {
        Map<String, String> ret = new HashMap<>();
        for (String key : KEYS) {
            // Each key passes through the full lookup in get, so network type and config-derived
            // values are recomputed on every call.
            ret.put(key, get(key));
        }
        return ret;
    }

    public synchronized String get(String key) {
        // 内存中的参数，优先级最高
        String value = getParam(key);
        // An empty in-memory value, such as a device id that resolved to "", does not end the
        // search; it falls through to the persisted value.
        if (StringUtils2.isNotEmpty(value)) {
            return value;
        }

        // 尝试从持久化的数据中获取，优先级次之
        value = getPersisted(key);
        if (StringUtils2.isNotEmpty(value)) {
            // Once the persisted value is cached here, a later put2 and commit for the same key no
            // longer changes what get returns, because the in-memory tier now wins.
            putParam(key, value);
            return value;
        }

        // Derived values are not cached, so they stay current with network state and engine
        // config.
        return getDerivedValue(key);
    }

    // 写入持久化存储，需调用commit提交
    public synchronized void put2(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
        }
    }

    public synchronized void commit() {
        if (editor != null) {
            // commit writes synchronously and blocks the calling thread until the write finishes.
            editor.commit();
        }
    }

    /**
     * A copy of the parameters held in memory.
     */
    public synchronized Map<String, String> getParams() {
        return new HashMap<>(params);
    }

    public synchronized void putParam(String key, String value) {
        // Adds or overwrites an in-memory value, which then takes priority over persisted and
        // derived values whenever it is non-empty.
        params.put(key, value);
    }

    private synchronized String getDerivedValue(String key) {
        // Keys not listed below, and listed keys with no config entry, resolve to "".
        switch (key) {
            case ParamKeys.NET: {
                return NetworkUtil.getNetType();
            }
            case ParamKeys.ORTB_NET: {
                return String.valueOf(NetworkUtil.getNetworkTypeCode());
            }
            case ParamKeys.IP: {
                // ip, country, province and city come from engine config under the names
                // client_ip, country, province and city.
                return engineContext.getConfig().getString("client_ip", "");
            }
            case ParamKeys.COUNTRY: {
                return engineContext.getConfig().getString("country", "");
            }
            case ParamKeys.PROVINCE: {
                return engineContext.getConfig().getString("province", "");
            }
            case ParamKeys.CITY: {
                return engineContext.getConfig().getString("city", "");
            }
        }
        return "";
    }

    public synchronized String getParam(String key) {
        return params.get(key);
    }

    private synchronized String getPersisted(String key) {
        if (prefs != null) {
            // A missing persisted key reads as "", which get treats the same as absent.
            return prefs.getString(key, "");
        } else {
            return "";
        }
    }

    /**
     * The same strings key the in-memory map, the preferences file and the map built by getAll.
     */
    public static class ParamKeys {
        public static final String ISUNAME = "isuname";

        public static final String ALI_UTDID = "ali_utdid";
        public static final String UA = "ua";

        public static final String IP = "ip";
        public static final String COUNTRY = "country";
        public static final String PROVINCE = "province";
        public static final String CITY = "city";
        public static final String GMT_TIMEZONE = "gmt_timezone";
        public static final String APP_KEY = "app_key";
        public static final String OAID = "oaid";
        public static final String ORI_UTDID = "ori_utdid";
        public static final String PLATFORM = "platform";
        public static final String BRAND = "brand";
        public static final String MODEL = "model";
        public static final String ROM_VERSION = "rom";
        public static final String ISP = "isp";
        public static final String IMEI = "imei";
        public static final String MEMORY = "mem";
        public static final String RESOLUTION = "resolution";
        public static final String CPU = "cpu";
        public static final String MCC_MNC = "mcc_mnc";
        public static final String MAC = "mac";
        public static final String NET = "net";
        public static final String LANGUAGE = "language";
        public static final String GAID = "gaid";
        public static final String TRC_ENABLE = "trc_enable";
        public static final String ANDROID_ID = "android_id";
        public static final String API_LEVEL = "api_level";
        public static final String SCR_WIDTH = "scr_width";
        public static final String SCR_HEIGHT = "scr_height";
        public static final String ORTB_NET = "ortb_net";
        public static final String PKG_NAME = "pkg_name";
        public static final String PKG_VN = "pkg_vn";
        public static final String PKG_VC = "pkg_vc";
        public static final String SDK_VN = "sdk_vn";
        public static final String SDK_VC = "sdk_vc";
        public static final String UTDID = "utdid";
    }
}
