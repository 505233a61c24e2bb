package bennett.dave.appinstalldate;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Periodic job: rescans installed apps, saves them to the private file "apps", and replaces
 * Apps.apps.
 */
public class JobSchedulerService extends JobService{


    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        Log.d("bacoonia", "job started");

        final AppsManager manager = new AppsManager(this);


        // The scan and the file write run on their own thread because onStartJob is called on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeState(manager.getApps());
                jobFinished(jobParameters, false);
            }
        }).start();


        // true keeps the job running until the thread calls jobFinished.
        return true;


    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    /**
     * Overwrites "apps" with the serialized list that MainActivity.loadData reads back. Apps.apps
     * changes only if the write succeeds.
     */
    private void writeState(ArrayList<AppInfo> aps) {
        //write our state to our file
        try {
            FileOutputStream fileOutputStream = openFileOutput("apps", MODE_PRIVATE);
            try {
                //write out the object to the stream.
                ObjectOutputStream os = new ObjectOutputStream(fileOutputStream);
                os.writeObject(aps);
                os.close();
            } finally {
                fileOutputStream.close();
            }

            //we have saved our out files so we can just set this.
            Apps.apps = aps;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
