/*
 * Receives a speaker's download progress; done set to true means the download has finished.
 */
package com.norveza.speaker

interface OnSpeakerDownloadListener {

    fun onDownload(progress:Int,done:Boolean)

}
