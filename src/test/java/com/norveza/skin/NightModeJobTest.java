package com.norveza.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;
import com.norveza.reader.operate.ReaderSkinStore;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.ui.CustomToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

/**
 * Night mode: the settings switch the reader between its night and day skins, and a drag from the
 * left edge slides the settings page back to home; in the dark, home offers the night skin (light
 * sensor) once, and the app loads the bundled night skin; by day the shelf's status bar icons are
 * dark, over its light page.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeJobTest {

    @Test
    public void theDarkOffersNightAndTheSettingsSwitchIt() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        Launcher app = new Launcher();
        app.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说");

        // the settings' switch turns the reader's night skin on, and off again
        app.step("click:我的");
        app.step("click:设置");
        CustomToggleButton toggle = ActivityStack.getTopActivity().findViewById(R.id.switch_day_night);
        assertFalse(toggle.isChecked() || ReaderSkinStore.isDarkSkin());
        app.step("click:夜间模式");
        assertTrue(toggle.isChecked() && ReaderSkinStore.isDarkSkin());
        Thread.sleep(1100); // the row takes one click a second
        app.step("click:夜间模式");
        assertFalse(toggle.isChecked() || ReaderSkinStore.isDarkSkin());

        // a drag from the left edge slides the settings away, back to home
        Activity settings = ActivityStack.getTopActivity();
        View page = settings.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        int y = page.getHeight() / 2;
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int x = 40; x <= page.getWidth() * 0.7f; x += 60) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, page.getWidth() * 0.7f, y, 0));
        // the page settles over the frames the device draws (this host draws none: drawn here, 16 ms apart)
        Canvas frame = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200 && !settings.isFinishing(); i++) {
            page.draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(settings.isFinishing());
        String home = app.step("wait:0");
        assertTrue(home, home.startsWith("[com.norveza.home.MainActivity]"));

        // ten seconds of darkness on the shelf: home offers the night skin, which the app then wears
        app.step("click:书架");
        // the shelf tab shows the server's operation notice first: the user closes it
        for (int i = 0; i < 100 && !noticeShows(); i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        app.step("click:关闭");
        // by day the shelf's status bar shows dark icons over the page
        assertTrue(darkStatusBarIcons());
        SensorEvent dark = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT))
                .setValues(new float[]{3}).build();
        shadowOf(sensors).sendSensorEventToListeners(dark);
        String screen = app.step("wait:11");
        assertTrue(screen, screen.contains("[dialog]\n光线较暗，切换到夜间模式"));
        screen = app.step("click:光线较暗，切换到夜间模式");
        assertFalse(screen, screen.contains("光线较暗"));
        // the bundled night skin loads on the skin task's own thread
        for (int i = 0; i < 100 && SkinConfigUtil.getCommonSkinId() != 15; i++) {
            Thread.sleep(100);
            app.step("wait:0");
        }
        assertEquals(15, SkinConfigUtil.getCommonSkinId());
    }

    private static boolean darkStatusBarIcons() {
        View decor = ActivityStack.getTopActivity().getWindow().getDecorView();
        return (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    private static boolean noticeShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bottomCloseImg) != null;
    }
}
