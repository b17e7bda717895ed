/*
 * Full-width dialog anchored to the bottom of the window, offering two gender choices. A pick is
 * passed to onSelectCallback and then closes the dialog; cancel only closes it. A null callback is
 * skipped.
 */
package com.norveza.user.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.norveza.android.ui.dialog.SqAlertDialog
import com.norveza.controller.main.binding.GenderSelectBinding
import com.norveza.user.data.Gender

class GenderSelectDialog(context: Context) : SqAlertDialog(context) {
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: GenderSelectBinding

    var onSelectCallback: OnSelectCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = GenderSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.attributes?.gravity = Gravity.BOTTOM

        binding.manText.setOnClickListener {
            // The callback runs before dismiss(), so the choice is delivered first.
            onSelectCallback?.onSelect(Gender.MAN)
            dismiss()
        }

        binding.womanText.setOnClickListener {
            onSelectCallback?.onSelect(Gender.WOMAN)
            dismiss()
        }

        binding.cancelText.setOnClickListener { dismiss() }
    }


    interface OnSelectCallback {
        fun onSelect(gender: Gender)
    }
}
