/*
 * Supplies LoginOrBindViewModel to ViewModelProvider: it makes a new instance when the requested
 * class is assignable from it and throws IllegalArgumentException otherwise.
 */
package com.norveza.user.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LoginOrBindViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This check makes the unchecked cast to T hold.
        if (modelClass.isAssignableFrom(LoginOrBindViewModel::class.java)) {
            return LoginOrBindViewModel() as T
        }
        throw IllegalArgumentException("not a LoginOrBindViewModel!")
    }
}
