/*
 * Full-width dialog that offers a switch to the saved skin. It builds a skin-load callback at
 * construction, and a tap on the night button passes that callback to
 * SkinChangeUtil.changeToSavedSkin. Any handled tap dismisses the dialog. A successful skin load
 * posts a bookshelf sync event and may show the brightness guide.
 */
package com.norveza.bookshelf.skin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravadex.android.skin.observer.SkinLoadListener;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.bookshelf.bookmark.model.BookshelfEvent;
import com.norveza.controller.main.R;
import com.norveza.dialog.StatefulDialog;
import com.norveza.personal.BrightnessSetView;
import com.norveza.skin.intent.SkinChangeUtil;

public class SkinSwitchDialog extends StatefulDialog implements View.OnClickListener {

    private SkinLoadListener skinCallback;

    public SkinSwitchDialog(Activity activity) {
        super(activity);

        // A null activity leaves the window null for the snapshot callback.
        Window window = null;
        if (activity != null) {
            window = activity.getWindow();
        }
        skinCallback = new SkinChangeUtil.SnapshotSkinCallback(window, null) {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // After the skin loads, a BookshelfEvent marked syncStateChanged is posted on the
                // EventBus.
                BookshelfEvent event = new BookshelfEvent();
                event.syncStateChanged = true;
                EventBus.post(event);
                BrightnessSetView.showBrightnessGuideIfNeeded(activity);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.float_window_skin);
        TextView tvNight = (TextView) findViewById(R.id.tv_night);
        //将窗口宽度设置为全屏
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog width is set to the display width.
        layoutParams.width = window.getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(layoutParams);
        // Taps on the content and on the night button both reach onClick, and both dismiss.
        findViewById(R.id.skin_dialog_content).setOnClickListener(this);
        tvNight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_night) {
            // Only the night button switches the skin; the dismiss below runs for every tap.
            SkinChangeUtil.changeToSavedSkin(skinCallback);
        }
        dismiss();
    }

    @Override
    protected int getDialogType() {
        // SkinWindowManager records this value on the activity through
        // DialogTalentHelper.setDialogType.
        return 12;
    }
}
