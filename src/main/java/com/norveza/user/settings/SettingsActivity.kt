/*
 * Builds the settings screen. onCreate inflates the binding, wires each row's click handler, and
 * observes the logout event from LogoutViewModel, so a successful logout shows a toast and closes
 * the screen. onResume re-reads whether notifications are enabled, so the push row reflects
 * changes made in system settings. Cache clearing runs on a background thread and hands the UI
 * update back to the main handler after a delay. The agreement line is spannable text with two
 * clickable spans that open web pages through the router.
 */
package com.norveza.user.settings

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import androidx.activity.viewModels
import androidx.core.app.NotificationManagerCompat
import com.norveza.about.AboutNorvezaActivity
import com.norveza.activity.ActionBarActivity
import com.norveza.android.app.ActivityLauncher
import com.norveza.android.ui.dialog.SqAlertDialog
import com.norveza.base.EventObserver
import com.norveza.base.setOnSingleAndCheckNetClickListener
import com.norveza.base.setOnSingleClickListener
import com.norveza.base.setVisible
import com.norveza.base.State
import com.norveza.base.toast.ToastHelper
import com.norveza.common.ReaderSkinHelper
import com.norveza.common.UrlConstants
import com.norveza.controller.main.R
import com.norveza.controller.main.binding.SettingsBinding
import com.norveza.preference.PrivacySettingActivity
import com.norveza.router.PageUrls
import com.norveza.router.SqRouter
import com.norveza.skin.intent.SkinConfigUtil
import com.norveza.support.global.scheduler.TaskScheduler
import com.norveza.user.LoginManager
import com.norveza.user.bind.AccountSafetyActivity
import com.norveza.user.login.LogoutViewModel
import com.norveza.user.login.LogoutViewModelFactory

/**
 * 设置
 */
class SettingsActivity : ActionBarActivity(){

    /**
     * Lazy, so the factory is built only when the viewModels delegate first asks for it.
     */
    private val viewModelFactory by lazy { LogoutViewModelFactory() }
    private val viewModel by viewModels<LogoutViewModel>(factoryProducer = { viewModelFactory })

    /**
     * Assigned in onCreate; onResume and the click handlers read it, so they rely on onCreate
     * having run first.
     */
    private lateinit var binding:SettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitleSupportFont()
        title = "设置"
        initPrivacy()

        // LOADING does nothing; every state other than LOADING and SUCCESS is treated as a
        // failure, showing the event's message or a default text when that message is null.
        viewModel.logout.observe(this, EventObserver {
            when (it.state) {
                State.LOADING -> {

                }
                State.SUCCESS -> {
                    ToastHelper.showShortToast("退出成功")
                    finish()
                }
                else -> {
                    ToastHelper.showShortToast(it.msg ?: "退出失败")
                }
            }
        })

        // Visibility is set only here, so a login change while this screen stays open does not
        // update the logout row.
        binding.logoutText.setVisible(LoginManager.isLogin())
        // Logout runs only from the dialog's positive button; the negative button has no handler
        // and just closes the dialog.
        binding.logoutText.setOnSingleAndCheckNetClickListener {
            SqAlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.exit_account))
                .setMessage(resources.getString(R.string.exit_confirm))
                .setGravity(Gravity.CENTER)
                .setNegativeButton(resources.getString(R.string.cancel), null)
                .setPositiveButton(resources.getString(R.string.exit_account)) { _: DialogInterface, _: Int -> viewModel.logout() }
                .setLayoutStyle(0)
                .show2()
        }

        binding.safetyLayout.setOnSingleAndCheckNetClickListener {
            // LoginManager.login answers through a callback, and the next screen opens only when
            // it reports success.
            LoginManager.login(this@SettingsActivity, { isSuccess ->
                if (isSuccess) {
                    startActivity(Intent(this@SettingsActivity, AccountSafetyActivity::class.java))
                }
            })
        }
        binding.infoLayout.setOnSingleAndCheckNetClickListener {
            LoginManager.login(this@SettingsActivity, { isSuccess ->
                if (isSuccess) {
                    startActivity(Intent(this@SettingsActivity, UserInfoActivity::class.java))
                }
            })
        }
        binding.aboutLayout.setOnSingleClickListener {
            startActivity(Intent(this@SettingsActivity, AboutNorvezaActivity::class.java))
        }
        binding.readSettingsLayout.visibility = View.GONE
        binding.readSettingsLayout.setOnSingleClickListener {

        }

        // Measured once at creation; clearCache later blanks this text instead of measuring again.
        binding.cacheText.text = CacheUtils.getCacheSize(applicationContext)
        binding.clearCacheLayout.setOnSingleClickListener {
            clearCache()
        }

        binding.pushLayout.setOnSingleClickListener {
            // When notifications are already on, the screen only tells the user where to turn them
            // off in system settings; when they are off, it opens the notification settings page.
            if (isPushGranted()) {
                SqAlertDialog.Builder(this)
                    .setTitleViewVisible(false)
                    .setMessage("关闭通知，请前往手机系统设置-【通知中心】-【${resources.getString(R.string.app_name)}】")
                    .setGravity(Gravity.CENTER)
                    .setPositiveButton("知道了", null)
                    .setLayoutStyle(0)
                    .show2()
            } else {
                gotoPushSetting()
            }
        }

        binding.privacySettingsLayout.setOnSingleClickListener {
            val intent = Intent(this@SettingsActivity, PrivacySettingActivity::class.java)
            ActivityLauncher.startActivity(this@SettingsActivity, intent)
        }

        // 切换日夜间后直接刷新当前页面
        binding.dayNightToggle.isChecked = SkinConfigUtil.isReaderOperateEnabled()
        // The switch itself is disabled, so taps go to the row's handler, which sets the switch
        // state.
        binding.dayNightToggle.isEnabled = false
        binding.dayNightLayout
            .setOnSingleClickListener {
                // The row is disabled while the skin switch runs and enabled again at the end.
                binding.dayNightLayout.isEnabled = false
                // The current value is flipped for both the switch and the reader skin, so true
                // becomes false for each.
                val aRP = SkinConfigUtil.isReaderOperateEnabled()
                binding.dayNightToggle.isChecked=!aRP
                ReaderSkinHelper.applyReaderSkin(!aRP)
                // Calls onResume directly so the push row texts are refreshed after the skin
                // change.
                this.onResume()
                binding.dayNightLayout.isEnabled = true
            }

    }

    override fun onResume() {
        super.onResume()
        // Refreshed here rather than only in onCreate, so returning from the system notification
        // page shows the new state.
        binding.pushText.text = if (isPushGranted()) "已开启" else "去设置"
        binding.pushTipText.setVisible(!isPushGranted())
    }

    private fun isPushGranted(): Boolean {
        return NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

    private fun gotoPushSetting() {
        val intent = Intent()
        // The first attempt uses the app notification settings action with both the platform
        // extras and the "app_package"/"app_uid" keys; if starting it throws, the same intent is
        // reused with the app details action and a package URI.
        try {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, applicationInfo.uid)

            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.putExtra("package", packageName)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
    }

    private fun clearCache() {
        showProgressDialog(getString(R.string.setting_clear_cache_now))
        // Deleting files runs off the main thread; the UI work is posted back to the main handler
        // because views may only be touched there.
        Thread {
            CacheUtils.clearCache(applicationContext)
            // The 1000 ms delay keeps the progress dialog visible for a second after clearing
            // returns.
            TaskScheduler.getInstance().mainHandler.postDelayed({
                dismissProgressDialog()
                showMsg(getString(R.string.setting_clear_cache_success))
                binding.cacheText.text = ""
            }, 1000)
        }.start()
    }

    private fun initPrivacy() {
        val text = "《用户协议》"
        val builder = SpannableStringBuilder(text)
        val ls1 = ClickSpan(getString(R.string.about_agree_user_protocol), UrlConstants.getServiceProtocol())
        // The span covers the whole first title, from 0 to its length.
        builder.setSpan(ls1, 0, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // start equals the first title's length, so the second span covers exactly the appended
        // text.
        val start = builder.length
        builder.append("《隐私政策》")
        val ls2 = ClickSpan(getString(R.string.about_agree_user_private_protocol), UrlConstants.getPrivacyProtocol())
        builder.setSpan(ls2, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, taps on the text never reach the spans' onClick.
        binding.privacyText.movementMethod = LinkMovementMethod.getInstance()
        binding.privacyText.text = (builder)
    }

    /**
     * On a tap, builds a web page address from title and url and opens it through SqRouter.
     */
    class ClickSpan(private val title: String, private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            SqRouter.create().openUrl(PageUrls.buildWebpageUrl(title, url))
        }

        override fun updateDrawState(ds: TextPaint) {
            // Keeps the default link drawing, then removes the underline and sets a fixed colour.
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = Color.parseColor("#23B383")
        }
    }
}
