package com.lanrato.riversdk.core.jobservice;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;

/** Schedules the SDK's background job: whenever the device is online, the web operations kept unsent go out. */
public class JobServiceManager {
    private static final int JOB_ID = 20001;
    private static final JobServiceManager instance = new JobServiceManager();

    public static JobServiceManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, ReportJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(15 * 60 * 1000L).build());
    }

    /** Declared in the manifest; runs when the scheduler starts the job. */
    public static class ReportJobService extends JobService {
        @Override
        public boolean onStartJob(JobParameters params) {
            WebOperationTrackManager.getInstance().reportExistedOperations();
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            return false;
        }
    }
}
