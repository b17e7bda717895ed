/*
 * Translates between the SDK's param objects and the protobuf messages of UpgradeProtocol.
 * encodeMsg fills a PackInfo from the param and reserved custom keys, and a MobileInfo from
 * reserved keys and device values. It then adds components, the leftover custom entries and a
 * fixed set of device key/values, and serializes the whole UpgParam. decodeMsg parses response
 * bytes back into an UpgRet.
 */
package com.uc.upgrade.sdk;

import android.os.Build;

import com.google.protobuf.InvalidProtocolBufferException;
import com.uc.upgrade.Logger;
import com.uc.upgrade.pb.UpgradeProtocol;
import com.uc.upgrade.sdk.net.NetworkUtil;
import com.uc.util.base.device.CpuUtil;
import com.uc.util.base.device.HardwareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeModel {
    private static final String TAG = "upgrade." + UpgradeModel.class.getSimpleName();

    /**
     * Returns null instead of throwing when the bytes are not a valid UpgRet; UpgradeManager
     * reports that as code 203.
     */
    UpgradeProtocol.UpgRet decodeMsg(byte[] data) {
        try {
            return UpgradeProtocol.UpgRet.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }

    /**
     * Returns null for a null param, which UpgradeManager treats as encode failure 101.
     */
    byte[] encodeMsg(IUpgradeParam upgradeParam) {
        if (upgradeParam == null) {
            return null;
        }

        // A null map is swapped for an empty one so the reserved-key lookups below need no null
        // checks. Otherwise the map the param returned is used, and the remove calls below act on
        // it directly.
        Map<String, String> customKeyValuesMap = upgradeParam.getCustomKeyValues();
        if (customKeyValuesMap == null) {
            customKeyValuesMap = new HashMap<>();
        }
        final UpgradeProtocol.PackInfo.Builder packInfoBuilder = UpgradeProtocol.PackInfo.newBuilder();
        // PackInfo and MobileInfo must be filled before the custom entries are copied below,
        // because each removes the reserved keys it consumes, so none is sent a second time as a
        // generic key/value. Example: {ch=x, foo=y} yields PackInfo ch x and only foo=y among the
        // custom key/values.
        setPackInfo(upgradeParam, packInfoBuilder, customKeyValuesMap);

        final UpgradeProtocol.MobileInfo.Builder mobileInfoBuilder = UpgradeProtocol.MobileInfo.newBuilder();
        setMobileInfo(mobileInfoBuilder, customKeyValuesMap);


        final UpgradeProtocol.UpgParam.Builder upgParamBuilder = UpgradeProtocol.UpgParam.newBuilder();
        upgParamBuilder.setPackInfo(packInfoBuilder);
        upgParamBuilder.setMobileInfo(mobileInfoBuilder);
        upgParamBuilder.setTargetProduct(upgradeParam.getTargetProductId());
        upgParamBuilder.setUdpType(upgradeParam.getUpgradeType());

        List<UpgradeProtocol.Component> components = new ArrayList<>();
        List<IComponentParam> componentsParam = upgradeParam.getComponentsParam();
        if (componentsParam != null && !componentsParam.isEmpty()) {
            for (IComponentParam componentParam : componentsParam) {
                final UpgradeProtocol.Component.Builder component = UpgradeProtocol.Component.newBuilder();
                setComponent(componentParam, component);
                components.add(component.build());
            }
        }
        // A null or empty component list adds no components entries.
        if (!components.isEmpty()) {
            upgParamBuilder.addAllComponents(components);
        }

        List<UpgradeProtocol.KeyValue> keyValues = new ArrayList<>();
        if (!customKeyValuesMap.isEmpty()) {
            for (Map.Entry<String, String> entry : customKeyValuesMap.entrySet()) {
                keyValues.add(createUsKeyValue(entry.getKey(), entry.getValue()));
            }
        }

        // Device entries are appended after the caller's entries, so they come last in the list. A
        // caller key with the same name, such as vendor, is sent alongside them, not replaced.
        setCommonKeyValues(keyValues);

        if (!keyValues.isEmpty()) {
            upgParamBuilder.addAllKeyVal(keyValues);
        }

        UpgradeProtocol.UpgParam upgParam = upgParamBuilder.build();
        Logger.i(TAG, "UpgParam:" + upgParam.toString());
        return upgParam.toByteArray();
    }

    /**
     * Each reserved key present in the map supplies its field and is removed, and an absent key
     * gives an empty string. Fr and Pver are fixed literals, and the remaining fields come
     * straight from the param.
     */
    private void setPackInfo(IUpgradeParam upgradeParam, UpgradeProtocol.PackInfo.Builder packInfoBuilder, Map<String, String> customKeyValuesMap) {
        packInfoBuilder.setSn(customKeyValuesMap.containsKey("sn") ? customKeyValuesMap.remove("sn") : "");
        packInfoBuilder.setFr("android");
        packInfoBuilder.setVer(upgradeParam.getAppVersion());
        packInfoBuilder.setBid(upgradeParam.getBid());
        packInfoBuilder.setPfid(upgradeParam.getPfid());
        packInfoBuilder.setBseq(customKeyValuesMap.containsKey("bseq") ? customKeyValuesMap.remove("bseq") : "");
        packInfoBuilder.setPrd(upgradeParam.getProductId());
        packInfoBuilder.setLang(upgradeParam.getLanguage());
        packInfoBuilder.setBtype(customKeyValuesMap.containsKey("btype") ? customKeyValuesMap.remove("btype") : "");
        packInfoBuilder.setBmode(customKeyValuesMap.containsKey("bmode") ? customKeyValuesMap.remove("bmode") : "");
        packInfoBuilder.setPver("3.1");
        packInfoBuilder.setCh(customKeyValuesMap.containsKey("ch") ? customKeyValuesMap.remove("ch") : "");
        packInfoBuilder.setSver(upgradeParam.getChildVersion());
        packInfoBuilder.setUtdid(upgradeParam.getUtdid());
        packInfoBuilder.setAid(customKeyValuesMap.containsKey("aid") ? customKeyValuesMap.remove("aid") : "");
        packInfoBuilder.setBids(customKeyValuesMap.containsKey("bids") ? customKeyValuesMap.remove("bids") : "");
        packInfoBuilder.setBidf(customKeyValuesMap.containsKey("bidf") ? customKeyValuesMap.remove("bidf") : "");
        packInfoBuilder.setKt(customKeyValuesMap.containsKey("kt") ? customKeyValuesMap.remove("kt") : "");
    }

    /**
     * Only imei, imsi, sms_no and mac come from the map, and they are removed from it. The other
     * fields come from android.os.Build and HardwareUtil, with Build.MODEL used for both ua and
     * model.
     */
    private void setMobileInfo(UpgradeProtocol.MobileInfo.Builder mobileInfoBuilder, Map<String, String> customKeyValuesMap) {
        mobileInfoBuilder.setImei(customKeyValuesMap.containsKey("imei") ? customKeyValuesMap.remove("imei") : "");
        mobileInfoBuilder.setImsi(customKeyValuesMap.containsKey("imsi") ? customKeyValuesMap.remove("imsi") : "");
        mobileInfoBuilder.setUa(Build.MODEL);
        mobileInfoBuilder.setRom(Build.VERSION.RELEASE);
        mobileInfoBuilder.setWidth(HardwareUtil.screenWidth);
        mobileInfoBuilder.setHeight(HardwareUtil.screenHeight);
        mobileInfoBuilder.setSmsNo(customKeyValuesMap.containsKey("sms_no") ? customKeyValuesMap.remove("sms_no") : "");
        mobileInfoBuilder.setMac(customKeyValuesMap.containsKey("mac") ? customKeyValuesMap.remove("mac") : "");
        mobileInfoBuilder.setBrand(Build.BRAND);
        mobileInfoBuilder.setModel(Build.MODEL);
    }

    /**
     * Only name and version come from the param; verCode is always 0 and reqType always 3.
     */
    private void setComponent(IComponentParam componentParam, UpgradeProtocol.Component.Builder component) {
        component.setName(componentParam.getName());
        component.setVerName(componentParam.getVersion());
        component.setVerCode(0);
        component.setReqType(3);
    }

    private void setCommonKeyValues(List<UpgradeProtocol.KeyValue> keyValues) {
        if (null != keyValues) {
            keyValues.add(createUsKeyValue("os_ver", HardwareUtil.getRomInfo()));
            keyValues.add(createUsKeyValue("vendor", Build.MANUFACTURER));
            keyValues.add(createUsKeyValue("api_level", HardwareUtil.getRomVersionCode()));
            keyValues.add(createUsKeyValue("cpu_arch", CpuUtil.getCpuArch()));
            final String vfp = CpuUtil.getCpuInfoVfp();
            keyValues.add(createUsKeyValue("cpu_vfp", vfp));
            keyValues.add(createUsKeyValue("cpu_archit", CpuUtil.getCpuInfoArchit()));
            // neon is "true" only when the VFP info string contains "neon"; a null string gives
            // "false".
            if (vfp != null && vfp.contains("neon")) {
                keyValues.add(createUsKeyValue("neon", "true"));
            } else {
                keyValues.add(createUsKeyValue("neon", "false"));
            }
            // Numeric device values such as the core count and access-point type are sent as
            // strings through String.valueOf.
            keyValues.add(createUsKeyValue("cpu_cores", String.valueOf(CpuUtil.getCpuCoreCount())));

            keyValues.add(createUsKeyValue("net_type", String.valueOf(NetworkUtil.getCurrAccessPointType())));
        }
    }

    private UpgradeProtocol.KeyValue createUsKeyValue(String key, String value) {
        final UpgradeProtocol.KeyValue.Builder keyValueBuilder = UpgradeProtocol.KeyValue.newBuilder();
        keyValueBuilder.setKey(key);
        keyValueBuilder.setValue(value);
        return keyValueBuilder.build();
    }
}
