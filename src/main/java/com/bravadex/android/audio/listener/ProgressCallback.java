/*
 * A single-method callback that is handed a VoiceProgressBean each time progress changes.
 */
package com.bravadex.android.audio.listener;

import com.bravadex.android.audio.bean.VoiceProgressBean;

/**
 * Description: 进度更新回调接口，用于改变进度显示
 */

public interface ProgressCallback {
    void onProgressChanged(VoiceProgressBean progress);
}
