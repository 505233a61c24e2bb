/*
 * Shown when the saved app list is missing or unreadable: a worker thread scans the installed
 * apps, writes them to the private file "apps" and updates Apps.apps, then the UI thread starts
 * MainActivity and closes this screen.
 */
package bennett.dave.appinstalldate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class Setup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        final AppsManager manager = new AppsManager(this);

        final Context theContext = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The write finishes before the hand-off is posted, so MainActivity's read finds
                // the new file whenever the write succeeded.
                writeState(manager.getApps());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(theContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }).start();
    }
    private void writeState(ArrayList<AppInfo> aps) {
        //write our state to our file
        try {
            // MODE_PRIVATE replaces any existing file. If writing fails, the exception is only
            // printed, Apps.apps keeps its old value and MainActivity is still started.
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
