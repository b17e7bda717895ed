/*
 * Shows a row of digit boxes for a verification code, fed by a transparent EditText that sits over
 * them and takes the keyboard input. Each typed or pasted string is moved out of the EditText into
 * the codes list by setCode. showCode then copies the list into the boxes, and updateState moves
 * the blinking cursor and the highlighted underline to the next empty slot. A delete key press
 * removes the last entry. When the list reaches codeCount, the keyboard is hidden and the joined
 * string goes to onCompleteListener. A long press offers a paste popup, but only when the
 * clipboard holds plain-text digits.
 */
package com.norveza.user.widget

import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.regex.Pattern

class VerifyCodeInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * The delegate is kept apart from popupWindow so onDetachedFromWindow can ask isInitialized()
     * and avoid building a popup only to dismiss it.
     */
    private val popupDelegate = lazy { createPopupWindow() }
    private val popupWindow by popupDelegate

    // 视图尺寸
    private var vWidth = 0
    private var vHeight = 0

    // 验证码配置
    private var codeCount = 4
    /**
     * Holds one single-character string per filled slot, in order; its size is also the index of
     * the active slot.
     */
    private val codes = mutableListOf<String>()

    // 子View尺寸配置
    private var itemWidth = dp2px(50f)
    private var itemHeight = dp2px(50f)
    private var itemSpacing = dp2px(20f)

    // 文本样式
    private var itemTextSize = dp2px(27f)
    private var itemTextColor = Color.parseColor("#212223")

    // 光标样式
    private var cursorWidth = dp2px(1.33f)
    private var cursorHeight = dp2px(32f)
    private var cursorColor = Color.parseColor("#D8D8D8")

    // 下划线样式
    private var underlineHeight = dp2px(1f)
    private var underlineSelectColor = Color.parseColor("#707070")
    private var underlineUnselectColor = Color.parseColor("#D8D8D8")

    // 核心组件
    private lateinit var rootContainer: LinearLayout
    private lateinit var hiddenEditText: EditText
    private lateinit var itemContainers: Array<RelativeLayout?>
    private lateinit var textViews: Array<TextView?>
    private lateinit var underlineViews: Array<View?>
    private lateinit var cursorViews: Array<View?>

    // 动画
    private var cursorAnimator: ValueAnimator? = null

    // 回调
    var onCompleteListener: OnCompleteListener? = null

    /**
     * The order matters: initViews fills the lateinit arrays that updateState reads. The field
     * initializers above, including codeCount, have already run because they are declared earlier.
     */
    init {
        initViews()
        updateState()
        getFocus()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width is fixed by the item layout rather than by the specs. For 4 items of 50dp with
        // 20dp spacing it is 4*50 + 3*20 = 260dp, so 520px at density 2.
        vWidth = codeCount * itemWidth + (codeCount - 1) * itemSpacing
        vHeight = itemHeight
        setMeasuredDimension(vWidth, vHeight)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hideSoftInput()
        cursorAnimator?.cancel()
        if (popupDelegate.isInitialized()) popupWindow.dismiss()
    }

    private fun initViews() {
        itemContainers = arrayOfNulls(codeCount)
        textViews = arrayOfNulls(codeCount)
        underlineViews = arrayOfNulls(codeCount)
        cursorViews = arrayOfNulls(codeCount)

        // rootContainer must exist first, because the EditText's rules read its id and initItems
        // adds the boxes to it.
        initRootContainer()
        initEditText()
        initItems()
    }

    private fun initRootContainer() {
        rootContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        }
        addView(rootContainer)
    }

    private fun initEditText() {
        hiddenEditText = EditText(context).apply {
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(ALIGN_TOP, rootContainer.id)
                addRule(ALIGN_BOTTOM, rootContainer.id)
            }
            layoutParams = params
            inputType = InputType.TYPE_CLASS_NUMBER
            setBackgroundColor(Color.TRANSPARENT)
            setTextColor(Color.TRANSPARENT)

            isCursorVisible = false

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }


                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                // setText("") calls afterTextChanged again with an empty Editable, and the
                // isNotEmpty guard stops that second pass. Because the EditText is always emptied,
                // each new input arrives here as a fresh string.
                override fun afterTextChanged(s: Editable) {
                    if (s.isNotEmpty()) {
                        setText("") // 立即清空EditText中的内容
                        setCode(s.toString())
                    }
                }
            })

            // The EditText never keeps text, so a delete key has nothing to erase there. This
            // listener removes the last code instead and consumes the event; with an empty list it
            // returns false.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                    if (codes.isNotEmpty()) {
                        codes.removeAt(codes.size - 1)
                        showCode()
                        return@setOnKeyListener true
                    }
                }
                false
            }

            // Returning false leaves the long click unconsumed after the paste popup is offered.
            setOnLongClickListener {
                showPaste()
                false
            }
        }
        addView(hiddenEditText)
    }

    private fun initItems() {
        repeat(codeCount) { index ->
            // 创建子View容器
            val container = RelativeLayout(context).apply {
                val params = LinearLayout.LayoutParams(itemWidth, itemHeight).apply {
                    // Each inner gap gets half the spacing from each neighbour, so adjacent boxes
                    // are itemSpacing apart. The outer edges get 0, which matches the width
                    // computed in onMeasure.
                    leftMargin = if (index == 0) 0 else itemSpacing / 2
                    rightMargin = if (index == codeCount - 1) 0 else itemSpacing / 2
                }
                layoutParams = params
                rootContainer.addView(this)
                itemContainers[index] = this
            }

            // 创建TextView
            textViews[index] = TextView(context).apply {
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )

                textAlignment = TEXT_ALIGNMENT_CENTER
                gravity = Gravity.CENTER
                setTextColor(itemTextColor)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize.toFloat())
                inputType = InputType.TYPE_CLASS_NUMBER
                setPadding( 0,0,0,0)
            }.also {
                container.addView(it)
            }

            cursorViews[index] = View(context).apply {
                val params = LayoutParams(
                    cursorWidth,
                    cursorHeight
                ).apply {
                    addRule(CENTER_IN_PARENT)
                }
                layoutParams = params
                container.addView(this)
            }

            // 下划线
            underlineViews[index] = View(context).apply {
                val params = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    underlineHeight
                ).apply {
                    addRule(ALIGN_PARENT_BOTTOM)
                }
                layoutParams = params
                // Only the first underline starts highlighted. updateState resets this colour
                // straight after construction anyway.
                setBackgroundColor(
                    if (index == 0) underlineSelectColor else underlineUnselectColor
                )
                container.addView(this)
            }
        }
    }

    private fun updateState() {
        // The old animator is cancelled before the colours are reset. Otherwise it would keep
        // repainting a cursor that is no longer active.
        cursorAnimator?.cancel()
        // 重置所有指示器
        repeat(codeCount) { index ->
            cursorViews[index]?.setBackgroundColor(Color.TRANSPARENT)
            underlineViews[index]?.setBackgroundColor(underlineUnselectColor)
        }

        // 设置当前活跃输入框
        if (codes.size < codeCount) {
            // codes.size is the next empty slot. When all slots are filled, no cursor or
            // highlighted underline is shown.
            cursorViews[codes.size]?.let { view ->
                cursorAnimator = ObjectAnimator.ofInt(
                    view,
                    "backgroundColor",
                    cursorColor,
                    Color.TRANSPARENT
                ).apply {
                    duration = 1500
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.RESTART

                    // The evaluator makes the colour step instead of fade: the cursor is fully
                    // visible for the first 750 ms of each 1500 ms cycle and transparent for the
                    // rest.
                    setEvaluator(TypeEvaluator<Any> { f, from, to ->
                        if (f <= 0.5f) from else to
                    })
                }.also { it.start() }
            }
            underlineViews[codes.size]?.setBackgroundColor(underlineSelectColor)
        }
    }

    private fun getFocus() {
        hiddenEditText.also {
            it.isFocusable = true
            it.isFocusableInTouchMode = true
            // The keyboard request is posted 200 ms later whatever requestFocus returned.
            it.requestFocus().run {
                it.postDelayed({ showSoftInput() }, 200)
            }
        }
    }

    // 工具方法
    private fun dp2px(dp: Float) = (resources.displayMetrics.density * dp + 0.5f).toInt()

    private fun showSoftInput() {


        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(hiddenEditText, InputMethodManager.SHOW_FORCED)
    }

    private fun hideSoftInput() {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(hiddenEditText.windowToken, 0)
    }

    internal fun setCode(code: String) {
        // Input is ignored once every slot is filled. Otherwise characters are taken in order
        // until the slots run out, so "123456" pasted into an empty 4-slot view keeps "1234".
        // Characters are stored as given, without filtering.
        if (code.isEmpty() || codes.size >= codeCount) return
        for (char in code) {
            if (codes.size < codeCount) codes.add(char.toString())
        }
        showCode()
    }

    private fun showCode() {
        repeat(codeCount) { index ->
            textViews[index]?.text = codes.getOrNull(index)
        }
        updateState()

        // This fires when showCode finds codes full. setCode ignores input once codes is full, so
        // typing or pasting into a full view does not call onComplete again.
        if (codes.size == codeCount) {
            hideSoftInput()
            onCompleteListener?.onComplete(codes.joinToString(""))
        }

    }

    /**
     * Resets to an empty code. Through showCode this clears every box and puts the cursor back on
     * the first slot.
     */
    fun clear() {
        codes.clear()
        showCode()
    }

    interface OnCompleteListener {
        fun onComplete(code: String)
    }


    private fun createPopupWindow(): PopupWindow {
        return PopupWindow(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {

            // 设置背景
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The popup is focusable and touchable outside, with a background drawable set, so a
            // tap outside it can dismiss it.
            isFocusable = true
            isTouchable = true
            isOutsideTouchable = true
            contentView = TextView(context).apply {
                text = "粘贴"
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                setTextColor(Color.BLACK)
                background = createPasteBg()
                setPadding(30, 10, 30, 10)
                setOnClickListener {
                    // When the clipboard has no text, this passes an empty string, which setCode
                    // ignores before the popup closes.
                    setCode(getClipboardString() ?: "")
                    dismiss()
                }
            }
        }
    }

    private fun createPasteBg(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#FAFAFA"))
            setStroke(
                dp2px(0.5f),
                Color.parseColor("#F0F0F0")
            )
            cornerRadius = dp2px(2f).toFloat()
        }
    }

    /**
     * Returns the text of the first clip item, and only when the primary clip is declared as plain
     * text; in every other case it returns null.
     */
    internal fun getClipboardString(): String? {

        val clipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 检查是否有剪贴板内容
        if (clipboardManager.hasPrimaryClip() && clipboardManager.primaryClipDescription?.hasMimeType(
                ClipDescription.MIMETYPE_TEXT_PLAIN
            ) == true
        ) {
            // 获取剪贴板的数据
            val clipData = clipboardManager.primaryClip
            val item = clipData?.getItemAt(0)
            return item?.text?.toString()
        }
        return null
    }

    private fun showPaste() {
        var content = getClipboardString()
        if (content == null) {
            content = ""
        }
        // The popup only appears when the whole clipboard string is digits, so "12a4" or an empty
        // clipboard shows nothing.
        if (!isNumeric(content)) {
            return
        }
        if (content.isNotEmpty()) {
            textViews[0]?.let {
                // The popup is anchored below the first box, offset 20px down. The keyboard is
                // hidden so it does not cover the popup.
                popupWindow.showAsDropDown(it, 0, 20)
                hideSoftInput()
            }
        }
    }

    private fun isNumeric(str: String): Boolean {
        // The empty check is needed because "[0-9]*" with matches() would accept an empty string.
        if (str.isEmpty()) {
            return false
        }
        val pattern: Pattern = Pattern.compile("[0-9]*") // 正则表达式匹配数字
        return pattern.matcher(str).matches()
    }
}
