/*
 * Collects a verification code for a phone number and uses it either to log in or to bind that
 * phone, then reports success to the launching activity. start packs the phone and code type into
 * the intent, and onCreate reads them back and shows the number partly masked. A complete code in
 * the input view triggers a login or bind call on LoginOrBindViewModel, whose LiveData results
 * either finish with RESULT_OK or show a toast and clear the input. A countdown stream enables and
 * disables the resend link, and each successful resend restarts the countdown.
 */
package com.norveza.user.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.viewModels
import com.norveza.activity.ActionBarActivity
import com.norveza.base.EventObserver
import com.norveza.base.State
import com.norveza.base.setOnSingleAndCheckNetClickListener
import com.norveza.base.toast.ToastHelper
import com.norveza.controller.main.binding.VerifyCodeInputBinding
import com.norveza.user.data.UserService
import com.norveza.user.widget.VerifyCodeInputView

/**
 * 验证码输入
 */
class VerifyCodeInputActivity : ActionBarActivity() {
    companion object {
        private const val ARG_PHONE = "arg_phone"
        private const val ARG_VCODE_TYPE = "arg_vcode_type"
        /**
         * The caller gets the outcome in onActivityResult under requestCode; the code type travels
         * as a Serializable extra and is read back with a safe cast in onCreate.
         */
        fun start(context: Activity, phone: String, vCodeType: UserService.VCodeType, requestCode: Int) {
            context.startActivityForResult(Intent(context, VerifyCodeInputActivity::class.java).apply {
                putExtra(ARG_PHONE, phone)
                putExtra(ARG_VCODE_TYPE, vCodeType)
            }, requestCode)
        }
    }

    private val viewModelFactory by lazy {
        LoginOrBindViewModelFactory()
    }
    private val viewModel: LoginOrBindViewModel by viewModels {
        viewModelFactory
    }

    private lateinit var binding: VerifyCodeInputBinding

    private lateinit var phone: String
    private lateinit var vCodeType: UserService.VCodeType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VerifyCodeInputBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = ""

        // intent
        val argPhone = intent?.getStringExtra(ARG_PHONE)
        val argVCodeType = intent?.getSerializableExtra(ARG_VCODE_TYPE) as? UserService.VCodeType
        // Both fields are set only when the phone is non-blank and the type cast succeeds.
        if (!argPhone.isNullOrBlank() && argVCodeType != null) {
            this.phone = argPhone
            this.vCodeType = argVCodeType
        }
        if (!this::phone.isInitialized || !this::vCodeType.isInitialized) {
            finish()
        }

        // Masking fails for short or missing numbers; fall back to "****"
        val maskedPhone = try {
            // For "13812345678" this replaces indices 3 to 6 and gives "138****5678"; a number
            // shorter than 7 characters throws and lands in the catch.
            this.phone.replaceRange(3, 7, "****")
        } catch (e: Exception) {
            null
        }.let { phone ->
            if (phone.isNullOrBlank()) {
                "****"
            } else {
                phone
            }
        }
        binding.phoneText.text = "已发送验证码到  $maskedPhone"

        // Login success returns RESULT_OK with no data; any non-loading, non-success state shows
        // the message or a default and clears the input so the code can be typed again.
        viewModel.login.observe(this, EventObserver {
            when (it.state) {
                State.LOADING -> {
                }
                State.SUCCESS -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {
                    ToastHelper.showShortToast(it.msg ?: "验证码错误")
                    binding.verifyCodeInput.clear()
                }
            }
        })

        viewModel.phoneBindResult.observe(this, EventObserver {
            when (it.state) {
                State.LOADING -> {
                }
                State.SUCCESS -> {
                    // Unlike login, binding sends the result's data back to the caller under the
                    // "phone" extra.
                    setResult(Activity.RESULT_OK, Intent().putExtra("phone", it.data))
                    finish()
                }
                else -> {
                    ToastHelper.showShortToast(it.msg ?: "验证码错误")
                    binding.verifyCodeInput.clear()
                }
            }
        })

        // A positive value is the seconds left and keeps resend disabled in grey; zero or less
        // re-enables it in orange.
        viewModel.countDown.observe(this, {
            if (it > 0) {
                binding.countdownText.apply {
                    isEnabled = false
                    text = "${it}秒后重新获取"
                    setTextColor(Color.parseColor("#999999"))
                }
            } else {
                binding.countdownText.apply {
                    isEnabled = true
                    text = "重新获取验证码"
                    setTextColor(Color.parseColor("#FF8F33"))
                }
            }
        })
        viewModel.vcode.observe(this, EventObserver {
            when (it.state) {
                State.LOADING -> {
                }
                State.SUCCESS -> {
                    ToastHelper.showShortToast("已发送验证码")
                    // Each successful send restarts the countdown, which locks the resend link
                    // again.
                    viewModel.startCountDown()
                }
                else -> {
                    ToastHelper.showShortToast(it.msg ?: "验证码发送失败")
                }
            }
        })

        binding.verifyCodeInput.onCompleteListener = (object :
            VerifyCodeInputView.OnCompleteListener {
            override fun onComplete(vcode: String) {
                // Only TYPE_PHONE_LOGIN leads to login; every other type is treated as a phone
                // bind.
                if (vCodeType == UserService.VCodeType.TYPE_PHONE_LOGIN) {
                    viewModel.login(phone, vcode)
                } else {
                    viewModel.phoneBind(phone, vcode)
                }
            }
        })

        // The countdown starts as soon as the screen opens, so resend stays disabled at first.
        viewModel.startCountDown()
        binding.countdownText.setOnSingleAndCheckNetClickListener {
            viewModel.sendVCode(phone, vCodeType)
        }
    }

    override fun onDestroy() {
        // Clears the code input when the activity is destroyed.
        binding.verifyCodeInput.clear()
        super.onDestroy()
    }

}
