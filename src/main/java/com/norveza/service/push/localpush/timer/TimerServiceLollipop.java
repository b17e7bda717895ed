/*
 * Registers a periodic JobScheduler job whose job service runs the due tasks on each execution.
 * Failures while scheduling are printed and ignored, and this includes errors as well as
 * exceptions.
 */
package com.norveza.service.push.localpush.timer;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class TimerServiceLollipop extends BaseTimerService {

    TimerServiceLollipop(Context context) {
        super(context);
    }

    @Override
    public void start() {
        try {
            Context context = getContext();

            ComponentName componentName = new ComponentName(context.getPackageName(),
                    TimerServiceJobService.class.getName());
            // Fixed job id 1001, so scheduling again replaces the existing job instead of adding a
            // second one.
            JobInfo jobInfo = new JobInfo
                    .Builder(1001, componentName)
                    .setPeriodic(getTimeInterval())
                    .build();
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(jobInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static class TimerServiceJobService extends JobService {

        @Override
        public boolean onStartJob(JobParameters params) {
            TimerTaskManager.getInstance().runDueTasks();
            // The tasks run synchronously inside onStartJob, and the job is then reported finished
            // at once.
            jobFinished(params, true);
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            // Returning false tells the system not to retry when the job is stopped early.
            return false;
        }
    }
}
