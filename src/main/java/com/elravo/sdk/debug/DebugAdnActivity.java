/*
 * Builds a debug screen that shows the SDK's saved debug settings from DebugManager, lets the user
 * edit them, and hands them all back to DebugManager when the screen is destroyed. onCreate
 * mirrors each stored switch, text and spinner position into the views, then starts four GET
 * requests, for adn entries, mock projects, app keys and ad types, through one shared
 * NetRequestClient. Each response callback decrements the shared pendingCount, parses a JSON body
 * with code and data fields, and hands the parsed list to its adapter through ThreadUtil,
 * restoring the stored spinner position where there is one. A failed request shows a toast and
 * finishes the screen, which then saves state in onDestroy like a normal exit.
 */
package com.elravo.sdk.debug;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.elravo.sdk.common.net.request.NetCallback;
import com.elravo.sdk.common.net.request.NetErrorInfo;
import com.elravo.sdk.common.net.request.NetRequest;
import com.elravo.sdk.common.net.request.NetRequestClient;
import com.elravo.sdk.common.net.request.NetResponse;
import com.elravo.sdk.debug.adapter.ChoiceListAdapter;
import com.elravo.sdk.debug.adapter.CheckBoxListAdapter;
import com.elravo.sdk.debug.adapter.TitleListAdapter;
import com.elravo.sdk.debug.adapter.ValueListAdapter;
import com.elravo.sdk.debug.bean.AdTypeBean;
import com.elravo.sdk.debug.bean.AdnBean;
import com.elravo.sdk.debug.bean.AppKeyBean;
import com.elravo.sdk.debug.bean.DebugChoiceItem;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the checked-change listener for the debug, app key, ad type, mock and slot key
 * switches; the encrypt switch gets its own anonymous listener instead.
 */
public class DebugAdnActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Master switch whose checked state decides whether the llAdnLayout and svMockLayout sections
     * are shown, both at startup and on every toggle.
     */
    private CheckBox debugSwitch;
    private CheckBox appKeySwitch;
    /**
     * Gates the mock switch, slot key switch, mock spinner and both text fields: they are enabled
     * only while this switch is checked.
     */
    private CheckBox adTypeSwitch;
    private CheckBox mockDataSwitch;
    private CheckBox slotKeySwitch;
    private EditText mockEdit;
    private EditText slotKeyEdit;
    private Spinner appKeySpinner;
    private Spinner adTypeSpinner;
    private Spinner mockDataSpinner;
    /**
     * Each adapter starts empty and is filled once, inside the runnable its load callback hands to
     * ThreadUtil, not directly in the network callback.
     */
    private ChoiceListAdapter appKeyAdapter;
    private CheckBoxListAdapter adnAdapter;
    private TitleListAdapter adTypeAdapter;
    private ValueListAdapter mockDataAdapter;

    /**
     * The four endpoints differ only in their _tag query value; each response is read as a JSON
     * object with a numeric code and a data array of objects.
     */
    private final String adnUrl = "https://mock.example/mock/noah_sdk/noah_mock?_tag=adn";
    private final String projectUrl = "https://mock.example/mock/noah_sdk/noah_mock?_tag=project";
    private final String appKeyUrl = "https://mock.example/mock/noah_sdk/noah_mock?_tag=appkey";
    private final String adTypeUrl = "https://mock.example/mock/noah_sdk/noah_mock?_tag=adtype";

    /**
     * Created by whichever load method runs first and then reused by the other three.
     */
    private NetRequestClient requestClient = null;
    /**
     * Non-cancelable, so the screen stays covered until pendingCount reaches zero, onDestroy
     * dismisses it, or the activity finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * The atomic decrement guarantees that exactly one response callback sees zero and dismisses
     * the dialog, even if callbacks run on different threads.
     */
    private AtomicInteger pendingCount;
    /**
     * Unlike the other switches, its value reaches DebugManager immediately on each toggle rather
     * than in onDestroy.
     */
    private CheckBox encryptSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "activity_noah_debug"));
        // Returns before any view is bound, so every view field stays null; onDestroy repeats the
        // same check before touching them.
        if (!DebugManager.getInstance().isInitialized()) {
            finish();
            return;
        }

        encryptSwitch = findViewById(ResUtil.getId(this, "cbIsNeedEncrypt"));
        // The value read here is written straight back, so the stored flag and the checkbox start
        // out equal.
        boolean requestEncryptOpen = DebugManager.getInstance().isEncryptRequest();
        encryptSwitch.setChecked(requestEncryptOpen);
        DebugManager.getInstance().setEncryptRequest(requestEncryptOpen);

        encryptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        DebugManager.getInstance().setEncryptRequest(isChecked);
                        Log.d("RSA-Encrypt", " 设置请求是否加密: " + isChecked);
                    }
                }
        );


        // four list requests; the dialog closes once all of them have answered
        pendingCount = new AtomicInteger(4);
        // Shown before the four requests are queued, so no response can try to dismiss it before
        // it is visible.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在加载数据...");
        progressDialog.show();

        debugSwitch = findViewById(ResUtil.getId(this, "cbDebugSwitch"));
        boolean isDebugOn = DebugManager.getInstance().isDebugOn();
        debugSwitch.setChecked(isDebugOn);
        // For every switch the selected state mirrors the checked state; onCheckedChanged keeps
        // them in step on each toggle.
        debugSwitch.setSelected(isDebugOn);
        // Attached after setChecked, so restoring the stored value does not fire onCheckedChanged.
        debugSwitch.setOnCheckedChangeListener(this);
        // getBaseContext is used only for the resource id lookup; GONE means hidden sections take
        // no layout space.
        findViewById(ResUtil.getId(getBaseContext(), "llAdnLayout")).setVisibility(isDebugOn ? View.VISIBLE : View.GONE);
        findViewById(ResUtil.getId(getBaseContext(), "svMockLayout")).setVisibility(isDebugOn ? View.VISIBLE : View.GONE);
        Button button = findViewById(ResUtil.getId(this, "btnDebugReset"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDeleted = false;
                // Resolves to filesDir/noah_ads/noah_config.
                File configFile = new File(DebugAdnActivity.this.getFilesDir() + File.separator + "noah_ads", "noah_config");
                // Deletes only a regular file; if the path is absent or a directory, isDeleted
                // stays false and the toast reports failure even though the in-memory reset below
                // still runs.
                if (configFile.isFile())
                    isDeleted = configFile.delete();
                // Clears the engine's in-memory config whether or not the file was deleted.
                DebugManager.getInstance().getEngine().getConfig().updateConfig((JSONObject) null);
                String result = isDeleted ? "成功" : "失败";
                Toast.makeText(DebugAdnActivity.this.getBaseContext(), "重置" + result, Toast.LENGTH_SHORT).show();
            }
        });
        // Each list view gets its empty adapter now; the matching load callback fills it later.
        GridView gridView = findViewById(ResUtil.getId(this, "gvAdn"));
        adnAdapter = new CheckBoxListAdapter();
        gridView.setAdapter(adnAdapter);
        appKeySpinner = findViewById(ResUtil.getId(this, "spAppKey"));
        appKeyAdapter = new ChoiceListAdapter();
        appKeySpinner.setAdapter(appKeyAdapter);

        adTypeSpinner = findViewById(ResUtil.getId(this, "spAdType"));
        adTypeAdapter = new TitleListAdapter();
        adTypeSpinner.setAdapter(adTypeAdapter);

        mockDataSpinner = findViewById(ResUtil.getId(this, "spDataMock"));
        mockDataAdapter = new ValueListAdapter();
        mockDataSpinner.setAdapter(mockDataAdapter);

        appKeySwitch = findViewById(ResUtil.getId(this, "cbDebugAppKeySW"));
        adTypeSwitch = findViewById(ResUtil.getId(this, "cbDebugAdTypeSW"));
        mockDataSwitch = findViewById(ResUtil.getId(this, "cbDebugMockSW"));
        slotKeySwitch = findViewById(ResUtil.getId(this, "cbDebugSlotKeySW"));
        // Checked states are restored before their listeners are attached further down, so no
        // callback fires during setup.
        appKeySwitch.setChecked(DebugManager.getInstance().isAppKeySwitchOn());
        adTypeSwitch.setChecked(DebugManager.getInstance().isAdTypeSwitchOn());
        mockDataSwitch.setChecked(DebugManager.getInstance().isMockSwitchOn());
        slotKeySwitch.setChecked(DebugManager.getInstance().isSlotKeySwitchOn());
        mockEdit = findViewById(ResUtil.getId(this, "etMock"));
        slotKeyEdit = findViewById(ResUtil.getId(this, "etSlotKey"));
        mockEdit.setText(DebugManager.getInstance().getMockTag());
        slotKeyEdit.setText(DebugManager.getInstance().getSlotKey());
        // Dependents of the ad type switch start enabled only when it was stored as on, matching
        // what onCheckedChanged does when that switch toggles.
        mockDataSwitch.setEnabled(DebugManager.getInstance().isAdTypeSwitchOn());
        slotKeySwitch.setEnabled(DebugManager.getInstance().isAdTypeSwitchOn());
        mockDataSpinner.setEnabled(DebugManager.getInstance().isAdTypeSwitchOn());
        mockEdit.setEnabled(DebugManager.getInstance().isAdTypeSwitchOn());
        slotKeyEdit.setEnabled(DebugManager.getInstance().isAdTypeSwitchOn());
        appKeySwitch.setOnCheckedChangeListener(this);
        adTypeSwitch.setOnCheckedChangeListener(this);
        mockDataSwitch.setOnCheckedChangeListener(this);
        slotKeySwitch.setOnCheckedChangeListener(this);
        appKeySwitch.setSelected(DebugManager.getInstance().isAppKeySwitchOn());
        adTypeSwitch.setSelected(DebugManager.getInstance().isAdTypeSwitchOn());
        mockDataSwitch.setSelected(DebugManager.getInstance().isMockSwitchOn());
        slotKeySwitch.setSelected(DebugManager.getInstance().isSlotKeySwitchOn());
        // All four requests start together; responses may arrive in any order and each successful
        // one decrements pendingCount.
        loadAdns();
        loadProjects();
        loadAppKeys();
        loadAdTypes();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same guard as onCreate: without SDK initialization the views were never bound, so
        // nothing is saved and only a toast is shown.
        if (!DebugManager.getInstance().isInitialized()) {
            Toast.makeText(this, "sdk还没初始化!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Covers the case where the activity closes while requests are still outstanding.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // getSelectedItem returns null while the spinner's adapter is empty, for instance when the
        // app key list never loaded.
        AppKeyBean selectedKey = (AppKeyBean) appKeySpinner.getSelectedItem();
        // With a selection and the switch on, the index is stored for the next visit and that key
        // is forced; any other case, an empty list included, calls restoreSlotKey.
        if (selectedKey != null && appKeySwitch.isChecked()) {
            int index = appKeySpinner.getSelectedItemPosition();
            DebugManager.getInstance().setAppKeyPosition(index);
            String appKey = selectedKey.getAppKey();
            DebugManager.getInstance().forceSlotKey(appKey);
        } else {
            DebugManager.getInstance().restoreSlotKey();
        }
        AdTypeBean selectedType = (AdTypeBean) adTypeSpinner.getSelectedItem();
        // There is no else branch here: with the switch off or no selection, the stored ad type
        // and position are left as they were.
        if (selectedType != null && adTypeSwitch.isChecked()) {
            int index = adTypeSpinner.getSelectedItemPosition();
            DebugManager.getInstance().setAdTypePosition(index);
            String adType = selectedType.getAdType();
            DebugManager.getInstance().setAdType(adType);
        }
        DebugChoiceItem selectedMocker = (DebugChoiceItem) mockDataSpinner.getSelectedItem();
        // The value passed to setMock is the selected item's project name; as with ad type,
        // nothing is reset when the switch is off or nothing is selected.
        if (selectedMocker != null && mockDataSwitch.isChecked()) {
            int index = mockDataSpinner.getSelectedItemPosition();
            DebugManager.getInstance().setMockPosition(index);
            String mockTag = selectedMocker.getProject();
            DebugManager.getInstance().setMock(mockTag);
        }
        // Switch flags and both text fields are saved unconditionally, whether or not their
        // controls were enabled at the time.
        boolean isDebugOn = debugSwitch.isChecked();
        DebugManager.getInstance().setDebugSwitch(isDebugOn);
        DebugManager.getInstance().setAppKeySwitch(appKeySwitch.isChecked());
        DebugManager.getInstance().setAdTypeSwitch(adTypeSwitch.isChecked());
        // The mock text field is saved as the mock tag, separately from the project passed to
        // setMock above.
        String editAdType = mockEdit.getText().toString();
        DebugManager.getInstance().setMockTag(editAdType);
        DebugManager.getInstance().setMockSwitch(mockDataSwitch.isChecked());
        String slotKey = slotKeyEdit.getText().toString();
        DebugManager.getInstance().setSlotKey(slotKey);
        DebugManager.getInstance().setSlotKeySwitch(slotKeySwitch.isChecked());
        // commit and applyShieldConfig run only after every setter above has been called.
        DebugManager.getInstance().commit();
        DebugManager.getInstance().applyShieldConfig();
        Toast.makeText(this, "保存配置成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches mock project names for the mock data spinner and selects the stored mock position
     * once they are in the adapter.
     */
    private void loadProjects() {
        // Lazily creates the client shared by all four load methods.
        if (requestClient == null)
            requestClient = new NetRequestClient();
        // Plain GET with no body; the result arrives through the enqueued callback.
        NetRequest request = NetRequest.newBuilder().url(projectUrl).get().build();
        requestClient.newCall(request).enqueue(new NetCallback() {
            @Override
            public void onFailure(NetRequest request, NetErrorInfo errorInfo) {
                // The toast and finish run inside a runnable handed to ThreadUtil rather than
                // directly in the network callback.
                ThreadUtil.execute(2, new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DebugAdnActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

            }

            @Override
            public void onResponse(NetResponse response) {
                // Counted before parsing, so a response with a bad body, a non-200 code or an
                // empty list still counts toward closing the dialog.
                if (pendingCount.decrementAndGet() == 0)
                    progressDialog.dismiss();
                try {
                    byte[] data = response.body().bytes();
                    // Decoded with the platform default charset.
                    String result = new String(data);
                    JSONObject respObj = new JSONObject(result);
                    // Any other code, or a missing code field, which optInt reads as 0, leaves the
                    // adapter unchanged.
                    if (respObj.optInt("code") == 200) {
                        // optJSONArray yields null when data is missing or not an array; the
                        // length call below then throws and the catch skips the update.
                        JSONArray array = respObj.optJSONArray("data");
                        final List<DebugChoiceItem> projectBeanList = new ArrayList<>(array.length());
                        // Walks indices 0 to length minus 1; a data array of 3 objects yields 3
                        // items in the same order.
                        for (int i = 0; array.length() != i; ++i) {
                            JSONObject object = array.optJSONObject(i);
                            DebugChoiceItem project = new DebugChoiceItem();
                            // optString returns an empty string for a missing project key, so such
                            // an entry still appears, just with an empty name.
                            project.setProject(object.optString("project"));
                            projectBeanList.add(project);
                        }
                        // The list is declared final so this runnable can capture it.
                        ThreadUtil.execute(2, new Runnable() {
                            @Override
                            public void run() {
                                mockDataAdapter.addItems(projectBeanList);
                                mockDataAdapter.notifyDataSetChanged();
                                // The stored position is applied only after the items exist, so
                                // the selection can land on a real entry.
                                int position = DebugManager.getInstance().getMockPosition();
                                mockDataSpinner.setSelection(position);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; this response has already counted toward
                    // pendingCount.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches adn id and name pairs into the grid's checkbox adapter; unlike the spinner loads, it
     * restores no stored selection.
     */
    private void loadAdns() {
        if (requestClient == null)
            requestClient = new NetRequestClient();
        NetRequest request = NetRequest.newBuilder().url(adnUrl).get().build();
        requestClient.newCall(request).enqueue(new NetCallback() {
            @Override
            public void onFailure(NetRequest request, NetErrorInfo errorInfo) {
                ThreadUtil.execute(2, new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DebugAdnActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(NetResponse response) {
                // Same counting rule as loadProjects: decremented before the body is parsed.
                if (pendingCount.decrementAndGet() == 0)
                    progressDialog.dismiss();
                try {
                    byte[] data = response.body().bytes();
                    String result = new String(data);
                    JSONObject respObj = new JSONObject(result);
                    if (respObj.optInt("code") == 200) {
                        JSONArray array = respObj.optJSONArray("data");
                        final List<AdnBean> adnBeans = new ArrayList<>(array.length());
                        for (int i = 0; array.length() != i; ++i) {
                            AdnBean bean = new AdnBean();
                            JSONObject object = array.optJSONObject(i);
                            // Each entry needs adn_id and adn_name; a missing key becomes an empty
                            // string.
                            bean.setAdnId(object.optString("adn_id"));
                            bean.setAdnName(object.optString("adn_name"));
                            adnBeans.add(bean);
                        }
                        ThreadUtil.execute(2, new Runnable() {
                            @Override
                            public void run() {
                                adnAdapter.addItems(adnBeans);
                                adnAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches app key and name pairs for the app key spinner, then selects the stored position, so
     * onDestroy reads back the previous choice if the user changes nothing.
     */
    private void loadAppKeys() {
        if (requestClient == null)
            requestClient = new NetRequestClient();
        NetRequest request = NetRequest.newBuilder().url(appKeyUrl).get().build();
        requestClient.newCall(request).enqueue(new NetCallback() {
            @Override
            public void onFailure(NetRequest request, NetErrorInfo errorInfo) {
                ThreadUtil.execute(2, new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DebugAdnActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(NetResponse response) {
                if (pendingCount.decrementAndGet() == 0)
                    progressDialog.dismiss();
                try {
                    byte[] data = response.body().bytes();
                    String result = new String(data);
                    JSONObject respObj = new JSONObject(result);
                    if (respObj.optInt("code") == 200) {
                        JSONArray array = respObj.optJSONArray("data");
                        final List<AppKeyBean> appKeyBeans = new ArrayList<>(array.length());
                        for (int i = 0; array.length() != i; ++i) {
                            JSONObject object = array.optJSONObject(i);
                            AppKeyBean org = new AppKeyBean();
                            // app_key is the value onDestroy later passes to forceSlotKey;
                            // app_name is stored alongside it.
                            org.setAppKey(object.optString("app_key"));
                            org.setAppName(object.optString("app_name"));
                            appKeyBeans.add(org);
                        }
                        ThreadUtil.execute(2, new Runnable() {
                            @Override
                            public void run() {
                                appKeyAdapter.addItems(appKeyBeans);
                                appKeyAdapter.notifyDataSetChanged();
                                int position = DebugManager.getInstance().getAppKeyPosition();
                                // Runs only after addItems, so the stored index refers to the
                                // freshly loaded list.
                                appKeySpinner.setSelection(position);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches ad type codes and names for the ad type spinner and restores the stored ad type
     * position after loading.
     */
    private void loadAdTypes() {
        if (requestClient == null)
            requestClient = new NetRequestClient();
        NetRequest request = NetRequest.newBuilder().url(adTypeUrl).get().build();
        requestClient.newCall(request).enqueue(new NetCallback() {
            @Override
            public void onFailure(NetRequest request, NetErrorInfo errorInfo) {
                ThreadUtil.execute(2, new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DebugAdnActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(NetResponse response) {
                if (pendingCount.decrementAndGet() == 0)
                    progressDialog.dismiss();
                try {
                    byte[] data = response.body().bytes();
                    String result = new String(data);
                    JSONObject respObj = new JSONObject(result);
                    if (respObj.optInt("code") == 200) {
                        JSONArray array = respObj.optJSONArray("data");
                        final List<AdTypeBean> adTypesBean = new ArrayList<>(array.length());
                        for (int i = 0; array.length() != i; ++i) {
                            JSONObject object = array.optJSONObject(i);
                            AdTypeBean bean = new AdTypeBean();
                            // ad_type is the value onDestroy passes to setAdType; ad_type_name is
                            // stored alongside it.
                            bean.setAdType(object.optString("ad_type"));
                            bean.setAdTypeName(object.optString("ad_type_name"));
                            adTypesBean.add(bean);
                        }
                        ThreadUtil.execute(2, new Runnable() {
                            @Override
                            public void run() {
                                adTypeAdapter.addItems(adTypesBean);
                                adTypeAdapter.notifyDataSetChanged();
                                int position = DebugManager.getInstance().getAdTypePosition();
                                // Restoring the position here means onDestroy resaves the same ad
                                // type when the user leaves the spinner untouched.
                                adTypeSpinner.setSelection(position);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared handler for the debug, app key, ad type, mock and slot key switches; only ad type and
     * debug cause effects beyond the selected state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.setSelected(isChecked);
        // Turning ad type off disables its dependents without unchecking them, so onDestroy still
        // saves their checked states.
        if (adTypeSwitch == buttonView) {
            mockDataSwitch.setEnabled(isChecked);
            slotKeySwitch.setEnabled(isChecked);
            mockDataSpinner.setEnabled(isChecked);
            mockEdit.setEnabled(isChecked);
            slotKeyEdit.setEnabled(isChecked);
        } else if (buttonView == debugSwitch) {
            findViewById(ResUtil.getId(getBaseContext(), "llAdnLayout")).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            findViewById(ResUtil.getId(getBaseContext(), "svMockLayout")).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }
}
