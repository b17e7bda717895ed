/*
 * Runs one step of the processor walk. Each function tries to show one kind of dialog and calls
 * next() on the processor when nothing is shown, so the walk continues. The upgrade step asks
 * UpdateChecker. The command step reads the clipboard asynchronously and passes the text to
 * CommandIdentifyManager. List entries are dispatched by mType to a matching dialog class, and
 * type-1 image dialogs are shown from the callback of their bitmap load.
 */
package com.norveza.operate.dialog

import com.bravadex.android.core.imageloader.api.ImageLoader
import com.bravadex.android.core.imageloader.api.OnLoadImageListener
import com.bravadex.android.core.imageloader.model.ImageLoadResult
import com.bravadex.android.utils.ClipboardCache
import com.norveza.bookshelf.poplayer.BitmapOperateDialog
import com.norveza.bookshelf.poplayer.BookRecommendDialog
import com.norveza.bookshelf.poplayer.ListStyleOperateDialog
import com.norveza.bookshelf.poplayer.NewUserWelfareDialog
import com.norveza.dialog.DialogTalentHelper
import com.norveza.service.share.command.CommandIdentifyManager
import com.norveza.service.update.UpdateChecker

/**
 * 根据向导弹出引导框和运营弹框
 */
class DialogStrategy {
    companion object {

        fun showUpgradeDialog(stackDialogProcesser: DialogDataManager.DialogStackDataProcesser) {
            // showUpdateDialog reports whether it showed a dialog; only false advances the walk.
            val isUpdateDialogShown = UpdateChecker.getInstance().showUpdateDialog(stackDialogProcesser.activity, true)
            if (!isUpdateDialogShown) {
                stackDialogProcesser.next()
            }
        }

        fun showCommandDialog(stackDialogProcesser: DialogDataManager.DialogStackDataProcesser) {
            // The decision and any next() happen inside the clipboard callback, so the walk
            // resumes only after the text is fetched.
            ClipboardCache.fetchClipboardText(stackDialogProcesser.activity) { sequence ->
                val isCommandDialogShown: Boolean = CommandIdentifyManager.handleCommand(
                    stackDialogProcesser.activity,
                    sequence,
                    stackDialogProcesser.tabName
                )
                if (!isCommandDialogShown) {
                    stackDialogProcesser.next()
                }
            }

        }

        fun showDialogByType(dialogData: DialogData, stackDialogProcesser: DialogDataManager.DialogStackDataProcesser) {
            // Types 1, 3, 5 and 6 each cast the data to their own class, and a cast throws if
            // mType and the subclass disagree. Any other type, such as 2 or 4, is skipped through
            // next().
            when (dialogData.mType) {
                1 -> showCommonDialog(dialogData as CommonDialogData, stackDialogProcesser)
                3 -> {
                    // Types 3, 5 and 6 are built and shown at once, with no image load and no
                    // talent-dialog check here.
                    val bookRecommendDialog = BookRecommendDialog(
                        stackDialogProcesser.activity,
                        dialogData as RecommendDialogData,
                        stackDialogProcesser.tabName
                    )
                    bookRecommendDialog.show()
                }
                5 -> {
                    val listStyleOperateDialog = ListStyleOperateDialog(
                        stackDialogProcesser.activity,
                        dialogData as ListStyleOperateData,
                        stackDialogProcesser.tabName
                    )
                    listStyleOperateDialog.show()
                }
                6 -> {
                    val newUserWelfareDialog = NewUserWelfareDialog(
                        stackDialogProcesser.activity,
                        dialogData as NewUserWelfareDialogData,
                        stackDialogProcesser.tabName
                    )
                    newUserWelfareDialog.show()
                }
                else -> {
                    stackDialogProcesser.next()
                }
            }
        }

        private fun showCommonDialog(data: CommonDialogData, processer: DialogDataManager.DialogStackDataProcesser) {
            ImageLoader.getInstance().load(data.imageUrl, object : OnLoadImageListener {
                override fun onLoadImage(source: Any?, result: ImageLoadResult?) {
                    // A load with no bitmap, including a null result, skips the entry.
                    if (result?.bitmap == null) {
                        processer.next()
                    } else {
                        // A finishing activity ends the walk here with no next(), so the end task
                        // does not run.
                        if (processer.activity.isFinishing){
                            return
                        }
                        // The talent-dialog type is checked again after the asynchronous load; if
                        // one is set, the entry is skipped instead of shown.
                        if (result.bitmap != null &&
                                DialogTalentHelper.getDialogType(processer.activity) <= 0) {
                            val dialog = BitmapOperateDialog(
                                processer.activity, data, result.bitmap,
                                processer.tabName
                            )
                            dialog.show()
                        } else {
                            processer.next()
                        }
                    }
                }
            })
        }
    }
}
