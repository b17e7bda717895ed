package com.norveza.service.push.localpush;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.launch.Launcher;
import com.norveza.localpush.NewUserLocalPushService;
import com.norveza.service.CheckMarksUpdateJobService;
import com.norveza.service.push.localpush.timer.TimerServiceLollipop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The start schedules the background jobs: the shelf update check and the timer whose task shows
 * the local re-engagement push to a user away for days, in the evening, with the app in the
 * background; and, on the first start after install, the alarm whose service shows the new-user
 * local push a day later.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushJobTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static ShadowAlarmManager.ScheduledAlarm newUserAlarm(AlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(NewUserLocalPushService.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void scheduledLocalPushesShowToAnAwayUserAndANewUser() {
        new Launcher().run(null, "click:同意;allow;allow");
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo timer = null;
        boolean shelfCheck = false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            shelfCheck |= job.getService().getClassName().equals(CheckMarksUpdateJobService.class.getName());
            if (job.getService().getClassName().equals(TimerServiceLollipop.TimerServiceJobService.class.getName())) {
                timer = job;
            }
        }
        assertTrue(shelfCheck);
        assertNotNull(timer);
        // home, once shown, sets the new user's alarm (30 s at most while the start settles)
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm newUser;
        long end = System.currentTimeMillis() + 30_000;
        while ((newUser = newUserAlarm(alarms)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNotNull(newUser);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the app leaves the screen; the user stays away six days; the timer fires at 19:00
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
        }
        for (Activity paused : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.PAUSED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(paused);
        }
        shadowOf(Looper.getMainLooper()).idle();
        SharedPrefsUtils.putLong("local_push", "key_app_last_launch_time", System.currentTimeMillis() - 6 * 86400000L);
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((19 - utcHour) * 3600000, "evening"));
        assertNull(shadowOf(nm).getNotification(20008));

        Robolectric.buildService(TimerServiceLollipop.TimerServiceJobService.class).create().get().onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(nm).getNotification(20008));

        // a day after the first start the new user's alarm goes off
        nm.cancel(20008);
        shadowOf(app).clearStartedServices();
        shadowOf(alarms).fireAlarm(newUser);
        Robolectric.buildService(NewUserLocalPushService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(nm).getNotification(20008));
    }
}
