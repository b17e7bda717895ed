/*
 * Wraps an app-side OrangeListener in an IConfigListener Binder stub, so that configuration
 * updates sent from another process reach it. onConfigUpdate chooses the callback by the
 * listener's concrete subtype and adapts the map argument to what that subtype expects. equals and
 * hashCode delegate to the wrapped listener, so two wrappers around the same listener are
 * interchangeable as map or set keys.
 */
package com.taobao.orange.aidl;

import android.os.RemoteException;

import com.taobao.orange.CacheAwareConfigListener;
import com.taobao.orange.ConfigMapListener;
import com.taobao.orange.OrangeListener;
import com.taobao.orange.SimpleConfigListener;

import java.util.HashMap;
import java.util.Map;

public class ConfigListenerImpl extends IConfigListener.IConfigListenerStub {

    private OrangeListener listener;
    /**
     * Only stored and reported through isEnabled; nothing in this class reads it to suppress
     * updates.
     */
    private boolean enabled = true;

    public ConfigListenerImpl(OrangeListener listener ,boolean enabled){
        this.enabled = enabled;
        this.listener = listener;
    }

    public boolean isEnabled(){
        return enabled;
    }

    /**
     * The checks run in order, so a listener implementing several subtypes gets only the first
     * matching callback, and one implementing none is ignored. allConfig must be a HashMap for the
     * last two branches, or the cast throws ClassCastException. A missing "fromCache" entry reads
     * as null, which Boolean.parseBoolean turns into false.
     */
    @Override
    public void onConfigUpdate(String groupName, Map allConfig) throws RemoteException{
        if(listener instanceof SimpleConfigListener){
            ((SimpleConfigListener) listener).onConfigUpdate(groupName);
        }else if(listener instanceof CacheAwareConfigListener){
            String isFromCache = (String) ((HashMap)allConfig).get("fromCache");
            ((CacheAwareConfigListener) listener).onConfigUpdate(groupName, Boolean.parseBoolean(isFromCache));
        }else if(listener instanceof ConfigMapListener){
            ((ConfigMapListener) listener).onConfigUpdate(groupName, (HashMap) allConfig);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConfigListenerImpl other = (ConfigListenerImpl) o;
        // Assumes a non-null listener; a null one makes equals and hashCode throw
        // NullPointerException.
        return this.listener.equals(other.listener);
    }

    @Override
    public int hashCode() {
        return this.listener.hashCode();
    }
}
