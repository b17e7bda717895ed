/*
 * Loads operated home-tab configuration from a cached JSON string supplied by the presenter,
 * attaches a state-list icon to each tab, and publishes the result. loadTabData parses
 * synchronously and keeps the data only when it already has icons. Otherwise it returns null and
 * starts a two-step task. That task fills icons from cached image results on a worker thread, then
 * calls setTabData on the UI thread. setTabData stores the data and posts a TabOperateEvent.
 * tabData holds the last accepted configuration and backs hasTab.
 */
package com.norveza.operation.home

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import com.bravadex.android.core.imageloader.api.ImageLoader
import com.bravadex.android.utils.CommonUtils
import com.bravadex.android.utils.event.bus.EventBus
import com.bravadex.android.utils.task.Task
import com.bravadex.android.utils.task.TaskManager
import com.bravadex.android.utils.task.TaskResult
import com.norveza.home.HomeTabHostView
import com.norveza.operation.beans.TabOperateData
import com.norveza.operation.event.TabOperateEvent
import org.json.JSONObject

class HomeTabHelper(
    private val presenter: HomeOperationPresenter
) {
    /**
     * Writable only inside the module; while null, hasTab answers false.
     */
    var tabData: TabOperateData? = null
        internal set

    /**
     * 是否包含指定的tab
     *
     * @param tag tab的标识符号HomeTabHostView.TAG_BOOKSHELF/TAG_BOOKSTORE/TAG_BOOKLOCATION/TAG_USERCENTER/TAG_ALLBOOK
     * @return true.包含
     */
    fun hasTab(tag: String?): Boolean {
        val tabData: TabOperateData = tabData ?: return false
        val dataList = tabData.tabDatas
        if (dataList != null) {
            for (data in dataList) {
                val type: String? = data.type
                // Entries with an empty type are skipped; otherwise the type is mapped to a
                // HomeTabHostView tag and the first match returns true.
                if (!TextUtils.isEmpty(type)
                    && TextUtils.equals(tag, HomeTabHostView.typeToTag(type))
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 同步加载本地缓存的tab数据，如果tab数据的图标还没有下载成功，就走异步的方式去下载，所以第一次进入应用，tab图标会有延时
     */
    fun loadTabData(): TabOperateData? {
        val tabData: TabOperateData = loadDataSync() ?: return null
        // Data that parsed but is not valid is dropped here.
        if (!tabData.isValid) {
            return null
        }
        // 如果有本地图标，则直接使用
        return if (tabData.hasIcons()) {
            this.tabData = tabData
            tabData
        } else { //如果没有本地图标，则开启任务去下载，再发事件
            // Returns null for now; the data arrives later through the TabOperateEvent posted by
            // setTabData, which is why icons lag on first launch.
            startLoadIconTask(tabData)
            null
        }
    }

    /**
     * 同步加载本地保存的数据
     */
    fun loadDataSync(): TabOperateData? {
        // A missing cache returns null, and malformed JSON is caught below and also yields null.
        val tabCacheJson = presenter.loadTabCache() ?: return null
        try {
            val jsonObject = JSONObject(tabCacheJson)
            return loadDataFromJsonObjectSync(jsonObject, true)
        } catch (e: Exception) {
            return null
        }
    }

    private fun loadDataFromJsonObjectSync(jsonObject: JSONObject, loadIcons: Boolean): TabOperateData? {
        // Icons are attached only to valid data, but invalid parsed data is still returned;
        // loadTabData filters it out through isValid.
        val tabData = TabOperateData.parse(jsonObject) ?: return null
        if (tabData.isValid) {
            val tabDatas = tabData.tabDatas
            if (tabDatas != null && loadIcons) {
                for (data in tabDatas) {
                    // 遇到加载失败的图标就停止
                    if (!loadTabIconFromDiskSync(data)) {
                        // Stops at the first tab whose icons fail, leaving it and later tabs
                        // without a drawable. For example, with three tabs and the second failing,
                        // only the first gets one.
                        break
                    }
                }
            }
        }
        return tabData
    }

    /**
     * 同步加载内存图标
     *
     * @return 加载失败返回false，反之返回true
     */
    private fun loadTabIconFromDiskSync(tabData: TabOperateData.TabData): Boolean {
        // Both the normal and the selected bitmap must be available; if either is missing,
        // iconDrawable is left unchanged and false is returned.
        var result = false
        //检测本地的缓存，图标都在的话，则取出来
        val iconBmp: Bitmap? = ImageLoader.getInstance().getBitmap(tabData.icon)
        if (iconBmp != null) {
            val iconSelBmp: Bitmap? = ImageLoader.getInstance().getBitmap(tabData.iconSel)
            if (iconSelBmp != null) {
                result = true
                val iconDrawable: Drawable = BitmapDrawable(iconBmp)
                val iconSelDrawable: Drawable = BitmapDrawable(iconSelBmp)
                val stateDrawable: Drawable = createStateListDrawable(iconDrawable, iconSelDrawable)
                tabData.iconDrawable = stateDrawable
            }
        }
        return result
    }

    /**
     * 开启任务去下载图标
     *
     * @param tabData 网络上请求到的图标信息
     */
    fun startLoadIconTask(tabData: TabOperateData) {
        // Tasks run in the order added. The worker step mutates the same tabData instance that the
        // UI step then publishes, so the icons are set before setTabData sees them.
        TaskManager(CommonUtils.addSqPrefix("load_tab_icons"))
            .addTask(object : Task(Task.RunningStatus.WORK_THREAD) {
                override fun onExecute(operation: TaskResult): TaskResult {
                    loadIconSync(tabData)
                    return operation
                }
            }).addTask(object : Task(Task.RunningStatus.UI_THREAD) {
                override fun onExecute(operation: TaskResult): TaskResult {
                    setTabData(tabData)
                    return operation
                }
            }).execute()
    }

    /**
     * 同步加载本地保存的数据
     */
    private fun loadIconSync(tabOperateData: TabOperateData?) {
        // A null argument does nothing; this path does not check isValid.
        tabOperateData?.let { tabData ->
            for (data in tabData.tabDatas) {
                // 遇到加载失败的图标就停止
                if (!loadIconSyncInternal(data)) {
                    break
                }
            }
        }
    }

    private fun loadIconSyncInternal(tabData: TabOperateData.TabData): Boolean {
        var result = false
        //检测本地的缓存，图标都在的话，则取出来
        val iconResult = ImageLoader.getInstance().getCachedResult(tabData.icon, false)
        val iconSelResult =
            ImageLoader.getInstance().getCachedResult(tabData.iconSel, false)
        // For each of the two icons, a result counts only if it is non-null, marked succeeded and
        // holds a bitmap.
        if (iconResult != null && iconResult.succeed && iconResult.bitmap != null
            && iconSelResult != null && iconSelResult.succeed && iconSelResult.bitmap != null
        ) {
            result = true
            val iconDrawable: Drawable = BitmapDrawable(iconResult.bitmap)
            val iconSelDrawable: Drawable = BitmapDrawable(iconSelResult.bitmap)
            val stateDrawable: Drawable = createStateListDrawable(iconDrawable, iconSelDrawable)
            tabData.iconDrawable = stateDrawable
        }
        return result
    }

    /**
     * 创建TabIcon的普通和选中StateListDrawable
     */
    private fun createStateListDrawable(normal: Drawable, selected: Drawable): Drawable {
        // StateListDrawable picks the first matching state set. The pressed, selected and focused
        // entries therefore come before the enabled-only one, and the empty set last catches
        // everything else. For example, a disabled tab shows the normal icon.
        val result = StateListDrawable()
        result.addState(
            intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled),
            selected
        )
        result.addState(
            intArrayOf(android.R.attr.state_selected, android.R.attr.state_enabled),
            selected
        )
        result.addState(
            intArrayOf(android.R.attr.state_focused, android.R.attr.state_enabled),
            selected
        )
        result.addState(intArrayOf(android.R.attr.state_enabled), normal)
        result.addState(intArrayOf(), normal)
        return result
    }

    fun setTabData(tabData: TabOperateData) {
        // This is an identity check: passing the instance already held does nothing, so repeated
        // calls post at most one event. The data is stored even without icons, but the event is
        // posted only when icons are present.
        if (this.tabData !== tabData) {
            this.tabData = tabData
            //包含icon，则发送tab更新事件
            if (tabData.hasIcons()) {
                EventBus.post(TabOperateEvent(tabData))
            }
        }
    }
}
