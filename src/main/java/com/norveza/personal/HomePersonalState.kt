/*
 * Drives a personal-center tab screen: it inflates a binding, wires a pull-to-refresh list of
 * header, horizontal and vertical items into a twelve-span grid, and hands loading to a
 * PersonalPresenter that answers through the PersonalView callbacks. The presenter is created and
 * attached in onCreate, asked for items on every resume and on pull-down, and detached in
 * onDestroy. Item clicks pass through a login gate that either runs the action or starts login
 * instead. A scroll listener shrinks the avatar and fades in the title, and the tracking overrides
 * hold back page tracking until one pause has passed.
 */
package com.norveza.personal

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravadex.android.utils.CommonUtils
import com.bravadex.android.utils.DisplayUtils
import com.norveza.analytics.TrackerIds
import com.norveza.app.AbsBaseTabState
import com.norveza.base.loadImage
import com.norveza.base.setOnSingleClickListener
import com.norveza.base.toast.ToastHelper
import com.norveza.android.ui.pullrefresh.PullToRefreshBase
import com.norveza.controller.main.R
import com.norveza.controller.main.binding.PersonalBinding
import com.norveza.msgcenter.MsgCenterActivity
import com.norveza.personal.data.HeaderItem
import com.norveza.personal.data.HorizontalItem
import com.norveza.personal.data.VerticalItem
import com.norveza.router.PageUrls
import com.norveza.router.SqRouter
import com.norveza.user.LoginManager
import com.norveza.user.settings.UserInfoActivity
import kotlin.math.roundToInt

class HomePersonalState : AbsBaseTabState(), PersonalView {

    private lateinit var presenter: PersonalPresenter
    private lateinit var binding: PersonalBinding
    private lateinit var personalAdapter: PersonalRecyclerAdapter

    /**
     * Becomes true at the first trackOnPause; until then neither pause nor resume tracking reaches
     * the base class.
     */
    private var hasVisited = false

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.let {
            // container!! throws if the host passes a null container, and binding stays unassigned
            // when inflater is null, so createView would then fail on the lateinit.
            binding = PersonalBinding.inflate(inflater, container!!, false)
            binding.root
        }
    }

    override fun createView(container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.createView(container, savedInstanceState)
        // Needs binding from onCreateView and presenter from onCreate, which is used below for
        // cached items; both are lateinit and throw if not yet set.
        val statusBarParam = binding.viewStatusbar.layoutParams
        statusBarParam.height = CommonUtils.getStatusBarHeight(context)
        binding.viewStatusbar.layoutParams = statusBarParam

        val msgContainer = binding.personalView.binding.frameMsg
        // The message entry is hidden here, and nothing in this class makes it visible again.
        msgContainer.visibility = View.GONE
        msgContainer.setOnSingleClickListener {
            MsgCenterActivity.launch(context)
        }
        binding.personalView.setOnRefreshListener(object : PullToRefreshBase.RefreshListener<View> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<View>) {
                // The spinner started by a pull-down is stopped in onItemsLoaded through
                // onPullDownRefreshComplete.
                presenter.getItems()
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<View>) {
            }
        })

        val ivProto = binding.personalView.binding.ivProto
        ivProto.setOnSingleClickListener {
            // When login is required and the user is logged out, login starts and user info does
            // not open, but the click is still tracked on the next line.
            checkLoginFirst(true) {
                activity?.run {
                    startActivity(Intent(this, UserInfoActivity::class.java))
                }
            }
            PersonalUTHelper.utProtoClick()
        }

        val recyclerView = binding.personalView.binding.rvPersonal
        // Scroll distance over which the title fades in and the avatar shrinks in the listener
        // below.
        val topPadding = DisplayUtils.dip2px(recyclerView.context, 24f)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 12)
        personalAdapter = PersonalRecyclerAdapter().apply {
            onHeaderClickListener = {
                checkLoginFirst(true) {
                    activity?.run {
                        startActivity(Intent(this, UserInfoActivity::class.java))
                    }
                }
                PersonalUTHelper.utNickClick()
            }
            onItemClickListener = { item, position ->
                when (item) {
                    is HorizontalItem -> {
                        // Disabled items are ignored entirely, tracking included; otherwise
                        // branches are tried in order: toast action, the fixed-text match, a vip
                        // link, then plain routing.
                        if (item.enabled) {
                            PersonalUTHelper.itemClick(item.secondLineText, item.jumpUrl)
                            if ("toast" == item.actionType) {
                                checkLoginFirst(item.needLogin) {
                                    ToastHelper.showShortToast(item.actionText)
                                }
                            } else if (item.secondLineText.contains("今日阅读")) {
                                // Items whose second line contains this text show a fixed hint
                                // toast instead of routing, even when they carry a jumpUrl.
                                checkLoginFirst(item.needLogin) {
                                    ToastHelper.showShortToast("阅读达到一定时长可获得金币奖励")
                                }
                            } else if (item.jumpUrl.contains("vip") &&
                                !item.jumpUrl.contains("from_tag")
                            ) {
                                // A jumpUrl containing "vip" but not "from_tag" is replaced by a
                                // checkout page built by PageUrls and skips the login check; one
                                // containing both falls through to the generic branch.
                                SqRouter.create().openUrl(PageUrls.buildVipUrl("checkout", "个人中心"))
                            } else {
                                checkLoginFirst(item.needLogin) {
                                    itemClick(item.secondLineText, item.jumpUrl)
                                }
                            }
                        }
                    }
                    is VerticalItem -> {
                        // Vertical items have no enabled flag, so every click is tracked, then
                        // either toasts or routes behind the login gate.
                        PersonalUTHelper.itemClick(item.title, item.jumpUrl)
                        if ("toast" == item.actionType) {
                            checkLoginFirst(item.needLogin) {
                                ToastHelper.showShortToast(item.actionText)
                            }
                        } else {
                            checkLoginFirst(item.needLogin) {
                                itemClick(item.title, item.jumpUrl)
                            }
                        }
                    }
                }
            }
        }
        // Cached items fill the grid right away, so it is not empty before any load returns.
        personalAdapter.setItems(presenter.getCachedItems())
        recyclerView.adapter = personalAdapter

        // Fades in the title and shrinks the avatar while the list scrolls within the top padding
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Running sum of dy, so it follows the vertical offset from where the list was when
            // the listener was attached.
            private var distanceY = 0
            private var scale = 1f
            private val dp_28 = DisplayUtils.dip2px(recyclerView.context, 28f)
            private val dp_10 = DisplayUtils.dip2px(recyclerView.context, 10f)
            private val dp_14 = DisplayUtils.dip2px(recyclerView.context, 14f)

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                distanceY += dy
                if (distanceY <= topPadding) {
                    // The title is shown inside the padding and fades in as its alpha rises.
                    binding.personalView.binding.tvTitle.text = "我的"
                    // scale runs from 0 at the top to 1 at topPadding; with 24 dp = 48 px, 28 dp =
                    // 56, 10 dp = 20 and 14 dp = 28, a distanceY of 24 gives scale 0.5, an avatar
                    // side of 56 + 28 = 84 px and a top margin of 20 + 14 = 34 px, while distanceY
                    // 0 gives 112 px and 48 px.
                    scale = (distanceY.toFloat()) / topPadding
                    binding.personalView.binding.tvTitle.alpha = scale
                    val lp = binding.personalView.binding.ivProto.layoutParams as RelativeLayout.LayoutParams
                    binding.personalView.binding.ivProto.let {
                        lp.height = (dp_28 + dp_28 * (1 - scale)).roundToInt()
                        lp.width = lp.height
                        lp.topMargin = (dp_10 + dp_14 * (1 - scale)).roundToInt()
                        binding.personalView.binding.ivProto.layoutParams = lp
                    }
                } else {
                    // Past the padding the title is fully opaque and the avatar is pinned at the
                    // size and margin reached when scale is 1.
                    binding.personalView.binding.tvTitle.text = "我的"
                    binding.personalView.binding.tvTitle.alpha = 1f
                    val lp = binding.personalView.binding.ivProto.layoutParams as RelativeLayout.LayoutParams
                    lp.width = dp_28
                    lp.height = dp_28
                    lp.topMargin = dp_10
                    binding.personalView.binding.ivProto.layoutParams = lp
                }
            }
        })

        return root
    }

    override fun onCreate(data: Bundle?, storedState: Bundle?) {
        super.onCreate(data, storedState)
        presenter = PersonalPresenter().apply {
            // createView reads presenter, so it relies on this running first.
            attach(this@HomePersonalState)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume as well as on pull-down.
        presenter.getItems()
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onProtoLoaded(proto: String) {
        binding.personalView.binding.ivProto.loadImage(
            proto,
            R.drawable.icon
        )
    }

    override fun onHeaderLoaded(item: HeaderItem) {
        // Header data replaces the adapter entry at index 0.
        personalAdapter.updateItem(item, 0)
    }

    override fun onItemsLoaded(items: List<Any>) {
        personalAdapter.updateItems(items, 1)
        binding.personalView.setBackgroundColor(ContextCompat.getColor(context, R.color.head_green))
        // The background colour is set again on every load, and the pull-down spinner ends here.
        binding.personalView.onPullDownRefreshComplete()
    }

    private fun itemClick(name: String, url: String) {
        // Only url is used; name is accepted from both item branches.
        SqRouter.create().openUrl(url)
    }

    private fun routeOrElse(url: String, elseUrl: String) {
        // Falls back to elseUrl only when the first route fails and elseUrl has non-blank text.
        val isRouted = SqRouter.create().openUrl(url)
        if (!isRouted && elseUrl.isNotBlank()) {
            SqRouter.create().openUrl(elseUrl)
        }
    }

    /**
     * Runs block when no login is needed or the user is already logged in; otherwise it starts
     * login and drops block, so the user must tap again after logging in.
     */
    private fun checkLoginFirst(needLogin: Boolean, block: () -> Unit) {
        if (needLogin) {
            if (!LoginManager.isLogin()) {
                LoginManager.login(context)
            } else {
                block.invoke()
            }
        } else {
            block.invoke()
        }
    }

    override fun getCurrentUTName(): String {
        return "page_personal"
    }

    override fun getCurrentUTSpm(): String {
        return TrackerIds.PAGE_PERSONAL_SPM
    }

    override fun trackOnPause() {
        // The first pause only marks the page visited; later pauses track through the base class.
        if (!hasVisited) {
            hasVisited = true
        } else {
            super.trackOnPause()
        }
    }

    override fun trackOnResume() {
        // Sequence: resume untracked, pause marks visited untracked, then resume and pause both
        // tracked; a tracked resume also logs an exposure event when any horizontal item's second
        // line or vertical item's title contains the fixed text.
        if (hasVisited) {
            super.trackOnResume()
            personalAdapter.getItems().find {
                it is HorizontalItem && it.secondLineText.contains("福利中心") ||
                        it is VerticalItem && it.title.contains("福利中心")
            }?.let {
                PersonalUTHelper.utFuliExpo()
            }
        }
    }
}
