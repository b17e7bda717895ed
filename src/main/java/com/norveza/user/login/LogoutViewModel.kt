/*
 * Runs logout through the repository and exposes its progress on one LiveData. logout() posts a
 * loading Event and then replaces it with the repository's result Event. The listener writes with
 * setValue, so it must be called on the main thread.
 */
package com.norveza.user.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norveza.base.Event
import com.norveza.base.OnResultListener
import com.norveza.base.Resource
import com.norveza.user.data.UserRepository

class LogoutViewModel : ViewModel() {
    private val userRepository = UserRepository.obtain()

    private val _logout = MutableLiveData<Event<Resource<Any>>>()
    val logout: LiveData<Event<Resource<Any>>> = _logout

    fun logout() {
        _logout.value = Event(Resource.loading())
        userRepository.logout(
            object : OnResultListener<Any> {
                override fun onResult(result: Resource<Any>) {
                    _logout.value = Event(result)
                }
            })
    }

}
