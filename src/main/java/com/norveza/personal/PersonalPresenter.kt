/*
 * Builds the personal page for a PersonalView: a HeaderItem for the user, then the tab and list
 * cells. getCachedItems returns a full list at once from cached operation data. getItems refreshes
 * the header from user info and the cells from one combined request, and sends each result to the
 * view through its callbacks. Both paths send the server data through adaptItems and use
 * defaultItems when it returns null. The view must be attached with attach to get callbacks, and
 * after detach any late result is dropped.
 */
package com.norveza.personal

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.norveza.base.OnResultListener
import com.norveza.base.Resource
import com.norveza.controller.main.R
import com.norveza.operation.ACTION_PERSONAL_LIST
import com.norveza.operation.ACTION_PERSONAL_TAB
import com.norveza.operation.Opera
import com.norveza.operation.OperaPresenter
import com.norveza.operation.REQUEST_PERSONAL_LIST
import com.norveza.operation.REQUEST_PERSONAL_TAB
import com.norveza.operation.core.Result
import com.norveza.personal.data.DividerItem
import com.norveza.personal.data.HeaderItem
import com.norveza.personal.data.HorizontalItem
import com.norveza.personal.data.PersonalList
import com.norveza.personal.data.PersonalTabs
import com.norveza.personal.data.VerticalItem
import com.norveza.support.global.app.AppContextHolder
import com.norveza.user.LoginManager
import com.norveza.user.UserManager
import com.norveza.user.data.UserInfo
import com.norveza.user.data.UserRepository
import com.norveza.user.data.VipUser
import com.norveza.y4.pay.PayPrivilegeUtils

class PersonalPresenter : OperaPresenter() {

    /**
     * Nullable, so every callback goes through ?. and does nothing once detach has run.
     */
    private var view: PersonalView? = null

    private val userRepository = UserRepository.obtain()

    fun attach(view: PersonalView) {
        this.view = view
    }

    fun detach() {
        view = null
    }

    /**
     * Runs on the calling thread and calls onProtoLoaded during the build, so the view receives
     * the proto before it gets the returned list. The list is the header followed by the adapted
     * cached items, or the defaults.
     */
    fun getCachedItems(): List<Any> {
        // Only the loaded value is kept, and it may be null when nothing is cached, which
        // adaptItems handles.
        val (_, originTabs) = cacheManager.load<PersonalTabs>(ACTION_PERSONAL_TAB)
        val (_, originList) = cacheManager.load<PersonalList>(ACTION_PERSONAL_LIST)
        return mutableListOf<Any>().apply {
            val headerItem = if (LoginManager.isLogin()) {
                view?.onProtoLoaded(userRepository.userInfo.proto)
                HeaderItem(
                    userRepository.userInfo.nickname,
                    isLogin = true,
                    isVip = PayPrivilegeUtils.isAnyMonthlyPaymentActive()
                )
            } else {
                view?.onProtoLoaded("")
                HeaderItem(isLogin = false, isVip = false)
            }
            add(headerItem)
            addAll(
                adaptItems(originTabs, originList) ?: defaultItems(UserManager.isLogin())
            )
        }
    }

    fun getItems() {
        if (UserManager.isLogin()) {
            // Runs when user info returns. With data, the header takes its nickname and counts as
            // VIP only when monthlyType is 2. Without data, the header and proto come from the
            // repository's stored user info and the VIP state comes from PayPrivilegeUtils.
            userRepository.fetchUserInfo(object : OnResultListener<Pair<UserInfo, VipUser>> {
                override fun onResult(resource: Resource<out Pair<UserInfo, VipUser>>) {
                    val data = resource.data
                    val headerItem = data?.let {
                        view?.onHeaderLoaded(
                            HeaderItem(
                                nickname = it.first.nickname,
                                isLogin = true,
                                isVip = it.second.monthlyType == 2
                            )
                        )
                        view?.onProtoLoaded(it.first.proto)
                    } ?: run {
                        view?.onProtoLoaded(userRepository.userInfo.proto)
                        view?.onHeaderLoaded(HeaderItem(
                            nickname = userRepository.userInfo.nickname,
                            isLogin = true,
                            isVip = PayPrivilegeUtils.isAnyMonthlyPaymentActive()
                        ))
                    }
                }
            })
        } else {
            // A signed-out user gets the header and an empty proto at once, with no request.
            view?.onHeaderLoaded(HeaderItem(isLogin = false, isVip = false))
            view?.onProtoLoaded("")
        }
        // This request is sent in both login states and runs separately from the user info fetch,
        // so the header and the cells can arrive in either order.
        Opera.multi(
            "/jsan/render/render/page/mine",
            listOf(
                REQUEST_PERSONAL_TAB,
                REQUEST_PERSONAL_LIST
            )
        ).async(object : com.norveza.operation.core.OnResultListener<Result> {
            override fun onResult(result: Result?) {
                // A null result sends nothing, so the view keeps the items it already shows, such
                // as those from getCachedItems.
                result?.let {
                    val originTabs = it.get<PersonalTabs>(ACTION_PERSONAL_TAB)
                    val originList = it.get<PersonalList>(ACTION_PERSONAL_LIST)
                    adaptItems(originTabs, originList)
                        ?.let { items ->
                            view?.onItemsLoaded(items)
                        }
                        ?: run {
                            view?.onItemsLoaded(defaultItems(UserManager.isLogin()))
                        }
                }
            }
        })
    }

    /**
     * Returns null only when both tabs and list groups are null or empty. getCachedItems and
     * getItems then use defaultItems instead.
     */
    private fun adaptItems(
        originTabs: PersonalTabs?,
        originList: PersonalList?
    ): List<Any>? {
        val tabs = originTabs?.tab
        val lists = originList?.list
        if (tabs.isNullOrEmpty() && lists.isNullOrEmpty()) {
            return null
        }
        return mutableListOf<Any>().apply {
            val isLogin = UserManager.isLogin()
            // Each tab becomes a header cell. itemCount is the tab count, and only the first cell
            // shows a divider. When signed in, a null or blank num shows "0". When signed out, the
            // count, bubble and icon are blank and icon_coin_close is shown.
            tabs?.mapIndexed { index, it ->
                HorizontalItem(
                    needLogin = it.needLogin,
                    secondLineText = it.title ?: "",
                    textColor = ContextCompat.getColor(AppContextHolder.getApplication(), R.color.head_green),
                    firstLineText = if (isLogin) (it.num?.takeIf { n -> n.isNotBlank() } ?: "0") else "",
                    showDivider = index == 0,
                    itemCount = tabs.size,
                    jumpUrl = it.url ?: "",
                    bubbleText = if (isLogin) (it.pop ?: "") else "",
                    icon = if (isLogin) (it.icon ?: "") else "",
                    iconDrawable = if (isLogin) 0 else R.drawable.icon_coin_close,
                    actionType = it.actionType ?: "",
                    actionText = it.actionText ?: ""
                )
            }?.apply {
                // Here this is the mapped tab list, so addAll adds it to the list being built.
                addAll(this)
            }
            // mapIndexed is used only for its side effects. Each group adds its cells and then one
            // divider.
            lists?.mapIndexed { index, item ->
                item.items?.mapIndexed { i, n ->
                    if (item.type == "row") {
                        HorizontalItem(
                            needLogin = n.needLogin,
                            jumpUrl = n.url ?: "",
                            secondLineText = n.title ?: "",
                            icon = n.icon ?: "",
                            showDivider = i == 0,
                            textColor = Color.parseColor("#222222"),
                            actionType = n.actionType ?: "",
                            actionText = n.actionText ?: ""
                        )
                    } else {
                        // Any group type other than "row" produces VerticalItem entries. The
                        // settings fallback below is applied only to those entries.
                        var url = n.url ?: ""
                        // Setting entries without a link fall back to the local settings page
                        if (n.title?.contains("设置") == true && url.isBlank()) {
                            url = "shuqilite://page=setting?action=opensetting&biz={}"
                        }
                        VerticalItem(
                            needLogin = n.needLogin,
                            title = n.title ?: "",
                            subtitle = n.subtitle ?: "",
                            infoText = n.rightText ?: "",
                            icon = n.rightIcon ?: "",
                            jumpUrl = url,
                            actionType = n.actionType ?: "",
                            actionText = n.actionText ?: ""
                        )
                    }
                }?.let { items ->
                    addAll(items)
                    // For example, 6 row cells give 4 - 6 % 4 = 2 blank cells, making 8. With 8
                    // cells the result is 4, which fails the check, so no cells are added.
                    if (item.type == "row") {
                        // Pad row groups to a multiple of four cells
                        val empty = 4 - items.size % 4
                        if (empty < 4) {
                            for (it in 0 until empty) {
                                add(HorizontalItem(iconDrawable = 0))
                            }
                        }
                    }
                }
                // Every group except the last ends with a 20-high divider, and the last ends with
                // an 80-high one, as in default_items.
                add(
                    DividerItem(
                        if (index == lists.size - 1) 80 else 20,
                        Color.parseColor("#F5F5F5")
                    )
                )
            }
        }
    }

}
