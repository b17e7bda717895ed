package com.elravo.api;

import android.content.Context;

/**
 * The app's confirmation before an ad app downloads.
 */
public interface IDownloadConfirmListener {

    void onDownloadConfirm(Context context, IDownloadConfirmCallBack callBack);
}
