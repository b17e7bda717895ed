/*
 * Shows the account-and-security screen, where the user binds or changes a phone number and a
 * WeChat account. The labels are filled once from UserManager when the screen is created. After
 * that they change only through the LoginOrBindViewModel's wechatBind and oneKeyBind events and
 * through results returned by ChangePhoneActivity and PhoneBindActivity. Each click decides
 * between binding and changing by checking whether a value already exists. The two request codes
 * connect each launched screen to its branch in onActivityResult.
 */
package com.norveza.user.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.activity.viewModels
import com.norveza.activity.ActionBarActivity
import com.norveza.android.app.ActivityLauncher
import com.norveza.android.ui.dialog.SqAlertDialog
import com.norveza.base.EventObserver
import com.norveza.base.State
import com.norveza.base.setOnSingleAndCheckNetClickListener
import com.norveza.base.setOnSingleClickListener
import com.norveza.base.toast.ToastHelper
import com.norveza.controller.main.binding.AccountSafetyBinding
import com.norveza.user.UserManager
import com.norveza.user.login.LoginOrBindViewModel
import com.norveza.user.login.LoginOrBindViewModelFactory

class AccountSafetyActivity : ActionBarActivity() {
    private lateinit var binding: AccountSafetyBinding

    /**
     * The factory is created lazily and passed to viewModels, which builds the shared
     * LoginOrBindViewModel on first access.
     */
    private val viewModelFactory: LoginOrBindViewModelFactory by lazy { LoginOrBindViewModelFactory() }
    private val viewModel: LoginOrBindViewModel by viewModels { viewModelFactory }

    companion object {
        /**
         * Request codes are compared in onActivityResult to tell the change-phone flow apart from
         * the phone-bind flow.
         */
        private const val REQUEST_CHANGE_PHONE = 1001
        private const val REQUEST_PHONE_BIND = 1002
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AccountSafetyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitleSupportFont()
        title = "账号与安全"
        UserManager.getUserInfo().let {
            // A blank phone or WeChat name shows the placeholder text instead. The WeChat click
            // handler later relies on that same placeholder.
            binding.tvPhone.text = if (it.phone.isBlank()) "立即绑定" else it.phone
            binding.tvWechat.text = if (it.wechatName.isBlank()) "立即绑定" else it.wechatName
            binding.tvAccount.text = it.userId
        }
        viewModel.wechatBind.observe(this, EventObserver { result ->
            when (result.state) {
                // Loading states are ignored, so no progress UI is shown here.
                State.LOADING -> {}
                State.SUCCESS -> {
                    ToastHelper.showShortToast("绑定成功")
                    // The label is replaced only when the returned name is non-blank. Otherwise it
                    // keeps its previous text.
                    result.data.orEmpty().let {
                        if (it.isNotBlank()) binding.tvWechat.text = it
                    }
                }
                else -> {
                    ToastHelper.showShortToast(result.msg ?: "绑定失败")
                }
            }
        })
        viewModel.oneKeyBind.observe(this, EventObserver { result ->
            when (result.state) {
                State.LOADING -> {}
                State.SUCCESS -> {
                    ToastHelper.showShortToast("绑定成功")
                    result.data.let {
                        if (!it.isNullOrBlank()) binding.tvPhone.text = it
                    }
                }
                else -> {
                    // The result codes "1001" and "1002" fall back to the manual PhoneBindActivity
                    // flow. Any other failure only shows a toast.
                    if (result.code == "1001" || result.code == "1002") {
                        PhoneBindActivity.startForResult(this, REQUEST_PHONE_BIND)
                        ActivityLauncher.setPushRightTransition()
                    } else {
                        ToastHelper.showShortToast(result.msg ?: "绑定失败")
                    }
                }
            }
        })

        binding.rlPhone.setOnSingleClickListener {
            // The choice is based on the phone stored in UserManager, not on the label. A blank
            // phone starts one-key binding, and any other value opens the change-phone screen.
            if (UserManager.getUserInfo().phone.isBlank()) {
                viewModel.oneKeyBind(this)
            } else {
                ChangePhoneActivity.startForResult(
                    this,
                    UserManager.getUserInfo().phone,
                    REQUEST_CHANGE_PHONE
                )
            }
        }
        binding.rlWechat.setOnSingleAndCheckNetClickListener {
            // Binding state is taken from the displayed label. After a successful bind updates the
            // label, the next click shows the confirm-change dialog instead of binding directly.
            if (binding.tvWechat.text == "立即绑定") {
                viewModel.wechatBind(this)
            } else {
                // Changing an existing WeChat binding needs confirmation. Only the positive button
                // starts wechatBind again.
                SqAlertDialog.Builder(this)
                    .setTitle("更换微信")
                    .setMessage("您确定要更换当前绑定的微信号\"${UserManager.getUserInfo().wechatName}\"")
                    .setGravity(Gravity.CENTER)
                    .setNegativeButton(resources.getString(com.norveza.controller.main.R.string.cancel), null)
                    .setPositiveButton("确认更换") { _, _ ->
                        viewModel.wechatBind(this)
                    }
                    .setLayoutStyle(0)
                    .show2()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A successful phone change goes straight into PhoneBindActivity, so the new number is
            // bound in a second step.
            if (requestCode == REQUEST_CHANGE_PHONE) {
                PhoneBindActivity.startForResult(this, REQUEST_PHONE_BIND)
            } else if (requestCode == REQUEST_PHONE_BIND) {
                // Reads the bound number from the "phone" extra. A missing or blank value leaves
                // the label as it was.
                data?.getStringExtra("phone")?.let {
                    if (it.isNotBlank()) binding.tvPhone.text = it
                }
            }
        }
    }
}
