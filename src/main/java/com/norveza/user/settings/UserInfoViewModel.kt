package com.norveza.user.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norveza.base.Event
import com.norveza.base.OnResultListener
import com.norveza.base.Resource
import com.norveza.operation.Opera
import com.norveza.operation.REQUEST_PROTO_LIST
import com.norveza.user.UserManager
import com.norveza.user.data.Gender
import com.norveza.user.data.UserRepository

/**
 * Profile edits (nickname, avatar, gender) and the avatar list, each published as loading first and
 * then as the repository's one-shot result.
 */
class UserInfoViewModel : ViewModel() {
    private val userRepository = UserRepository.obtain()

    private val _updateNickResult = MutableLiveData<Event<Resource<String>>>()
    val updateNickResult: LiveData<Event<Resource<String>>> = _updateNickResult

    private val _updateProtoResult = MutableLiveData<Event<Resource<String>>>()
    val updateProtoResult: LiveData<Event<Resource<String>>> = _updateProtoResult

    private val _updateSexResult = MutableLiveData<Event<Resource<Gender>>>()
    val updateSexResult: LiveData<Event<Resource<Gender>>> = _updateSexResult

    private val _protos = MutableLiveData<Event<Resource<ArrayList<Any>>>>()
    val protos: LiveData<Event<Resource<ArrayList<Any>>>> = _protos

    fun updateNickname(nickname: String) {
        _updateNickResult.value = Event(Resource.loading())
        userRepository.updateNickname(nickname, OnResultListener { _updateNickResult.value = Event(it) })
    }

    fun updateProto(proto: String) {
        _updateProtoResult.value = Event(Resource.loading())
        userRepository.updateProto(proto, OnResultListener { _updateProtoResult.value = Event(it) })
    }

    fun updateGender(gender: Gender) {
        _updateSexResult.value = Event(Resource.loading())
        userRepository.updateGender(gender, OnResultListener { _updateSexResult.value = Event(it) })
    }

    /**
     * Each avatar group becomes its title, its avatars (the current one selected) and a divider.
     */
    fun getProtoList() {
        _protos.value = Event(Resource.loading())
        Opera.one(REQUEST_PROTO_LIST).async { protoList ->
            val current = UserManager.getUserInfo().proto
            val items = arrayListOf<Any>()
            protoList?.list?.forEach { group ->
                group.title?.let { items.add(it) }
                group.items?.forEach { items.add(ProtosRecyclerAdapter.Proto(it, it == current)) }
                items.add(ProtosRecyclerAdapter.Divider())
            }
            _protos.postValue(Event(if (items.isEmpty()) Resource.error("", "") else Resource.success(items)))
        }
    }
}
