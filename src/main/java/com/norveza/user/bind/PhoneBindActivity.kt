/*
 * Collects a new phone number to bind and hands off to a separate code-entry screen. The send
 * button is enabled only while PhoneEditText reports the input valid, and tapping it asks the
 * ViewModel to send a bind code. A successful send event opens VerifyCodeInputActivity for result.
 * When that screen returns RESULT_OK, its data Intent is passed through unchanged as this
 * activity's result and this screen finishes, so the original caller receives what the
 * verification step produced.
 */
package com.norveza.user.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.norveza.activity.ActionBarActivity
import com.norveza.base.EventObserver
import com.norveza.base.State
import com.norveza.base.setOnSingleAndCheckNetClickListener
import com.norveza.base.toast.ToastHelper
import com.norveza.controller.main.binding.PhoneBindBinding
import com.norveza.user.data.UserService
import com.norveza.user.login.LoginOrBindViewModel
import com.norveza.user.login.LoginOrBindViewModelFactory
import com.norveza.user.login.VerifyCodeInputActivity
import com.norveza.user.widget.PhoneEditText

class PhoneBindActivity : ActionBarActivity() {

    private lateinit var binding: PhoneBindBinding
    private val viewModelFactory by lazy {
        LoginOrBindViewModelFactory()
    }

    private val viewModel: LoginOrBindViewModel by viewModels {
        viewModelFactory
    }

    companion object {
        /**
         * Identifies the VerifyCodeInputActivity result in onActivityResult.
         */
        private const val REQUEST_SEND_VERIFY_CODE = 1

        fun startForResult(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, PhoneBindActivity::class.java), requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PhoneBindBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle("绑定手机号")
        // Stays disabled until the phone input listener reports a valid number.
        binding.verifyCodeButton.isEnabled = false
        binding.phoneInput.setOnPhoneEditTextChangeListener(object :
            PhoneEditText.OnPhoneEditTextChangeListener {
            override fun onTextChange(phone: String, isValid: Boolean) {
                binding.verifyCodeButton.isEnabled = isValid
            }
        })
        viewModel.vcode.observe(this, EventObserver {
            when (it.state) {
                State.LOADING -> {
                }
                State.SUCCESS -> {
                    ToastHelper.showShortToast("已发送验证码")
                    // The number is read from the input again at the moment the send succeeds.
                    VerifyCodeInputActivity.start(this, binding.phoneInput.getPhoneText(), UserService.VCodeType.TYPE_BIND, REQUEST_SEND_VERIFY_CODE)
                }
                else -> {
                    ToastHelper.showShortToast(it.msg ?: "验证码发送失败")
                }
            }
        })

        binding.verifyCodeButton.setOnSingleAndCheckNetClickListener {
            viewModel.sendVCode(binding.phoneInput.getPhoneText(), UserService.VCodeType.TYPE_BIND)
        }

    }


    /**
     * Non-OK results are ignored, so the user stays here and can request another code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_SEND_VERIFY_CODE -> {
                    // The verification screen's data is forwarded as-is to the caller of
                    // startForResult.
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()

    }

}
