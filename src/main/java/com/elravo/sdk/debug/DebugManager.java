/*
 * Holds the SDK's debug settings in a private SharedPreferences file and applies them to live ad
 * requests and mediation config. A static initializer registers the single instance with
 * SdkDebugEnvoy, and init() must run before anything else so that the preferences, the shield list
 * and the cached mediation config are loaded. Setters only stage values on one shared editor, so
 * nothing is stored until commit() or setEncryptRequest() calls apply(). The hook methods change a
 * request's slot key or config URL, or switch adns on and off in mediation JSON, but only while
 * the master debug switch is on.
 */
package com.elravo.sdk.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elravo.api.SdkDebugEnvoy;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.engine.SdkConfig;
import com.elravo.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugManager extends SdkDebugEnvoy {
    private static final String PREFS_NAME = "sp_noah_debug";
    private static final String KEY_SHIELD_ADN = "key_debug_shield_adn";
    private static final String KEY_DEBUG_SWITCH = "key_debug_switch";
    private static final String KEY_SW_APP_KEY = "key_debug_sw_app_key";
    private static final String KEY_SW_AD_TYPE = "key_debug_sw_ad_type";
    private static final String KEY_SW_MOCK = "key_debug_sw_mock";
    private static final String KEY_SW_SLOT_KEY = "key_debug_sw_slot_key";
    private static final String KEY_SP_AD_TYPE = "key_debug_sp_ad_type";
    private static final String KEY_SP_MOCK = "key_debug_sp_mock";
    private static final String KEY_SP_APP_KEY_POSITION = "key_debug_sp_app_key_position";
    private static final String KEY_SP_AD_TYPE_POSITION = "key_debug_sp_ad_type_position";
    private static final String KEY_SP_MOCK_POSITION = "key_debug_sp_mock_position";
    private static final String KEY_ORIGINAL_APP_KEY = "key_debug_original_app_key";
    private static final String KEY_MOCK = "key_debug_mock";
    private static final String KEY_SLOT_KEY = "key_debug_slot_key";
    private static final String KEY_IS_NEED_ENCRYPT_REQUEST = "is_need_encrypt_request";

    private final String mockUrlFormat = "https://mockapi.example/mock/noah_sdk/%s?_tag=%s";
    private EngineContext engine;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    private List<String> shieldAdnList = null;
    private JSONObject mediationConfig;
    /**
     * Set once setOriginalAppKey runs, so getOriginalAppKey returns the staged value instead of
     * reading prefs, which does not show edits that apply() has not yet stored.
     */
    private boolean originalAppKeyStaged = false;
    private String stagedOriginalAppKey = null;

    static {
        // Runs when the class loads, so getInstance() depends on this class having been loaded and
        // cast succeeding.
        SdkDebugEnvoy.sInstance = new DebugManager();
    }

    private DebugManager() {}

    public static DebugManager getInstance() {
        return (DebugManager) SdkDebugEnvoy.sInstance;
    }

    @Override // com.elravo.api.SdkDebugEnvoy
    public void init(EngineContext engine) {
        this.engine = engine;
        Context gAppContext = EngineContext.getApplicationContext();
        if (gAppContext != null && prefs == null) {
            prefs = gAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
        }
        applyEncryptRequest();
        loadShieldAdns();
        loadMediationConfig();
    }

    public boolean isInitialized() {
        return engine != null;
    }

    private void loadShieldAdns() {
        // Loads only once, so later inits keep the in-memory list. The stored form is
        // comma-separated: "a,b" becomes ["a","b"], and a missing key gives an empty list.
        if (shieldAdnList == null && prefs != null) {
            String adnStoreStr = prefs.getString(KEY_SHIELD_ADN, null);
            shieldAdnList = new ArrayList<>();
            if (adnStoreStr != null) {
                String[] tempArray = adnStoreStr.split(",");
                Collections.addAll(shieldAdnList, tempArray);
            }
        }
    }

    private void loadMediationConfig() {
        if (engine != null) {
            mediationConfig = engine.getConfig().getMediationData();
        }
    }

    public EngineContext getEngine() {
        return engine;
    }

    public List<String> getShieldAdnList() {
        // Returns the live list, so a caller's changes affect shielding but are not stored until
        // addShieldAdn or removeShieldAdn rewrites the string.
        return shieldAdnList;
    }

    public void addShieldAdn(String adnId) {
        // The add and remove methods do nothing before init has opened prefs. Duplicates are kept,
        // and remove drops only the first match. The joined string is staged, not stored, until
        // commit().
        if (shieldAdnList != null && prefsEditor != null) {
            shieldAdnList.add(adnId);
            String result = joinShieldAdns();
            prefsEditor.putString(KEY_SHIELD_ADN, result);
        }
    }

    public void removeShieldAdn(String adnId) {
        if (shieldAdnList != null && prefsEditor != null) {
            shieldAdnList.remove(adnId);
            String result = joinShieldAdns();
            prefsEditor.putString(KEY_SHIELD_ADN, result);
        }
    }

    private String joinShieldAdns() {
        // Puts commas between entries only, so ["a","b"] gives "a,b" and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < shieldAdnList.size(); i++) {
            sb.append(shieldAdnList.get(i));
            if (i + 1 != shieldAdnList.size()) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public void applyShieldConfig() {
        // With debug off, the list is cleared in memory only, so the pass below sets every state-0
        // adn back to 1 and shields none. The stored string is not changed.
        if (mediationConfig != null) {
            if (!isDebugOn()) {
                shieldAdnList.clear();
            }
            applyShieldStates(mediationConfig);
        }
    }

    @Override // com.elravo.api.SdkDebugEnvoy
    public void hookSlotKey(AdRequestTask adRequestTask) {
        // Overrides the slot key only when debug, the slot-key switch and the ad-type switch are
        // all on, and the stored ad type equals the task's type as a decimal string, so type 3
        // matches "3". An empty stored slot key leaves the task unchanged.
        if (isDebugOn()) {
            int originType;
            originType = adRequestTask.getAdType();
            if (isSlotKeySwitchOn() && isAdTypeSwitchOn() &&
                    String.valueOf(originType).equals(getAdType())) {
                String slotKey = getSlotKey();
                if (!TextUtils.isEmpty(slotKey)) {
                    adRequestTask.setSlotKey(slotKey);
                }
            }
        }
    }

    @Override // com.elravo.api.SdkDebugEnvoy
    public void hookMockkUrl(AdRequestTask adRequestTask) {
        // Uses the same gates as hookSlotKey but with the mock switch. It sets the debug fetch URL
        // only when buildMockUrl finds both mock name and tag.
        if (isDebugOn()) {
            int originType;
            originType = adRequestTask.getAdType();
            if (isMockSwitchOn() && isAdTypeSwitchOn() &&
                    String.valueOf(originType).equals(getAdType())) {
                String mockUrl = buildMockUrl();
                if (!TextUtils.isEmpty(mockUrl)) {
                    adRequestTask.getRequestInfo().debugFetchConfigUrl = mockUrl;
                }
            }
        }
    }

    @Override // com.elravo.api.SdkDebugEnvoy
    public void hookMediationData(JSONObject jnsData) {
        // Shields the adns in the incoming JSON, then keeps that same object so a later
        // applyShieldConfig edits it again.
        if (isDebugOn() && jnsData != null) {
            applyShieldStates(jnsData);
            setMediationConfig(jnsData);
        }
    }

    public void forceSlotKey(String slotKey) {
        if (engine == null) {
            return;
        }
        SdkConfig sdkConfig = engine.getSdkConfig();
        // Reads the current app key before overwriting it. It is saved as the original only if
        // none is saved yet, so repeated forces keep the first key.
        String appKey = sdkConfig.getAppKey();
        sdkConfig.forceUpdateSlotKeyForDebug(slotKey);
        if (TextUtils.isEmpty(getOriginalAppKey())) {
            setOriginalAppKey(appKey);
        }
    }

    public void restoreSlotKey() {
        if (engine == null) return;
        // Writes the saved key back through the same debug setter and clears the saved value, so a
        // second restore does nothing.
        String appKey = getOriginalAppKey();
        if (!TextUtils.isEmpty(appKey)) {
            SdkConfig sdkConfig = engine.getSdkConfig();
            sdkConfig.forceUpdateSlotKeyForDebug(appKey);
            setOriginalAppKey(null);
        }
    }

    private void setMediationConfig(JSONObject jsonObject) {
        mediationConfig = jsonObject;
    }

    // Enables every adn, then disables the ones in the shield list.
    private void applyShieldStates(JSONObject jsonObject) {
        // Edits the JSON in place through three levels of nesting. States other than 0 are kept
        // unless shielded: with shield list ["x"], adn x at state 1 becomes 0, adn y at state 0
        // becomes 1, and adn z at state 2 stays 2.
        JSONArray slotConfigs = jsonObject.optJSONArray("slot_configs");
        for (int i = 0; i < slotConfigs.length(); i++) {
            JSONObject slotConfig = slotConfigs.optJSONObject(i);
            JSONArray mediations = slotConfig.optJSONArray("mediations");
            for (int j = 0; j < mediations.length(); j++) {
                JSONObject mediation = mediations.optJSONObject(j);
                JSONArray adns = mediation.optJSONArray("adns");
                for (int k = 0; k < adns.length(); k++) {
                    JSONObject adn = adns.optJSONObject(k);
                    String adnId = adn.optString("adn_id");
                    int state = adn.optInt("state");
                    if (state == 0) {
                        try {
                            adn.put("state", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after the enable step, so a shielded id ends at state 0 whatever its
                    // earlier state was.
                    for (String adnLocalId : shieldAdnList) {
                        if (adnLocalId.equals(adnId)) {
                            try {
                                adn.put("state", 0);
                                LogUtil.log("FetchConfigByDebugSlotManager", "hookMockData", "屏蔽adn = " + adnLocalId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public String getSlotKey() {
        return prefs != null ? prefs.getString(KEY_SLOT_KEY, null) : null;
    }

    public void setSlotKey(String slotKey) {
        if (prefsEditor != null) {
            prefsEditor.putString(KEY_SLOT_KEY, slotKey);
        }
    }

    public void setAppKeyPosition(int position) {
        if (prefsEditor != null) {
            prefsEditor.putInt(KEY_SP_APP_KEY_POSITION, position);
        }
    }

    public int getAppKeyPosition() {
        // The spinner position getters return 0 when the key is absent or prefs are not open.
        return prefs != null ? prefs.getInt(KEY_SP_APP_KEY_POSITION, 0) : 0;
    }

    private String getOriginalAppKey() {
        if (originalAppKeyStaged) {
            return stagedOriginalAppKey;
        }
        return prefs != null ? prefs.getString(KEY_ORIGINAL_APP_KEY, null) : null;
    }

    private void setOriginalAppKey(String appKey) {
        // Does nothing without an editor, so the in-memory staging only happens when the value is
        // also staged for storage. Passing null stages null and still sets the flag.
        if (prefsEditor != null) {
            prefsEditor.putString(KEY_ORIGINAL_APP_KEY, appKey);
            stagedOriginalAppKey = appKey;
            originalAppKeyStaged = true;
        }
    }

    public String getAdType() {
        return prefs != null ? prefs.getString(KEY_SP_AD_TYPE, null) : null;
    }

    public void setAdType(String adType) {
        if (prefsEditor != null) {
            prefsEditor.putString(KEY_SP_AD_TYPE, adType);
        }
    }

    public void setAdTypePosition(int position) {
        if (prefsEditor != null) {
            prefsEditor.putInt(KEY_SP_AD_TYPE_POSITION, position);
        }
    }

    public int getAdTypePosition() {
        return prefs != null ? prefs.getInt(KEY_SP_AD_TYPE_POSITION, 0) : 0;
    }

    public String getMock() {
        return prefs != null ? prefs.getString(KEY_SP_MOCK, null) : null;
    }

    public void setMock(String mockUrl) {
        if (prefsEditor != null) {
            prefsEditor.putString(KEY_SP_MOCK, mockUrl);
        }
    }

    public void setMockPosition(int position) {
        if (prefsEditor != null) {
            prefsEditor.putInt(KEY_SP_MOCK_POSITION, position);
        }
    }

    public int getMockPosition() {
        return prefs != null ? prefs.getInt(KEY_SP_MOCK_POSITION, 0) : 0;
    }

    public String getMockTag() {
        return prefs != null ? prefs.getString(KEY_MOCK, null) : null;
    }

    public void setMockTag(String mockTag) {
        if (prefsEditor != null) {
            prefsEditor.putString(KEY_MOCK, mockTag);
        }
    }

    public String buildMockUrl() {
        String mockTag = getMockTag();
        String mockName = getMock();
        // Both parts are needed. The mock name fills the first placeholder and the tag fills the
        // second, so name "splash" and tag "t1" give a path ending in splash with _tag=t1.
        if (TextUtils.isEmpty(mockTag) || TextUtils.isEmpty(mockName)) {
            return null;
        }
        return String.format(mockUrlFormat, mockName, mockTag);
    }

    public boolean isAppKeySwitchOn() {
        return prefs != null ? prefs.getBoolean(KEY_SW_APP_KEY, false) : false;
    }

    public void setAppKeySwitch(boolean on) {
        if (prefsEditor != null) {
            prefsEditor.putBoolean(KEY_SW_APP_KEY, on);
        }
    }

    public void setEncryptRequest(boolean value) {
        // Pushes the value to the live config at once. The apply() also stores every other edit
        // staged on the shared editor.
        engine.getSdkConfig().forceUpdateEncryptRequestForDebug(value);
        if (prefsEditor != null) {
            prefsEditor.putBoolean(KEY_IS_NEED_ENCRYPT_REQUEST, value);
            prefsEditor.apply();
        }
    }

    public void applyEncryptRequest() {
        // Called from init after prefs are opened, so the stored choice takes effect at startup.
        engine.getSdkConfig().forceUpdateEncryptRequestForDebug(isEncryptRequest());
    }

    public boolean isEncryptRequest() {
        // Defaults to true when prefs are open and the key is absent, and to false when prefs are
        // not open.
        return prefs != null ? prefs.getBoolean(KEY_IS_NEED_ENCRYPT_REQUEST, true) : false;
    }

    public boolean isAdTypeSwitchOn() {
        return prefs != null ? prefs.getBoolean(KEY_SW_AD_TYPE, false) : false;
    }

    public void setAdTypeSwitch(boolean on) {
        if (prefsEditor != null) {
            prefsEditor.putBoolean(KEY_SW_AD_TYPE, on);
        }
    }

    public boolean isMockSwitchOn() {
        return prefs != null ? prefs.getBoolean(KEY_SW_MOCK, false) : false;
    }

    public void setMockSwitch(boolean on) {
        if (prefsEditor != null) {
            prefsEditor.putBoolean(KEY_SW_MOCK, on);
        }
    }

    public boolean isSlotKeySwitchOn() {
        return prefs != null ? prefs.getBoolean(KEY_SW_SLOT_KEY, false) : false;
    }

    public void setSlotKeySwitch(boolean on) {
        if (prefsEditor != null) {
            prefsEditor.putBoolean(KEY_SW_SLOT_KEY, on);
        }
    }

    public boolean isDebugOn() {
        // The master gate checked by every hook and by applyShieldConfig. It is false until init
        // opens prefs.
        return prefs != null ? prefs.getBoolean(KEY_DEBUG_SWITCH, false) : false;
    }

    public void setDebugSwitch(boolean on) {
        if (prefsEditor != null) {
            prefsEditor.putBoolean(KEY_DEBUG_SWITCH, on);
        }
    }

    public void commit() {
        if (prefsEditor != null) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. Getters read back staged setter values only after this call.
            prefsEditor.apply();
        }
    }
}
