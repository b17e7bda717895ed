/*
 * Gives a download-listener binder whose single callback discards every progress value and success
 * flag.
 */
package com.bravadex.android.audio.aidl;

import android.os.RemoteException;

public class EmptySpeakerDownloadListener extends OnSpeakerDownloadListener.Stub
{
    @Override
    public void onDownload(int progress, boolean success) throws RemoteException
    {
    }
}
