/*
 * Lets the user choose a new avatar from a grid. It shows the current avatar from UserManager,
 * then asks the view model for candidates through getProtoList and fills a four-column
 * ProtosRecyclerAdapter when protos reports success. Tapping an unselected candidate selects it,
 * clears any other selection and previews its image. The confirm menu item sends the selected
 * proto to updateProto. When updateProtoResult succeeds, its data is returned under the proto
 * extra with RESULT_OK and the activity finishes.
 */
package com.norveza.user.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.norveza.activity.ActionBarActivity
import com.norveza.android.ui.menu.MenuItem
import com.norveza.base.EventObserver
import com.norveza.base.State
import com.norveza.base.loadImage
import com.norveza.base.toast.ToastHelper
import com.norveza.controller.main.R
import com.norveza.controller.main.binding.EditProtoBinding
import com.norveza.user.UserManager

class EditProtoActivity: ActionBarActivity() {

    lateinit var binding: EditProtoBinding

    private val viewModelFactory by lazy {
        return@lazy UserInfoViewModelFactory()
    }

    private val viewModel: UserInfoViewModel by viewModels { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = EditProtoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val protosAdapter = ProtosRecyclerAdapter()
        // Keeps at most one Proto selected. The tapped item is flagged first, then the loop clears
        // the flag on every other Proto and redraws only the rows that changed. For example, with
        // row 2 selected and row 5 tapped, rows 5 and 2 are redrawn. Tapping a row that is already
        // selected does nothing, and entries that are not Proto are skipped.
        protosAdapter.onItemClickListener = { item, pos ->
            if (!item.isSelect) {
                item.isSelect = true
                protosAdapter.notifyItemChanged(pos)

                protosAdapter.items.forEachIndexed { index, it ->
                    if (it is ProtosRecyclerAdapter.Proto && pos != index) {
                        if (it.isSelect) {
                            it.isSelect = false
                            protosAdapter.notifyItemChanged(index)
                        }
                    }
                }

                // Previews the tapped candidate right away, with R.drawable.icon passed as the
                // default drawable.
                binding.protoImage.loadImage(
                    item.proto,
                    defaultDrawable = R.drawable.icon
                )
            }
        }

        setTitleSupportFont()
        setTitle("更换头像")
        // Item id 0 links this menu entry to the 0 branch of the click handler below.
        val menuItem = MenuItem(this, 0, "确认")
        menuItem.setHighlighted(true)
        bdActionBar.addMenuItem(menuItem)
        bdActionBar.setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
            override fun onClick(menu: MenuItem) {
                when (menu.getItemId()) {
                    0 -> {
                        // 当前选中头像为，update
                        val selectedProto =
                            protosAdapter.items.firstOrNull { it is ProtosRecyclerAdapter.Proto && it.isSelect }
                        val proto = (selectedProto as? ProtosRecyclerAdapter.Proto)?.proto
                        // With nothing selected, or with a selected proto that is null or blank,
                        // confirming sends no request.
                        if (!proto.isNullOrBlank()) {
                            viewModel.updateProto(proto)
                        }
                    }
                }
            }
        })

        binding.protoList.layoutManager = GridLayoutManager(this, 4)
        binding.protoList.adapter = protosAdapter
        binding.protoImage.loadImage(
            UserManager.getUserInfo().proto,
            defaultDrawable = R.drawable.icon
        )

        viewModel.updateProtoResult.observe(this, EventObserver {
            when (it.state) {
                State.LOADING -> {

                }
                State.SUCCESS -> {
                    ToastHelper.showShortToast("修改成功")
                    val intent = Intent()
                    intent.putExtra("proto", it.data)
                    this.setResult(Activity.RESULT_OK, intent)
                    this.finish()
                }
                else -> {
                    ToastHelper.showShortToast(it.msg ?: "修改失败")
                }
            }
        })

        // Only a successful load with non-null data replaces the adapter's items. Every other
        // state leaves the grid as it is.
        viewModel.protos.observe(this, EventObserver { resource ->
            when (resource.state) {
                State.SUCCESS -> {
                    resource.data?.let {
                        protosAdapter.setItems(it)
                    }
                }
                else -> {}
            }
        })
        // The list is requested at the end of each onCreate, so it is fetched again whenever the
        // activity is recreated.
        viewModel.getProtoList()
    }
}
