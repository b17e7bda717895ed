package com.norveza.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * 书架更新检查（Android 6.0 及以上）：JobScheduler 每两小时执行一次。
 */
public class CheckMarksUpdateJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        CheckMarksUpdateJobApi.checkUpdate(getApplicationContext(), new CheckMarksUpdateJobApi.ResultCallback() {
            @Override
            public void onResult(int code) {
                jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
