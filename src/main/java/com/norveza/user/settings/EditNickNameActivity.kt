/*
 * Lets the user change their nickname. It fills the input from the user info cached by
 * UserManager, and on a save click sends the trimmed text to the view model's updateNickname. It
 * then reacts to updateNickResult. On success it returns the result's data under the nickname
 * extra with RESULT_OK and closes the screen. Any other state except loading shows the error
 * message, or a fallback toast if there is none.
 */
package com.norveza.user.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.norveza.activity.ActionBarActivity
import com.norveza.base.EventObserver
import com.norveza.base.State
import com.norveza.base.setOnSingleAndCheckNetClickListener
import com.norveza.base.toast.ToastHelper
import com.norveza.controller.main.binding.EditNicknameBinding
import com.norveza.user.UserManager

class EditNickNameActivity: ActionBarActivity() {

    private lateinit var binding: EditNicknameBinding

    private val viewModelFactory by lazy {
        return@lazy UserInfoViewModelFactory()
    }

    /**
     * The view model comes from the lazily built factory and is scoped to this activity.
     */
    private val viewModel: UserInfoViewModel by viewModels { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = EditNicknameBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setTitleSupportFont()
        setTitle("修改昵称")

        val userInfo = UserManager.getUserInfo()
        binding.nicknameInput.setText(userInfo.nickname)
        try {
            // Puts the cursor after the prefilled nickname, or at position 0 if the text is null.
            binding.nicknameInput.setSelection(binding.nicknameInput.text?.length ?: 0)
        } catch (e: Exception) {

        }

        viewModel.updateNickResult.observe(this, EventObserver {
            when (it.state) {
                State.LOADING -> {
                }
                State.SUCCESS -> {
                    ToastHelper.showShortToast("修改成功")
                    val intent = Intent()
                    // The value returned to the caller is the result's data, not the text typed
                    // into the field.
                    intent.putExtra("nickname", it.data)
                    this.setResult(Activity.RESULT_OK, intent)
                    this.finish()
                }
                else -> {
                    ToastHelper.showShortToast(it.msg ?: "修改失败")
                }
            }
        })

        binding.saveText.setOnSingleAndCheckNetClickListener {
            // Trimming happens before the blank check, so input made only of spaces is rejected,
            // and " Tom " is sent as "Tom".
            val nickname = binding.nicknameInput.text.trim().toString()

            if (nickname.isBlank()) {
                ToastHelper.showShortToast("昵称不能为空")

            } else {
                viewModel.updateNickname(nickname)
            }
        }

    }
}
