/*
 * Sends a chosen preference to UserRepository and publishes the outcome to the activity as
 * Event-wrapped Resource values on preferenceResult, with a loading value first.
 */
package com.norveza.user.preference

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norveza.base.Event
import com.norveza.base.OnResultListener
import com.norveza.base.Resource
import com.norveza.user.data.PreferenceGender
import com.norveza.user.data.UserRepository

class ReadingPreferenceViewModel : ViewModel() {

    private val userRepository = UserRepository.obtain()

    private val _preferenceResult = MutableLiveData<Event<Resource<PreferenceGender>>>()
    val preferenceResult: LiveData<Event<Resource<PreferenceGender>>> = _preferenceResult


    fun updatePreference(
        preference: PreferenceGender
    ) {
        // Loading is posted before the repository call, so observers see it first. The listener
        // later replaces it with whatever resource the repository returns.
        _preferenceResult.value = Event(Resource.loading())
        userRepository.updatePreferenceGender(preference, object : OnResultListener<PreferenceGender> {
            override fun onResult(resource: Resource<PreferenceGender>) {
                _preferenceResult.value = Event(resource)
            }
        })
    }
}
