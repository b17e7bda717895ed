/*
 * Builds ReadingPreferenceViewModel for the activity's viewModels delegate and throws
 * IllegalArgumentException for any other requested class.
 */
package com.norveza.user.preference

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ReadingPreferenceViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel itself, and those requests
        // receive this same type.
        if (modelClass.isAssignableFrom(ReadingPreferenceViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ReadingPreferenceViewModel() as T
        }
        throw IllegalArgumentException("not a ReadingPreferenceViewModel!")
    }
}
