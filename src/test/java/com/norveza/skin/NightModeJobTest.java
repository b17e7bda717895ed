package com.norveza.skin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.norveza.controller.main.R;
import com.norveza.home.MainActivity;
import com.norveza.launch.Launcher;
import com.norveza.reader.operate.ReaderSkinStore;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.ui.CustomToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Night mode: in the dark, home offers the night skin (light sensor) once; the settings switch the
 * reader between its night and day skins.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeJobTest {

    @Test
    public void theDarkOffersNightAndTheSettingsSwitchIt() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        Launcher app = new Launcher();
        app.run(null, "click:同意;allow;click:以后再说");
        SensorEvent dark = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT))
                .setValues(new float[]{3}).build();
        shadowOf(sensors).sendSensorEventToListeners(dark);
        // ten seconds of darkness: home offers the night skin
        String screen = app.step("wait:11");
        assertTrue(screen, screen.contains("[dialog]\n光线较暗，切换到夜间模式"));
        screen = app.step("click:光线较暗，切换到夜间模式");
        assertFalse(screen, screen.contains("光线较暗"));

        // the settings' switch turns the reader's night skin on, and off again
        MainActivity.startWithTab(ActivityStack.getTopActivity(), "tag_personal");
        app.step("wait:1");
        app.step("click:设置");
        CustomToggleButton toggle = ActivityStack.getTopActivity().findViewById(R.id.switch_day_night);
        assertFalse(toggle.isChecked() || ReaderSkinStore.isDarkSkin());
        app.step("click:夜间模式");
        assertTrue(toggle.isChecked() && ReaderSkinStore.isDarkSkin());
        Thread.sleep(1100); // the row takes one click a second
        app.step("click:夜间模式");
        assertFalse(toggle.isChecked() || ReaderSkinStore.isDarkSkin());
    }
}
