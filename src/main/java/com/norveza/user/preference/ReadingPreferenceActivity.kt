/*
 * Lets the user pick one of three reading preferences and submit it through
 * ReadingPreferenceViewModel. The starting choice comes from the intent extra, or from the stored
 * user info when the extra resolves to NONE. The three views act as a mutually exclusive group
 * kept in step with preferenceGender. The submit click passes that value to updatePreference, and
 * the observed result either closes the screen or shows a toast.
 */
package com.norveza.user.preference

import android.os.Bundle
import androidx.activity.viewModels
import com.norveza.android.app.ActionBarBaseActivity
import com.norveza.base.EventObserver
import com.norveza.base.State
import com.norveza.base.setOnSingleAndCheckNetClickListener
import com.norveza.base.toast.ToastHelper
import com.norveza.controller.main.binding.ReadingPreferenceBinding
import com.norveza.user.UserManager
import com.norveza.user.data.PreferenceGender
import com.norveza.user.data.toPreferenceGender

class ReadingPreferenceActivity : ActionBarBaseActivity() {

    private val viewModelFactory by lazy {
        ReadingPreferenceViewModelFactory()
    }

    private val viewModel: ReadingPreferenceViewModel by viewModels {
        viewModelFactory
    }

    private lateinit var binding: ReadingPreferenceBinding

    /**
     * Holds the current choice. It is set in onCreate before any listener is attached, and
     * afterwards only the three click handlers change it.
     */
    private lateinit var preferenceGender: PreferenceGender

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReadingPreferenceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitleSupportFont()
        setTitle("阅读喜好")

        // A missing extra is replaced by the string "0" rather than null, so toPreferenceGender
        // always receives a string.
        val preferenceGenderStr = intent.getStringExtra("preferenceGender") ?: "0"
        preferenceGender = preferenceGenderStr.toPreferenceGender()
        // Fall back to the gender stored on the user when none was passed in
        if (preferenceGender == PreferenceGender.NONE) {
            preferenceGender = UserManager.getUserInfo().preferenceGender
        }
        // Only the view matching the resolved gender is marked. If it is still NONE, no view
        // starts selected, and submitting does nothing until the user taps one.
        when (preferenceGender) {
            PreferenceGender.MAN -> binding.manView.isSelected = true
            PreferenceGender.WOMAN -> binding.womanView.isSelected = true
            PreferenceGender.CLASSIC -> binding.classicView.isSelected = true
            else -> {}
        }

        binding.womanView.setOnClickListener {
            // Tapping an already selected view is ignored, so a choice can be switched but never
            // cleared back to NONE.
            if (!it.isSelected) {
                it.isSelected = true
                binding.manView.isSelected = false
                binding.classicView.isSelected = false
                preferenceGender = PreferenceGender.WOMAN
            }
        }
        binding.manView.setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                binding.womanView.isSelected = false
                binding.classicView.isSelected = false
                preferenceGender = PreferenceGender.MAN
            }
        }
        binding.classicView.setOnClickListener {
            if (!it.isSelected){
                it.isSelected = true
                binding.manView.isSelected = false
                binding.womanView.isSelected = false
                preferenceGender = PreferenceGender.CLASSIC
            }
        }
        // SUCCESS closes the screen. Any other non-loading state shows the resource message, or a
        // fallback text when the message is null, and keeps the screen open so the user can try
        // again. LOADING changes nothing on screen.
        viewModel.preferenceResult.observe(this, EventObserver { resource ->
            when (resource.state) {
                State.LOADING -> {
                }
                State.SUCCESS -> {
                    ToastHelper.showShortToast("选择成功")
                    finish()
                }
                else -> {
                    ToastHelper.showShortToast(resource.msg ?: "选择失败")
                }
            }
        })
        binding.selectText.setOnSingleAndCheckNetClickListener {
            // With no selection made, the click sends no request.
            if (preferenceGender != PreferenceGender.NONE) {
                viewModel.updatePreference(preferenceGender)
            }
        }
    }
}
