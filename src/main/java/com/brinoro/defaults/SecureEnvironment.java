/*
 * Supplies device, app and security services by wrapping UTDevice, the PackageManager and
 * SecurityGuardManager. Each call into those libraries sits inside a catch, so a failure comes
 * back as null, -1 or a default value rather than an exception. The environment code and the UTDID
 * live in volatile fields, so a value written on one thread is seen on others.
 */
package com.brinoro.defaults;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.ta.utdid2.device.UTDevice;
import com.brinoro.export.AbstractEnvironment;
import com.brinoro.export.AppContexts;

import java.util.HashMap;

public class SecureEnvironment extends AbstractEnvironment {

    /**
     * getEnvironment reads this field: the env given to the constructor, until setEnvironment is
     * called.
     */
    private volatile int environment = 0;
    /**
     * Cached after the first successful lookup; it stays null while lookups fail, so each later
     * call retries.
     */
    private volatile String utdid;
    private final Context context;

    public SecureEnvironment(Context context, int env) {
        super(env);
        this.environment = env;
        // A null context is replaced by AppContexts.getContext().
        if ( context == null ) {
            this.context = AppContexts.getContext();
        } else {
            this.context = context;
        }
    }
    public SecureEnvironment(Context context) {
        this(context, 0);
    }

    @Override
    public int getEnvironment() {
        return environment;
    }

    /**
     * Only changes what getEnvironment returns; the value handed to the superclass constructor is
     * not touched here.
     */
    public void setEnvironment(int environment) {
        this.environment = environment;
    }
    @Override
    public String getUtdid() {
        if ( utdid != null ) {
            return utdid;
        }

        // Not synchronized: two threads may both look the UTDID up, and the later write wins.
        try {
            return this.utdid = UTDevice.getUtdid(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only after a failure; it returns null unless another thread cached a value in
        // the meantime.
        return utdid;
    }

    @Override
    public String getAppVersion() {
        String version = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch ( Throwable e ){
            //ignore
        }

        // Missing package info and an empty versionName both yield "0", so callers never get null
        // or an empty string.
        if ( TextUtils.isEmpty(version)) {
            version = "0";
        }

        return version;
    }

    @Override
    public String signParams(String toSign) {
        // The signer receives a single entry, keyed INPUT, holding the string to sign; the app key
        // and auth code come from getAppKey and getAuthConfig.
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("INPUT", toSign);
        SecurityGuardParamContext serureContext = new SecurityGuardParamContext();
        serureContext.appKey = getAppKey();
        serureContext.paramMap = params;
        serureContext.requestType = 3;

        String signature = null;
        try {
            signature = SecurityGuardManager.getInstance(context).getSecureSignatureComp().signRequest(serureContext, getAuthConfig().authCode);
        } catch ( Exception e  ) {
            e.printStackTrace();
        }
        // Null if signing threw.
        return signature;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public int putData(Context context, String key, byte[] data) {
        // -1 is returned when the store throws; otherwise the store's own result is passed
        // through.
        int success = -1;
        try {
            // Looks the manager up with the context argument rather than the field, as getData and
            // decryptData also do.
            success = SecurityGuardManager.getInstance(context).getDynamicDataStoreComp().putByteArray(key, data);
        } catch( Exception e ) {
            e.printStackTrace();
        }

        return success;
    }

    @Override
    public byte[] getData(Context context, String key) {
        byte[] data = null;
        try {
            data = SecurityGuardManager.getInstance(context).getDynamicDataStoreComp().getByteArray(key);
        } catch( Exception e ) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public byte[] decryptData(Context context, String key, byte[] encryptedData) {
        byte[] decryptedData = null;
        try {
            decryptedData = SecurityGuardManager.getInstance(context).getStaticDataEncryptComp().staticBinarySafeDecryptNoB64(16, key, encryptedData, getAuthConfig().authCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedData;
    }

    @Override
    public String getUserId() {
        return null;
    }
}
