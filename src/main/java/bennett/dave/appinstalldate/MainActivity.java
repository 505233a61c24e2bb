/*
 * Main screen: it sets up the banner ad, schedules the periodic background rescan, and shows two
 * tabs, recent app and all apps, over a ViewPager. On every resume it first reads the saved app
 * list from the private file into Apps.apps and then rebuilds the tabs, whose fragments read from
 * that shared list. When no readable file exists it hands over to Setup, which scans, writes the
 * file and then starts this activity again.
 */
package bennett.dave.appinstalldate;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private ArrayList<AppInfo> apps;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AdView mAdView;
    /**
     * AppReceiver schedules under this ID too, so both refer to one job.
     */
    static final int MYJOBID = 7413;
    private JobScheduler jobScheduler;

    private static String ADMOB_ID = "YOUR_ADMOB_APP_ID";

    private JobScheduler mJobScheduler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mAdView = findViewById(R.id.adView);


        MobileAds.initialize(this, ADMOB_ID);


        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

        mAdView.loadAd(adRequest);

        //scheduler service to get updates every so often.
        jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName mServiceComponent = new ComponentName(getPackageName(), JobSchedulerService.class.getName());

        // Repeats every 600000 ms; setPersisted keeps the job across reboots, and scheduling the
        // same ID again replaces the earlier job instead of adding another.
        JobInfo myJobInfo = new JobInfo.Builder(MYJOBID, mServiceComponent)
                .setPeriodic(60 * 10 * 1000)
                .setPersisted(true)
                .build();

        jobScheduler.schedule(myJobInfo);

        viewPager = findViewById(R.id.viewpager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading comes first because the fragments built next read Apps.apps when they create and
        // start their views.
        loadData();
        setupViewPager(viewPager);
    }

    private void loadData(){
        try {
            FileInputStream fileInputStream = openFileInput("apps");
            try {
                //read in the object
                ObjectInputStream is = new ObjectInputStream(fileInputStream);
                // The file holds one serialized ArrayList of AppInfo, as written by Setup and
                // JobSchedulerService.
                Apps.apps = (ArrayList<AppInfo>) is.readObject();
                is.close();
            } finally {
                fileInputStream.close();
            }
        } catch (FileNotFoundException e) {
            //we don't have a file so create it!
            Intent intent = new Intent(this, Setup.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            //the file can't be read, so scan again to replace it
            startActivity(new Intent(this, Setup.class));
            finish();
        }
    }

    private void setupViewPager(ViewPager viewPager) {

        // A new adapter and new fragments are made on every resume; the tab order is Recent first,
        // then all apps.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new RecentFragment(), getResources().getString(R.string.recent));
        adapter.addFrag(new AllAppsFragement(), getResources().getString(R.string.apps));
        viewPager.setAdapter(adapter);
    }


}
