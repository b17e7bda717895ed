/*
 * Base for payment services bound to one Activity and one PayServiceParams: subclasses implement
 * doPay and doJavaPay, and pay and queryPayResult only forward to them. One loading dialog is
 * created lazily and shown or dismissed through helpers that do nothing once the activity is
 * finishing.
 */
package com.norveza.support.charge.base

import android.app.Activity
import com.norveza.android.ui.dialog.LoadingDialog
import com.norveza.support.charge.PayServiceParams
import com.norveza.support.charge.PayServiceResult

abstract class PayBaseService(
    val activity: Activity,
    val payServiceParams: PayServiceParams
) : IPayService {

    var isUseAgreement = false

    // 是否使用通用的充值接口
    var useCommonRechargeMethod = false

    private var loadingDialog: LoadingDialog? = null

    var listener: ((PayServiceResult) -> Unit)? = null

    /** 充值：按 useCommonRechargeMethod 选择下单接口，拉起支付 */
    abstract fun doPay(listener: (PayServiceResult) -> Unit)

    /** 新充值接口（createOrderV2 / createOrderV3）下单并拉起支付 */
    abstract fun doJavaPay(listener: (PayServiceResult) -> Unit)

    override fun pay(listener: (PayServiceResult) -> Unit) {
        doPay(listener)
    }

    /**
     * Querying does not call a separate endpoint here; it runs the same doJavaPay path as a new
     * order.
     */
    override fun queryPayResult(listener: (PayServiceResult) -> Unit) {
        doJavaPay(listener)
    }

    fun showLoading() {
        // Showing a dialog on a finishing activity is skipped, so the call can be made late in the
        // activity's life.
        if (activity.isFinishing) {
            return
        }
        // The dialog is built on first use and the same instance is reused for later show and
        // dismiss calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
        }
        loadingDialog?.show()
    }

    fun dismissLoading() {
        if (activity.isFinishing) {
            return
        }
        loadingDialog?.dismiss()
    }
}
