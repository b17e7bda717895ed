/*
 * Runs a verification-code check on the user's current phone number before that number can be
 * changed, and reports success to the calling screen. The number arrives as an intent extra and is
 * only displayed. The send button calls the ViewModel's sendVCode; a successful send event then
 * starts the ViewModel countdown, and countdown values re-label and lock the send button. The
 * verify button unlocks at four typed characters and calls checkVCodeBeforeChangePhone. A
 * successful check result sets RESULT_OK and closes the screen.
 */
package com.norveza.user.bind

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.norveza.activity.ActionBarActivity
import com.norveza.base.EventObserver
import com.norveza.base.State
import com.norveza.base.setOnSingleAndCheckNetClickListener
import com.norveza.base.toast.ToastHelper
import com.norveza.controller.main.binding.ChangePhoneBinding
import com.norveza.user.data.UserService
import com.norveza.user.login.LoginOrBindViewModel
import com.norveza.user.login.LoginOrBindViewModelFactory

class ChangePhoneActivity: ActionBarActivity() {

    private lateinit var binding: ChangePhoneBinding

    /**
     * Created lazily and handed to viewModels, so the ViewModel is built on first access and kept
     * across configuration changes.
     */
    private val viewModelFactory by lazy {
        LoginOrBindViewModelFactory()
    }

    private val viewModel: LoginOrBindViewModel by viewModels {
        viewModelFactory
    }

    /**
     * Assigned in onCreate from the intent extra; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var phone: String

    companion object {
        private const val ARG_PHONE = "arg_phone"
        /**
         * The caller only sees RESULT_OK for requestCode once the code check succeeds; backing out
         * leaves the default canceled result.
         */
        fun startForResult(context: Activity, phone: String, requestCode: Int) {
            val intent = Intent(context, ChangePhoneActivity::class.java)
            intent.putExtra(ARG_PHONE, phone)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChangePhoneBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle("更换手机号")
        // requireNotNull throws IllegalArgumentException if the activity was started without the
        // extra, so callers must go through startForResult.
        phone = requireNotNull(intent?.getStringExtra(ARG_PHONE))
        binding.tvPhone.text = phone
        // Starts disabled because the watcher below only enables it once the field holds exactly
        // four characters.
        binding.tvVerify.isEnabled = false

        binding.etVcode.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(editable: Editable?) {
                // verification is only possible once a 4-character code is entered
                binding.tvVerify.isEnabled = editable?.length == 4
            }

        })

        binding.tvSendVcode.setOnSingleAndCheckNetClickListener {
            viewModel.sendVCode("", UserService.VCodeType.TYPE_PHONE_EXCHANGE)
        }

        binding.tvVerify.setOnSingleAndCheckNetClickListener {
            // A null text becomes an empty string.
            viewModel.checkVCodeBeforeChangePhone(binding.etVcode.text?.toString() ?: "")
        }

        // A positive value locks the button and shows the remaining seconds, for example 30
        // followed by the retry suffix; zero or below unlocks it with the resend label.
        viewModel.countDown.observe(this, Observer {
            if (it > 0) {
                binding.tvSendVcode.isEnabled = false
                binding.tvSendVcode.text = it.toString() + "秒后重新获取"
                binding.tvSendVcode.setTextColor(Color.parseColor("#999999"))
            } else {
                binding.tvSendVcode.isEnabled = true
                binding.tvSendVcode.text = "重新获取验证码"
                binding.tvSendVcode.setTextColor(Color.parseColor("#23B383"))
            }
        })

        // The countdown starts only after a successful send event, not on the tap, so a failed
        // send leaves the button usable.
        viewModel.vcode.observe(this, EventObserver {
            when (it.state) {
                State.LOADING -> { }
                State.SUCCESS -> {
                    ToastHelper.showShortToast("验证码发送成功")
                    viewModel.startCountDown()
                }
                else -> {
                    ToastHelper.showShortToast(it.msg ?: "发送失败")
                }
            }
        })

        // On success, the result is set without a data Intent. A failure keeps the screen open and
        // falls back to a default message when msg is null.
        viewModel.checkVCodeResult.observe(this, EventObserver {
            when (it.state) {
                State.LOADING -> {  }
                State.SUCCESS -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {
                    ToastHelper.showShortToast(it.msg ?: "校验失败，请重试")
                }
            }
        })

    }
}
