/*
 * Draws a circular progress indicator from two theme-dependent images: the normal image is drawn
 * whole, and the active image shows only inside a pie wedge whose sweep follows the progress
 * fraction. init reads four resource ids, setDrawBitmap decodes the pair for the night or day
 * skin, and an offscreen bitmap the size of the normal image holds the masked result.
 * onProgressUpdate stores the fraction and invalidates, onDraw rebuilds the wedge and composites,
 * and onThemeUpdate clears the buffer and reloads the images.
 */
package com.norveza.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bravadex.android.skin.core.SkinThemeManager
import com.bravadex.android.skin.observer.ISkinView
import com.norveza.controller.main.R
import com.norveza.support.global.app.AppConfig
import com.norveza.support.global.app.AppContextHolder
import com.norveza.y4.skin.SkinHelper

class TwoDrawableProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr), ISkinView {

    /**
     * Offscreen buffer sized to the normal image; mCanvas draws into it and onDraw copies it onto
     * the view.
     */
    private var mBitmap: Bitmap? = null
    private var mActiveBitmap: Bitmap? = null
    private var mNormalBitmap: Bitmap? = null

    private var mDuffXFerd: PorterDuffXfermode? = null
    private var mRect = Rect()
    private var mArcRect = RectF()
    private var mCanvas: Canvas? = null
    private val mPaint = Paint()
    private val mSrcPaint = Paint()
    /**
     * Progress as a fraction: 1 maps to a full 360-degree sweep.
     */
    private var mPercent = 0f

    //暗色主题图片
    private var mNormalSrcDark: Int = 0
    private var mActiveSrcDark: Int = 0

    //白色主题图片
    private var mNormalSrcLight: Int = 0
    private var mActiveSrcLight: Int = 0

    init {
        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TwoDrawableProgressView, defStyleAttr, 0)
        mNormalSrcDark = a.getResourceId(R.styleable.TwoDrawableProgressView_normalSrcDark, 0)
        mActiveSrcDark = a.getResourceId(R.styleable.TwoDrawableProgressView_activeSrcDark, 0)
        mNormalSrcLight = a.getResourceId(R.styleable.TwoDrawableProgressView_normalSrcLight, 0)
        mActiveSrcLight = a.getResourceId(R.styleable.TwoDrawableProgressView_activeSrcLight, 0)
        a.recycle()

        mDuffXFerd = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        mSrcPaint.isAntiAlias = true
        mSrcPaint.isFilterBitmap = true
        mSrcPaint.isDither = true
        mSrcPaint.style = Paint.Style.FILL
        mSrcPaint.color = Color.BLACK

        mPaint.isAntiAlias = true
        mPaint.isFilterBitmap = true
        mPaint.isDither = true

        setDrawBitmap()

        // Without both images no buffer is created and the view never registers as a skin
        // observer, so onDraw returns early on every frame.
        if (mNormalBitmap == null || mActiveBitmap == null) {
            return
        }
        mRect.set(0, 0, mNormalBitmap!!.width, mNormalBitmap!!.height)

        try {
            mBitmap = Bitmap.createBitmap(mRect.width(), mRect.height(), Bitmap.Config.ARGB_8888)
            mCanvas = Canvas(mBitmap!!)
        } catch (e: Throwable) {
            if (AppConfig.DEBUG) {
                e.printStackTrace()
            }
        }

        SkinThemeManager.getInstance().registerObserver(this)
    }

    override fun onDraw(canvas: Canvas) {
        val normalBitmap = mNormalBitmap
        val activeBitmap = mActiveBitmap
        val bitmap = mBitmap

        if (normalBitmap == null || activeBitmap == null || bitmap == null) {
            return
        }

        canvas?.drawBitmap(normalBitmap, 0f, 0f, mPaint)

        // The wedge lives in a square whose side is the normal image's width, anchored at the
        // top-left corner.
        mArcRect.set(0f, 0f, mRect.width() * 1f, mRect.width() * 1f)

        mSrcPaint.xfermode = null
        // Starting at -90 degrees puts the wedge's edge at twelve o'clock, and Canvas sweeps
        // clockwise, so a percent of 0.25 gives a 90-degree wedge from the top to the right. The
        // buffer is not cleared here, so after a smaller percent the earlier wedge stays until
        // clear() is called.
        mCanvas?.drawArc(mArcRect, START_ANGLE.toFloat(), (mPercent * 360).toFloat(), true, mSrcPaint)

        // SRC_IN keeps the active image only where the buffer already has wedge pixels, so outside
        // the wedge the normal image drawn first stays visible.
        mSrcPaint.xfermode = mDuffXFerd
        mCanvas?.drawBitmap(activeBitmap, 0f, 0f, mSrcPaint)

        canvas?.drawBitmap(bitmap, 0f, 0f, mPaint)
    }

    fun isDarkTheme(): Boolean {
        return SkinHelper.isNightSkin()
    }

    fun onProgressUpdate(percent: Float) {
        mPercent = percent
        invalidate()
    }

    fun clear() {
        mCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    private fun setDrawBitmap() {
        val normalResId: Int
        val activeResId: Int

        if (isDarkTheme()) {
            normalResId = mNormalSrcDark
            activeResId = mActiveSrcDark
        } else {
            normalResId = mNormalSrcLight
            activeResId = mActiveSrcLight
        }

        // Both ids must be set for the chosen theme; otherwise the previously decoded images
        // remain.
        if (normalResId > 0 && activeResId > 0) {
            try {
                mNormalBitmap = BitmapFactory.decodeResource(AppContextHolder.getApplication().resources, normalResId)
                mActiveBitmap = BitmapFactory.decodeResource(AppContextHolder.getApplication().resources, activeResId)
            } catch (e: Throwable) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace()
                }
            }

        }
    }

    override fun onThemeUpdate() {
        // Clearing first drops wedge pixels composited from the old theme's active image before
        // the new pair is decoded.
        clear()
        setDrawBitmap()
        invalidate()
    }

    companion object {
        @Deprecated("")
        private const val START_ANGLE = -90
    }
}
