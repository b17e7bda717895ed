/*
 * Stand-in for the maker's IPC library's com.taobao.aranger.core.ipc.IpcClientFactory: the client
 * of a remote process. Only this process exists here, so recycling a client's objects frees them
 * from the local cache.
 */
package com.taobao.aranger.core.ipc;

import android.net.Uri;
import android.os.IBinder;

import com.taobao.aranger.cache.ProcessCache;
import com.taobao.aranger.exception.IPCException;

import java.util.List;

public class IpcClientFactory {

    public static Client getBinderClient(IBinder binder) throws IPCException {
        if (binder == null) {
            throw new IPCException("binder is null");
        }
        return new Client();
    }

    public static Client getUriClient(Uri uri) throws IPCException {
        if (uri == null) {
            throw new IPCException("uri is null");
        }
        return new Client();
    }

    public static class Client {
        public void recycleBinderClient(List<String> keys) {
            recycle(keys);
        }

        public void recycleUriClient(List<String> keys) {
            recycle(keys);
        }

        private void recycle(List<String> keys) {
            for (String key : keys) {
                ProcessCache.getInstance().remove(key);
            }
        }
    }
}
