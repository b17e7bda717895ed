/*
 * Schedules a one-shot elapsed-realtime alarm that starts a service one interval later. That
 * service runs the due tasks and then calls restartTimer, so each firing arms the next one. Any
 * exception while scheduling is printed and swallowed.
 */
package com.norveza.service.push.localpush.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class TimerServiceKitKat extends BaseTimerService {

    TimerServiceKitKat(Context context) {
        super(context);
    }

    @Override
    public void start() {
        try {
            Context context = getContext();

            Intent intent = new Intent(context, AlarmManagerService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling the same pending intent first drops any alarm already pending, so
            // repeated start calls leave a single alarm.
            alarmManager.cancel(pendingIntent);
            // ELAPSED_REALTIME does not wake the device, so the alarm fires at the next wake once
            // two hours of elapsed time have passed.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + getTimeInterval(), pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class AlarmManagerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            int res = super.onStartCommand(intent, flags, startId);
            TimerTaskManager.getInstance().runDueTasks();
            // Re-arming here is what makes the one-shot alarm recur; without it the tasks would
            // run once.
            TimerTaskManager.getInstance().restartTimer();
            return res;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
