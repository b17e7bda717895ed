/*
 * Shows the signed-in user's nickname, image, gender and account id, read from UserManager when
 * the activity is created, and lets the user change them. Nickname and image changes open separate
 * activities with request codes. The new values come back through onActivityResult and update only
 * the views. A gender change goes through a selection dialog to viewModel.updateGender, and its
 * outcome arrives as an event on updateSexResult. A long press on the account row copies the
 * displayed id to the clipboard.
 */
package com.norveza.user.settings

import android.content.Intent
import android.os.Bundle
import com.bravadex.android.utils.ClipboardHelper
import com.norveza.activity.ActionBarActivity
import com.norveza.base.EventObserver
import com.norveza.base.State
import com.norveza.base.loadImage
import com.norveza.base.toast.ToastHelper
import com.norveza.controller.main.R
import com.norveza.controller.main.binding.UserInfoBinding
import com.norveza.support.appconfig.AppConfig
import com.norveza.user.UserManager
import com.norveza.user.data.Gender
import com.norveza.user.dialog.GenderSelectDialog
import androidx.activity.viewModels

class UserInfoActivity : ActionBarActivity() {
    companion object {
        /**
         * These request codes let onActivityResult tell which editing activity returned.
         */
        private const val REQUEST_UPDATE_NICKNAME = 1001
        private const val REQUEST_UPDATE_PROTO = 1002
    }
    private val viewModelFactory by lazy { UserInfoViewModelFactory() }
    /**
     * The viewModels delegate builds the ViewModel with the lazily created factory and keeps it
     * across configuration changes.
     */
    val viewModel by viewModels<UserInfoViewModel> { viewModelFactory }
    private lateinit var binding: UserInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setTitleSupportFont()
        setTitle("基本信息")

        val userInfo = UserManager.getUserInfo()
        // Any gender other than MAN or WOMAN falls through to the third label.
        val sex = if (userInfo.gender == Gender.MAN) "男生" else if (userInfo.gender == Gender.WOMAN) "女生" else "未知"
        binding.nickText.text = userInfo.nickname
        binding.protoImage.loadImage(userInfo.proto, R.drawable.icon)
        binding.sexText.text = sex
        binding.accountText.text = userInfo.userId

       // LOADING changes nothing. SUCCESS updates the gender label from the returned value and
       // shows a toast. Every other state shows the event's message, or a fallback text when the
       // message is null.
       viewModel.updateSexResult.observe(this, EventObserver {
            when (it.state) {
                State.LOADING -> {
                }
                State.SUCCESS -> {
                    // Only MAN maps to the first label; any other returned gender shows the
                    // second.
                    val sex = if (it.data == Gender.MAN) "男生" else "女生"
                    binding.sexText.text = sex
                    ToastHelper.showShortToast("修改成功")
                }
                else -> {
                    ToastHelper.showShortToast(it.msg ?: "修改失败")
                }
            }
        })

        binding.protoLayout.setOnClickListener {
            val intent = Intent(this, EditProtoActivity::class.java)
            startActivityForResult(intent, REQUEST_UPDATE_PROTO)
        }

        binding.nicknameLayout.setOnClickListener {
            // When the flag is turned off, tapping shows a toast and does not open the editor;
            // true is passed as the fallback argument.
            if (AppConfig.getBoolean("allowModifyAccountInfo", true)) {
                val intent = Intent(this, EditNickNameActivity::class.java)
                startActivityForResult(intent, REQUEST_UPDATE_NICKNAME)
            } else {
                ToastHelper.showShortToast("暂不支持修改昵称")
            }
        }

        binding.sexLayout.setOnClickListener {
            val dialog = GenderSelectDialog(this)
            dialog.onSelectCallback = object : GenderSelectDialog.OnSelectCallback {
                override fun onSelect(gender: Gender) {
                    viewModel.updateGender(gender)
                }
            }
            dialog.show()
        }

        // Returning true consumes the long press, so no click is delivered after it.
        binding.accountLayout.setOnLongClickListener {
            val helper = ClipboardHelper.create(this)
            helper.setText(binding.accountText.text)
            ToastHelper.showShortToast("ID复制成功")
            true
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes or a non-OK result code are ignored. A missing or empty
        // extra leaves the current nickname text unchanged.
        if (requestCode == REQUEST_UPDATE_NICKNAME && resultCode == RESULT_OK) {
            val nickname = data?.getStringExtra("nickname") ?: ""
            if (nickname.isNotEmpty()) {
                binding.nickText.text = nickname
            }
        } else if (requestCode == REQUEST_UPDATE_PROTO && resultCode == RESULT_OK) {
            val proto = data?.getStringExtra("proto") ?: ""
            if (proto.isNotEmpty()) {
                // The returned image string is loaded directly into the view; the user info is not
                // read again from UserManager here.
                binding.protoImage.loadImage(proto, R.drawable.bg_ad_source_name)
            }
        }
    }
}
