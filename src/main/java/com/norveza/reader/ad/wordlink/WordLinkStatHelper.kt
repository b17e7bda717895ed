/*
 * Reports word-link exposures and clicks: each call sends a tracker event on page_read with the
 * book id and the word looked up by link id, then submits a wordLink feedback request to the
 * matching reporting URL from WordLinkDataProvider. Nothing at all is sent while the network is
 * disconnected.
 */
package com.norveza.reader.ad.wordlink

import com.bravadex.android.utils.NetworkUtils
import com.norveza.analytics.TrackerIds
import com.norveza.analytics.TrackerManager
import com.norveza.feedback.FeedBackManager

class WordLinkStatHelper {
    companion object {
        fun reportExposure(linkId: Int, bookId: String?) {
            if (!NetworkUtils.isNetworkConnected()) {
                return
            }
            // Null when linkId is not in the current map; the event is still sent with that null
            // word.
            val word = WordLinkDataProvider.getWordLinkTextMap()[linkId]
            val event = TrackerManager.ExposeEvent()
            event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("page_read_word_ad_real_expo")
                .putParam("book_id", bookId)
                .putParam("word", word)
            TrackerManager.getInstance().track(event)
            sendExposureFeedback()
        }

        private fun sendExposureFeedback() {
            // Empty when no word-link data is saved or its exposure link is empty, in which case
            // only the tracker event goes out.
            val url = WordLinkDataProvider.getExposureLinkUrl()
            if (url.isEmpty()) {
                return
            }
            val exposure: FeedBackManager.FeedBack = FeedBackManager.FeedBack(
                url, "wordLink"
            )
            FeedBackManager.submitFeedBack(exposure)
        }

        fun reportClick(linkId: Int, bookId: String?) {
            if (!NetworkUtils.isNetworkConnected()) {
                return
            }
            val word = WordLinkDataProvider.getWordLinkTextMap()[linkId]
            val event = TrackerManager.CtrlEvent()
            event.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("word_ad_clk")
                .putParam("book_id", bookId)
                .putParam("word", word)
            TrackerManager.getInstance().track(event)
            sendClickFeedback()
        }

        private fun sendClickFeedback() {
            // Uses the click link, with the same common parameters and wordLink tag as the
            // exposure feedback.
            val url = WordLinkDataProvider.getClickLinkUrl()
            if (url.isEmpty()) {
                return
            }
            val exposure: FeedBackManager.FeedBack = FeedBackManager.FeedBack(
                url, "wordLink"
            )
            FeedBackManager.submitFeedBack(exposure)
        }
    }
}
