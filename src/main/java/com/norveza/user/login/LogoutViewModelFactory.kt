/*
 * Supplies LogoutViewModel the same way: a new instance for a requested class assignable from it,
 * and IllegalArgumentException for any other.
 */
package com.norveza.user.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LogoutViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(LogoutViewModel::class.java)) {
            return LogoutViewModel() as T
        }
        throw IllegalArgumentException("not a LogoutViewModel!")
    }
}
