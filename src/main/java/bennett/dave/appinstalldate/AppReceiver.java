package bennett.dave.appinstalldate;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that schedules the periodic refresh job whenever its broadcast arrives.
 */
public class AppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // schedule the periodic job that refreshes the saved app list
        JobScheduler mJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName mServiceComponent = new ComponentName(context.getPackageName(), JobSchedulerService.class.getName());

        // Scheduling with an existing ID replaces that job rather than adding a second one.
        // 60 * 10 * 1000 = 600000 ms, ten minutes.
        JobInfo myJobInfo = new JobInfo.Builder(MainActivity.MYJOBID, mServiceComponent)
                .setPeriodic(60 * 10 * 1000)
                .setPersisted(true)
                .build();

        mJobScheduler.schedule(myJobInfo);
    }

}
