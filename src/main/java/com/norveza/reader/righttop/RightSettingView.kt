/*
 * Draws the reader's top-right settings button, whose inflated layout holds a rounded container,
 * an icon and a label. The constructor inflates the binding into this view, registers the view as
 * a skin listener and styles it once, and each later theme update runs setStyle again. setStyle
 * picks one colour source depending on whether a special reading skin is active, then applies that
 * colour to the container outline, the icon tint and the label text.
 */
package com.norveza.reader.righttop

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.bravadex.android.skin.observer.ISkinView
import com.bravadex.android.skin.attr.DynamicAttrs
import com.bravadex.android.skin.attr.TintUtils
import com.bravadex.android.skin.core.SkinResourceUtils
import com.bravadex.android.utils.DisplayUtils
import com.norveza.controller.main.R
import com.norveza.controller.main.binding.ReaderRightTopSettingBinding
import com.norveza.skin.intent.SkinChangeUtil
import com.norveza.skin.intent.SkinConfigUtil
import com.norveza.y4.skin.ReaderSkinResources

class RightSettingView : LinearLayout, ISkinView {

    companion object {
        /**
         * GradientDrawable takes this radius in pixels, not dp, so the corner rounding does not
         * scale with screen density.
         */
        private const val CORNER_RADIUS = 50f
        /**
         * Outline width in dp, converted through DisplayUtils.dip2px before it reaches setStroke.
         */
        private const val STOKE_WIDTH_DP = 1
        /**
         * Drawable alpha runs from 0 to 255, so 128 draws the outline at about half opacity.
         */
        private const val ALPHA_VALUE = 128
    }

    /**
     * Created once in the constructor, and its readerInnerSetting, ivSettingIcon and tvSetting
     * views are restyled on every setStyle call.
     */
    private val viewReaderRighttopSettingsBinding: ReaderRightTopSettingBinding

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        viewReaderRighttopSettingsBinding = ReaderRightTopSettingBinding.inflate(
            LayoutInflater.from(context),
            this
        )
        // Registration is what makes onThemeUpdate fire when the skin changes, so the button
        // follows later skin switches without being rebuilt.
        SkinChangeUtil.registerSkinListener(this)
        setStyle()
    }

    override fun onThemeUpdate() {
        setStyle()
    }

    /**
     * Both branches set the same three things (outline, icon tint and label colour) and differ
     * only in where the colour comes from.
     */
    fun setStyle() {
        val isSpecialSkin = SkinConfigUtil.isSpecialReadSkin()
        // A new drawable is built on every call and assigned as the background, so the old
        // background is replaced rather than changed in place.
        val roundedDrawable = GradientDrawable()

        roundedDrawable.cornerRadius = CORNER_RADIUS

        // Normal skins use the colour resource read_c25 through the skin library, while special
        // reading skins use the colour value from ReaderSkinResources.getColorC2.
        if (!isSpecialSkin) {
            roundedDrawable.setStroke(
                DisplayUtils.dip2px(
                    context,
                    STOKE_WIDTH_DP.toFloat()
                ),
                SkinResourceUtils.getColor(R.color.read_c25)
            )
            // The alpha is set on the whole drawable, so the outline is half transparent even
            // though its stroke colour comes straight from the skin.
            roundedDrawable.alpha = ALPHA_VALUE
            viewReaderRighttopSettingsBinding.readerInnerSetting.background = roundedDrawable

            DynamicAttrs.setSrcSingleColor(
                viewReaderRighttopSettingsBinding.ivSettingIcon.context,
                viewReaderRighttopSettingsBinding.ivSettingIcon,
                R.drawable.icon_reader_setting,
                R.color.read_c25
            )

            DynamicAttrs.setTextColor(
                viewReaderRighttopSettingsBinding.tvSetting.context,
                viewReaderRighttopSettingsBinding.tvSetting,
                R.color.read_c25
            )
        } else {
            roundedDrawable.setStroke(
                DisplayUtils.dip2px(
                    context,
                    STOKE_WIDTH_DP.toFloat()
                ),
                ReaderSkinResources.getColorC2()
            )
            roundedDrawable.alpha = ALPHA_VALUE
            viewReaderRighttopSettingsBinding.readerInnerSetting.background = roundedDrawable

            // The colour here is a resolved value rather than a resource id, so the icon is tinted
            // directly with TintUtils and set on the ImageView.
            val customColorBitmap =
                TintUtils.tint(
                    resources.getDrawable(R.drawable.icon_reader_setting),
                    ReaderSkinResources.getColorC2()
                )
            viewReaderRighttopSettingsBinding.ivSettingIcon.setImageDrawable(customColorBitmap)

            viewReaderRighttopSettingsBinding.tvSetting.setTextColor(ReaderSkinResources.getColorC2())
        }
    }
}
