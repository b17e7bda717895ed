/*
 * Service-side implementation of IOrangeApiService. After the inherited onTransact decodes an
 * incoming call, most methods hand their arguments straight to the process-wide OrangeManager
 * singleton. setUserId instead writes a static field, and registerCandidateCompare instead
 * registers a task with CandidateRegistry. The application context kept here is what initConfig
 * passes on.
 */
package com.taobao.orange.aidl;

import android.content.Context;
import android.os.RemoteException;

import com.taobao.orange.CandidateCompareTask;
import com.taobao.orange.OConfig;
import com.taobao.orange.OrangeConstants;
import com.taobao.orange.OrangeManager;
import com.taobao.orange.candidate.CandidateRegistry;
import com.taobao.orange.util.OLog;

import java.util.Map;

public class OrangeApiServiceImpl extends IOrangeApiService.IOrangeApiServiceStub {

    private Context mContext;

    public OrangeApiServiceImpl(Context context){
        // The application context is kept rather than the given one, so holding it for this
        // object's lifetime does not pin an Activity. The given context must be non-null.
        this.mContext = context.getApplicationContext();
    }

    @Override
    public void initConfig(OConfig config) {
        OrangeManager.getInstance().initConfig(this.mContext, config);
    }

    @Override
    public String getConfig(String group, String key, String defaultVal) {
        return OrangeManager.getInstance().getConfig(group, key, defaultVal);
    }

    @Override
    public Map<String, String> getConfigs(String group) throws RemoteException {
        return OrangeManager.getInstance().getConfigs(group);
    }

    @Override
    public String getConfigValue(String group, String key) throws RemoteException {
        return OrangeManager.getInstance().getConfigValue(group, key);
    }

    /**
     * When the caller is in another process, listener is a Binder proxy, and update calls made on
     * it later travel back to the caller.
     */
    @Override
    public void registerListenerWithFlag(String groupName, IConfigListener listener, boolean needNotifyIfAbsent) throws RemoteException {
        OrangeManager.getInstance().registerListenerWithFlag(groupName, listener, needNotifyIfAbsent);
    }

    @Override
    public void registerListener(String groupName, IConfigListener listener) throws RemoteException {
        OrangeManager.getInstance().registerListener(groupName, listener);
    }

    @Override
    public void unregisterListener(String groupName) throws RemoteException {
        OrangeManager.getInstance().unregisterListener(groupName);
    }

    @Override
    public void flush() throws RemoteException {
        OrangeManager.getInstance().flush();
    }

    @Override
    public void removeConfigs(String[] namespaces) throws RemoteException {
        OrangeManager.getInstance().removeConfigs(namespaces);
    }

    /**
     * Only logs and overwrites the process-wide OrangeConstants.userId; the last call wins, and
     * OrangeManager is not told.
     */
    @Override
    public void setUserId(String userId) throws RemoteException {
        OLog.debug("ApiService", "setUserId", "userId", userId);
        OrangeConstants.userId = userId;
    }

    /**
     * When the caller is in another process, compare is a proxy to its ParcelableCandidateCompare
     * stub, so any comparison run on it crosses back into that process.
     */
    @Override
    public void registerCandidateCompare(String group, String username, ParcelableCandidateCompare compare) throws RemoteException {
        CandidateRegistry.register(new CandidateCompareTask(group, username, compare));
    }
}
