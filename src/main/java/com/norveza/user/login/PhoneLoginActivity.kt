/*
 * Phone-number login screen: the send-code button is enabled only while the phone field reports
 * valid input. Tapping it asks the view model for a phone-login code once the privacy checkbox is
 * ticked. A successful code request opens VerifyCodeInputActivity for a result. An OK result from
 * that screen, or a successful WeChat login observed from the view model, tells LoginManager about
 * the login, sets RESULT_OK and finishes. The agreement line holds two clickable spans that open
 * the user agreement and privacy policy pages through SqRouter.
 */
package com.norveza.user.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.activity.viewModels
import com.norveza.activity.ActionBarActivity
import com.norveza.base.EventObserver
import com.norveza.base.State
import com.norveza.base.setOnSingleAndCheckNetClickListener
import com.norveza.base.setOnSingleClickListener
import com.norveza.base.setVisible
import com.norveza.base.toast.ToastHelper
import com.norveza.common.UrlConstants
import com.norveza.controller.main.R
import com.norveza.controller.main.binding.PhoneLoginBinding
import com.norveza.router.PageUrls
import com.norveza.router.SqRouter
import com.norveza.user.LoginManager
import com.norveza.user.data.UserRepository
import com.norveza.user.data.UserService
import com.norveza.user.widget.PhoneEditText

/**
 * @description 手机号登陆页
 */
class PhoneLoginActivity : ActionBarActivity() {

    private lateinit var binding: PhoneLoginBinding

    private val viewModelFactory by lazy { LoginOrBindViewModelFactory() }

    /**
     * The viewModels delegate builds the view model through the lazily created factory and keeps
     * it for this activity.
     */
    private val viewModel: LoginOrBindViewModel by viewModels { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PhoneLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitleSupportFont()
        title = "手机号登录"
        initPrivacy()
        // The button starts disabled so no code can be requested until the phone listener first
        // reports a valid number.
        binding.verifyCodeButton.isEnabled = false
        binding.phoneInput.setOnPhoneEditTextChangeListener(object : PhoneEditText.OnPhoneEditTextChangeListener {
            override fun onTextChange(phone: String, valid: Boolean) {
                binding.verifyCodeButton.isEnabled = valid
            }
        })
        // LOADING is ignored, and any other state that is not SUCCESS counts as a failure, falling
        // back to a fixed message when msg is null.
        viewModel.vcode.observe(this, EventObserver {
            when (it.state) {
                State.LOADING -> {
                }
                State.SUCCESS -> {
                    ToastHelper.showShortToast("已发送验证码")
                    // The request code lets onActivityResult tell this screen's result apart from
                    // others.
                    VerifyCodeInputActivity.start(
                        this,
                        binding.phoneInput.phoneText,
                        UserService.VCodeType.TYPE_PHONE_LOGIN,
                        REQUEST_SEND_VERIFY_CODE
                    )
                }
                else -> {
                    ToastHelper.showShortToast(it.msg ?: "验证码发送失败")
                }
            }
        })
        viewModel.wechatLogin.observe(this, EventObserver {
            when (it.state) {
                State.LOADING -> {
                }
                State.SUCCESS -> {
                    ToastHelper.showShortToast("登录成功")
                    // LoginManager is told about the login before this activity sets its own
                    // result and closes.
                    LoginManager.setResult(this, Activity.RESULT_OK, true)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {
                    ToastHelper.showShortToast(it.msg ?: "登录失败")
                }
            }
        })
        // Each login entry point checks the privacy checkbox first and stops with a toast if it is
        // unticked.
        binding.verifyCodeButton.setOnSingleAndCheckNetClickListener {
            if (!binding.privacyCheckBox.isChecked) {
                ToastHelper.showShortToast("请勾选\"同意《用户协议》《隐私政策》\"")
                return@setOnSingleAndCheckNetClickListener
            }
            viewModel.sendVCode(binding.phoneInput.phoneText, UserService.VCodeType.TYPE_PHONE_LOGIN)
        }
        binding.wechatImage.setOnSingleAndCheckNetClickListener {
            if (!binding.privacyCheckBox.isChecked) {
                ToastHelper.showShortToast("请勾选\"同意《用户协议》《隐私政策》\"")
                return@setOnSingleAndCheckNetClickListener
            }
            viewModel.wechatLogin(this)
        }
        // The text label repeats the image's privacy check so either one starts the same WeChat
        // login.
        binding.wechatText.setOnSingleClickListener {
            if (!binding.privacyCheckBox.isChecked) {
                ToastHelper.showShortToast("请勾选\"同意《用户协议》《隐私政策》\"")
                return@setOnSingleClickListener
            }
            viewModel.wechatLogin(this)
        }
        // The hint shows only when the stored last login type equals "wechat".
        binding.lastLoginWechatText.setVisible(UserRepository.obtain().lastLoginType() == "wechat")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the OK result and the matching request code are needed, so a cancelled verification
        // leaves the user here to retry.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SEND_VERIFY_CODE) {
            ToastHelper.showShortToast("登录成功")
            LoginManager.setResult(this, Activity.RESULT_OK, true)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initPrivacy() {
        val builder = SpannableStringBuilder("同意")
        // Each start is taken before the append, so the span covers exactly the bracketed title:
        // "同意" has length 2, giving the first span 2..8 and the second 8..14.
        var start = builder.length
        builder.append("《用户协议》")
        builder.setSpan(
            ClickSpan(
                getString(R.string.about_agree_user_protocol),
                UrlConstants.getServiceProtocol()
            ),
            start,
            builder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        start = builder.length
        builder.append("《隐私政策》")
        builder.setSpan(
            ClickSpan(
                getString(R.string.about_agree_user_private_protocol),
                UrlConstants.getPrivacyProtocol()
            ),
            start,
            builder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, taps on the spans would never reach ClickSpan.onClick.
        binding.privacyText.movementMethod = LinkMovementMethod.getInstance()
        binding.privacyText.text = builder
    }

    /**
     * Opens the given url as a titled webpage through the router, and draws the span in a fixed
     * green with no underline.
     */
    class ClickSpan(private val title: String, private val url: String) : ClickableSpan() {

        override fun onClick(widget: View) {
            SqRouter.create().openUrl(PageUrls.buildWebpageUrl(title, url))
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = Color.parseColor("#23B383")
        }
    }

    companion object {
        /**
         * Passed to VerifyCodeInputActivity.start and matched again in onActivityResult.
         */
        private const val REQUEST_SEND_VERIFY_CODE = 0x001
    }
}
