/*
 * Shows a speed picker dialog whose seek bar positions index into the given speed array.
 * Construction looks up the starting position from defaultValue. Creating the view inflates the
 * layout and wires up the close button, the seek bar and a floating speed label. User drags send
 * each speed pair to the registered listener and show the label. The label hides 500 ms after the
 * drag ends, and onChanged moves it sideways.
 */
package com.norveza.speed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.norveza.android.ui.DefineSeekBar
import com.norveza.android.ui.dialog.PageDialog
import com.norveza.controller.listen_book.R
import com.norveza.support.global.scheduler.TaskScheduler

class SpeedChangeDialog(context: Context?, speedData: Array<Float>, defaultValue: Float, bookId: String?) : PageDialog(context), DefineSeekBar.ThumbBoundChangeListener {

    /**
     * Stays null until setOnSpeedChangedListener is called, so drags before then update the label
     * but notify no one.
     */
    private var mOnSpeedChangeListener: OnVoiceSpeedChangedListener? = null;

    private var speedData : Array<Float>;

    private lateinit var voiceSpeedSeekBar: DefineSeekBar;

    private lateinit var listenTrackingSpeed: TextView;

    private val mDefaultIndex: Int;

    private var mBookId: String? = "";

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.listen_dialog_speed_change, container, false);
        initView(view);
        return view;
    }

    fun setOnSpeedChangedListener(speedChangedListener: OnVoiceSpeedChangedListener) {
        mOnSpeedChangeListener = speedChangedListener;
    }

    /**
     * Matches speedValue by exact float equality, so a value missing from speedData (say 1.05f
     * against 1.0f and 1.1f) falls back to DEFAULT_INDEX, position 1.
     */
    private fun getSpeedIndex(speedValue: Float): Int {
        var index : Int = speedData.indexOf(speedValue);
        if(index == -1){
            index = DEFAULT_INDEX;
        }
        return index;
    }



    private fun initView(view: View) {
        val closeBtn = view.findViewById<TextView>(R.id.listen_speed_close_btn);
        closeBtn?.setOnClickListener {
            dismiss();
        }
        listenTrackingSpeed = view.findViewById<TextView>(R.id.listen_tracking_speed)!!;
        voiceSpeedSeekBar = view.findViewById<DefineSeekBar>(R.id.voice_speed_seek_bar)!!;
        voiceSpeedSeekBar.setProgress(mDefaultIndex);
        voiceSpeedSeekBar.setThumbBoundChangeListener(this);
        voiceSpeedSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Changes not made by the user hide the label and notify no one.
                if(!fromUser){
                    listenTrackingSpeed.visibility = View.INVISIBLE;
                    return;
                }

                // Example: at progress 2, speedData[2] goes to the listener as the real speed and
                // SPEED_ARRAY_SHOW[2], 1.1, goes as the shown value and into the label.
                if(progress < speedData.size){
                    val speed : Float = speedData.get(progress);
                    val showSpeed = SPEED_ARRAY_SHOW[progress];
                    mOnSpeedChangeListener?.onSpeedChanged(showSpeed, speed);
                    listenTrackingSpeed.setText(context.getString(
                        R.string.listen_book_dialog_text_speed, showSpeed.toString()));
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                listenTrackingSpeed.visibility = View.VISIBLE;
            }


            // Hides the label 500 ms after the drag ends, posted to the scheduler's main handler.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val scheduler: TaskScheduler = TaskScheduler.getInstance()
                scheduler.mainHandler.postDelayed(object :Runnable{
                    override fun run() {
                        listenTrackingSpeed.visibility = View.INVISIBLE;
                    }
                }, 500L);
            }
        })
    }

    /**
     * Shifts the speed label sideways to the x given by the seek bar's bound-change callback.
     */
    override fun onChanged(x: Int) {
        listenTrackingSpeed.translationX = x.toFloat();

        if(listenTrackingSpeed.visibility == View.VISIBLE){
            listenTrackingSpeed.translationX = x.toFloat();
        }
    }

    companion object{
        private const val DEFAULT_INDEX = 1;

        /**
         * Display values, matched to speedData only by position.
         */
        private val SPEED_ARRAY_SHOW = arrayOf(0.75f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f,
            1.7f, 1.8f, 1.9f, 2f)
    }

    init {
        setCloseButtonVisible(false);
        // 取消标题
        setTitleBarVisible(false);
        // Must be set before the next step, because getSpeedIndex reads speedData.
        this.speedData = speedData
        // 获取速度默认值
        mDefaultIndex = getSpeedIndex(defaultValue);
        mBookId = bookId;
    }

}
