/*
 * Shows a grid of voice speakers in a page dialog with its title bar and close button hidden, and
 * marks the default speaker. Tapping a speaker that shows a download state and is not yet
 * downloaded asks the listener to download it, and the grid is redrawn on each progress callback
 * while the dialog stays open. Tapping any other speaker reports its id and name to the listener
 * and closes the dialog. The adapter is created in onCreateView, so the click handler depends on
 * that view having been built before any tap.
 */
package com.norveza.speaker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.bravadex.android.audio.bean.SpeakerInfo
import com.norveza.android.ui.WrapContentGridView
import com.norveza.android.ui.dialog.PageDialog
import com.norveza.controller.listen_book.R

class ChangeSpeakerDialog(
    context: Context?,
    private val speakerChangedListener: OnSpeakerChangedListener,
    private val speakers: List<SpeakerInfo>,
    private val defaultSpeakerId: String,
    private val bookId: String?
) : PageDialog(context) {

    /**
     * Nullable because findViewById may return null; every use goes through safe calls.
     */
    private var mSpeakerListView: WrapContentGridView? = null
    /**
     * Assigned in initView; the item click lambda reads it, so it must be set before the first
     * tap.
     */
    private lateinit var mSpeakerListAdapter: SpeakerListAdapter

    init {
        setCloseButtonVisible(false)
        setTitleBarVisible(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.listen_book_speaker_dialog, container, false)
        initView(view)
        return view
    }

    /**
     * 初始化vie对象
     */
    private fun initView(view: View) {
        val speakerCloseBtn = view.findViewById<TextView>(R.id.listen_speaker_close_btn)
        speakerCloseBtn?.setOnClickListener {
            dismiss()
        }
        mSpeakerListView = view.findViewById(R.id.voice_book_speaker_list)
        mSpeakerListAdapter = SpeakerListAdapter(context, speakers, defaultSpeakerId)
        mSpeakerListView?.adapter = mSpeakerListAdapter
        // The lambda's view parameter shadows the inflated layout; only position is used.
        mSpeakerListView?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val speakerWrapper: SpeakerInfoWrapper = mSpeakerListAdapter.getItem(position)
            if (!speakerWrapper.speakerInfo.isDownloaded && speakerWrapper.speakerInfo.isShowDownloadState) {
                speakerChangedListener.downloadSpeaker(speakerWrapper.speakerInfo, object : OnSpeakerDownloadListener {
                    override fun onDownload(progress: Int, done: Boolean) {
                        // On done, only the downloaded flag changes, so the row switches to its
                        // downloaded label; otherwise the stored progress, say 40, is shown as
                        // "40%".
                        if (done) {
                            speakerWrapper.speakerInfo.isDownloaded = true
                        } else {
                            speakerWrapper.progress = progress
                        }
                        mSpeakerListAdapter.notifyDataSetChanged()
                    }

                })
            } else {
                // The adapter's marked default is not changed here; the dialog is dismissed right
                // after the listener is told.
                speakerChangedListener.onSpeakerChanged(speakerWrapper.speakerInfo.speakerId, speakerWrapper.speakerInfo.speakerName)
                dismiss()
            }
        }
    }

}
