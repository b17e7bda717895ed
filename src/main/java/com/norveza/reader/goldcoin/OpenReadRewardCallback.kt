/*
 * Turns the result of a read-reward request into UI: a success code with a non-null body opens
 * ReadRewardsDialog for the given book. A success code with a null body, a non-success code or a
 * request failure all show the same short no-network toast, using the application's context rather
 * than the held one.
 */
package com.norveza.reader.goldcoin

import android.content.Context
import com.norveza.base.toast.ToastHelper
import com.norveza.controller.main.R
import com.norveza.controller.network.data.HttpResult
import com.norveza.controller.network.response.HttpException
import com.norveza.controller.network.typedcallback.TypedCallback
import com.norveza.support.global.app.AppContextHolder

class OpenReadRewardCallback (
    private val context: Context,
    private val bookId: String
) : TypedCallback<ReadRewardResponse>()  {
    override fun onSuccess(result: HttpResult<ReadRewardResponse>) {
        if (result.isSuccessCode) {
            // The elvis branch runs only when the body is null, because openDialog returns Unit
            // and so the let never yields null after a dialog is opened.
            result.result?.let { rewardResponse ->
                ReadRewardsDialog.openDialog(context, bookId, rewardResponse)
            }?: ToastHelper.showShortToast(
                AppContextHolder.getApplication()
                    .getString(R.string.reader_gold_coin_no_net)
            )
        } else {
            ToastHelper.showShortToast(
                AppContextHolder.getApplication()
                    .getString(R.string.reader_gold_coin_no_net)
            )
        }
    }

    override fun onFailure(httpException: HttpException) {
        ToastHelper.showShortToast(
            AppContextHolder.getApplication()
                .getString(R.string.reader_gold_coin_no_net)
        )
    }
}
