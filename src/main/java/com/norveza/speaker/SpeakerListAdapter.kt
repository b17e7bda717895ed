/*
 * Supplies the rows of the speaker grid. Each speaker is wrapped once at construction with
 * progress -1, and each row is either inflated or recycled, with its view lookups cached in a
 * ViewHolder stored in the view's tag. A row shows one of four states: the selected default, no
 * download state, downloaded, or downloadable with a "下载" label or a percentage. getItem returns
 * the live wrapper, so a caller can change its progress or the speaker's download flag and then
 * call notifyDataSetChanged to redraw the rows.
 */
package com.norveza.speaker

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bravadex.android.audio.bean.SpeakerInfo
import com.bravadex.android.skin.attr.DynamicAttrs
import com.norveza.controller.listen_book.R

class SpeakerListAdapter(
    val context: Context,
    speakers: List<SpeakerInfo>,
    private val defaultSpeakerId: String,
) : BaseAdapter() {

    /**
     * Filled only in init and never resized afterwards, so getCount always equals the number of
     * speakers passed in.
     */
    private val speakerWrappers: MutableList<SpeakerInfoWrapper> = mutableListOf()

    init {
        speakers.forEach {
            // -1 is the sentinel that makes a downloadable row show "下载" instead of a percentage.
            speakerWrappers.add(SpeakerInfoWrapper(it, -1))
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        // A new row is inflated once and its views are cached in the tag; a recycled row must
        // already carry a ViewHolder, or the cast fails.
        if (convertView == null) {
            view = View.inflate(context, R.layout.listen_book_speaker_item, null)
            holder = ViewHolder()
            holder.speakerName = view.findViewById(R.id.voice_speaker_name)
            holder.speakerSelect = view.findViewById(R.id.voice_speaker_selected)
            holder.speakerDownloaded = view.findViewById(R.id.tv_downloaded)
            holder.speakerDownloading = view.findViewById(R.id.tv_downloading)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val speakerInfoWrapper = speakerWrappers[position]
        holder.speakerName?.text = speakerInfoWrapper.speakerInfo.speakerName
        // The default speaker is checked first, so its row hides both download labels whatever its
        // download state; TextUtils.equals also counts two null ids as equal.
        if (TextUtils.equals(defaultSpeakerId, speakerInfoWrapper.speakerInfo.speakerId)) {
            holder.speakerSelect?.visibility = View.VISIBLE
            holder.speakerDownloaded?.visibility = View.GONE
            holder.speakerDownloading?.visibility = View.GONE
            DynamicAttrs.setTextColor(context, holder.speakerName, R.color.c9_1)
        } else {
            DynamicAttrs.setTextColor(context, holder.speakerName, R.color.c1)
            holder.speakerSelect?.visibility = View.GONE
            // Every branch sets both labels, because a recycled row still carries the visibility
            // left over from its previous position.
            if (!speakerInfoWrapper.speakerInfo.isShowDownloadState) {
                holder.speakerDownloaded?.visibility = View.GONE
                holder.speakerDownloading?.visibility = View.GONE
            } else if (speakerInfoWrapper.speakerInfo.isDownloaded) {
                holder.speakerDownloaded?.visibility = View.VISIBLE
                holder.speakerDownloading?.visibility = View.GONE
            } else {
                holder.speakerDownloaded?.visibility = View.GONE
                holder.speakerDownloading?.visibility = View.VISIBLE
                // For example, progress -1 shows "下载", and progress 75 shows "75%".
                if (speakerInfoWrapper.progress == -1) {
                    holder.speakerDownloading?.text = "下载"
                } else {
                    holder.speakerDownloading?.text = "${speakerInfoWrapper.progress}%"
                }
            }
        }
        return view
    }

    override fun getItem(position: Int): SpeakerInfoWrapper {
        return speakerWrappers[position]
    }

    /**
     * Ids are just positions, so they are not stable if the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return speakerWrappers.size
    }

    /**
     * Fields are nullable because a lookup may find no view; getView only touches them through
     * safe calls.
     */
    inner class ViewHolder {
        var speakerName: TextView? = null
        var speakerSelect: ImageView? = null
        var speakerDownloaded: TextView? = null
        var speakerDownloading: TextView? = null
    }
}
