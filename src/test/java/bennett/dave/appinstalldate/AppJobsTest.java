/*
 * Drives the app through its real entry points under Robolectric: the launch intent, Setup, the
 * scheduled JobSchedulerService and the boot broadcast, against a shadow package manager holding
 * two installed apps besides the app under test. Each test starts from an empty static Apps.apps
 * and those installs; most first write the "apps" file with saveList, so MainActivity opens on a
 * saved list, while the first-launch test expects it to hand over to Setup. Scans and list loads
 * run off the main thread and post back, so helpers poll the main looper through waitFor before
 * reading started intents, fragments or list rows.
 */
package bennett.dave.appinstalldate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's jobs, started as a phone starts them: the launcher, the job scheduler and the boot
 * broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Epoch-millisecond first-install times; only their order matters, NEWER being later, so the
     * newer app leads every newest-first list.
     */
    static final long OLDER = 1500000000000L;
    static final long NEWER = 1600000000000L;

    private Application context;

    @Before
    public void installTwoApps() {
        // Apps.apps is static and outlives a test, so it is reset here; otherwise a list loaded by
        // one test would show up in the next.
        Apps.apps = new ArrayList<AppInfo>();
        context = RuntimeEnvironment.getApplication();
        installOlderAndNewer(context);
    }

    /**
     * Shared with AppsManagerTest by static import; with the app under test the package manager
     * then holds three packages, hence the counts of three below.
     */
    static void installOlderAndNewer(Context context) {
        install(context, "com.example.older", "Older", OLDER);
        install(context, "com.example.newer", "Newer", NEWER);
    }

    /**
     * firstInstallTime is the date the scan reads, nonLocalizedLabel gives a label without
     * resources, and one ColorDrawable icon lets tests compare the shown icon by identity.
     */
    static void install(Context context, String packageName, String label, long installTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
    }

    /** The README's start: the launcher opens MainActivity on a fresh install. */
    @Test
    public void firstLaunchGoesThroughSetupToTheTabs() throws Exception {
        // Resolving the launcher intent checks that the manifest makes MainActivity the launcher
        // entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // With no "apps" file yet, the activity is expected to finish at once and start Setup.
        MainActivity first = launch(launch).get();
        assertTrue(first.isFinishing());

        Intent setup = nextStartedActivity();
        // Resolved through the package manager instead of read from the intent's component, so the
        // check holds however the intent names Setup.
        assertEquals(Setup.class.getName(),
                context.getPackageManager().resolveActivity(setup, 0).activityInfo.name);
        // setup() runs create through visible; the scan runs then, and nextStartedActivity waits
        // until it has started MainActivity.
        Setup scan = Robolectric.buildActivity(Setup.class, setup).setup().get();
        Intent main = nextStartedActivity();
        assertTrue(scan.isFinishing());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The scan's result must be both written to the file and held in the static list, newest
        // first in each.
        assertEquals("com.example.newer", readSavedList().get(0).getAppPackage());
        assertEquals("com.example.newer", Apps.apps.get(0).getAppPackage());

        // This launch finds the saved list, so it must stay open and build its tabs.
        MainActivity second = launch(main).get();
        assertFalse(second.isFinishing());
        assertEquals(2, ((TabLayout) second.findViewById(R.id.tabs)).getTabCount());
    }

    /** With a saved list, the refresh job is scheduled and the two tabs show. */
    @Test
    public void mainScreenSchedulesTheJobAndShowsTwoTabs() throws Exception {
        saveList();
        // Emptied again so that the three apps counted below can only come from what MainActivity
        // loads at launch.
        Apps.apps = new ArrayList<AppInfo>();
        MainActivity activity = launch(null).get();

        assertOneRefreshJob();
        assertEquals(3, Apps.apps.size());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // Tab order follows the order the pages were added to the pager adapter.
        assertEquals("Recent", tabs.getTabAt(0).getText());
        assertEquals("Apps", tabs.getTabAt(1).getText());
    }

    /** The Recent tab shows the newest app; Manage opens its App info screen. */
    @Test
    public void recentTabShowsTheNewestAppAndManagesIt() throws Exception {
        saveList();
        View recent = fragment(launch(null).get(), RecentFragment.class).getView();

        assertEquals("Newer", ((TextView) recent.findViewById(R.id.recentAppName)).getText().toString());
        // The expected text is Date.toString of the install time, so it follows the test machine's
        // default time zone.
        assertEquals(new Date(NEWER).toString(), ((TextView) recent.findViewById(R.id.recentAppDate)).getText().toString());
        // assertSame compares identity: the view must show the very drawable the package manager
        // hands out, not a copy.
        assertSame(context.getPackageManager().getApplicationIcon("com.example.newer"),
                ((ImageView) recent.findViewById(R.id.recentAppImage)).getDrawable());
        recent.findViewById(R.id.mbtnManage).performClick();
        assertAppInfo("com.example.newer", nextStartedActivity());
    }

    /** The Apps tab lists every app, newest first; a row opens that app's App info. */
    @Test
    public void appsTabListsAppsAndOpensTheTappedOne() throws Exception {
        saveList();
        RecyclerView list = appsList(launch(null).get());

        // getChildCount counts only rows laid out; appsList sizes the list so all three rows fit.
        assertEquals(3, list.getChildCount());
        assertEquals("Newer", ((TextView) list.getChildAt(0).findViewById(R.id.Apk_Name)).getText().toString());
        assertEquals(new Date(OLDER).toString(),
                ((TextView) list.getChildAt(1).findViewById(R.id.installDate)).getText().toString());
        // Index 0 is Newer and the app under test, installed at 0, is last, so row 1 is the older
        // app.
        list.getChildAt(1).findViewById(R.id.item).performClick();
        assertAppInfo("com.example.older", nextStartedActivity());
    }

    /** The scheduled job rescans and saves; the next resume shows the new app. */
    @Test
    public void refreshJobSavesTheNewListForTheNextResume() throws Exception {
        saveList();
        ActivityController<MainActivity> controller = launch(null);
        // Installed after launch with a time later than NEWER, so only a rescan can find it, and
        // then it must come first.
        install(context, "com.example.newest", "Newest", NEWER + 1000);

        // The platform binds job services only when they are guarded by BIND_JOB_SERVICE, so the
        // manifest entry of the scheduled service must carry it.
        assertEquals(android.Manifest.permission.BIND_JOB_SERVICE, context.getPackageManager()
                .getServiceInfo(scheduler().getPendingJob(MainActivity.MYJOBID).getService(), 0).permission);
        final JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();
        // Called with null job parameters; the test then waits until the service reports the job
        // finished.
        assertTrue(service.onStartJob(null)); // still running: the scan goes on in its thread
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).getIsJobFinished();
            }
        });
        // Three apps from before plus the newly installed one.
        assertEquals(4, Apps.apps.size());
        assertEquals("com.example.newest", readSavedList().get(0).getAppPackage());

        // No new launch: a pause and resume must pick up the list the job saved, and idling runs
        // what the resume posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View recent = fragment(controller.get(), RecentFragment.class).getView();
        assertEquals("Newest", ((TextView) recent.findViewById(R.id.recentAppName)).getText().toString());
    }

    /** The boot broadcast schedules the same job, replacing it rather than adding one. */
    @Test
    public void bootSchedulesOneRefreshJob() {
        // Sent twice: the second scheduling must replace the job with the same id, so the pending
        // count stays at one.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertOneRefreshJob();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertOneRefreshJob();
    }

    /** A saved app that has since gone shows the fallback icon in both tabs. */
    @Test
    public void goneAppShowsTheFallbackIcon() throws Exception {
        saveList();
        // The saved entry now names a package the package manager no longer knows and has no icon
        // for, so both views must fall back.
        shadowOf(context.getPackageManager()).removePackage("com.example.newer");
        shadowOf(context.getPackageManager()).setApplicationIcon("com.example.newer", null);
        MainActivity activity = launch(null).get();

        View recent = fragment(activity, RecentFragment.class).getView();
        assertFallbackIcon(recent.findViewById(R.id.recentAppImage));
        // Row 0 is still the gone Newer app, since the list comes from the file saved before the
        // removal.
        assertFallbackIcon(appsList(activity).getChildAt(0).findViewById(R.id.packageImage));
    }

    /** No activity for the App info screen: the taps are ignored, nothing crashes. */
    @Test
    public void missingAppInfoScreenIsIgnored() throws Exception {
        saveList();
        MainActivity activity = launch(null).get();
        // With activity checking on, startActivity throws when no activity resolves the intent,
        // and no settings screen is registered here, so both taps must handle that failure.
        shadowOf(context).checkActivities(true);

        fragment(activity, RecentFragment.class).getView().findViewById(R.id.mbtnManage).performClick();
        appsList(activity).getChildAt(0).findViewById(R.id.item).performClick();
        // Neither failed start is recorded, so nothing is left to read.
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    /**
     * Returns the controller so a test can drive later lifecycle steps such as pause and resume.
     */
    private ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).create().start().resume();
        // a phone shows no window of an activity that finished while starting
        if (!controller.get().isFinishing()) {
            controller.visible();
            // Runs work posted to the main thread while the fragments came up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    private void saveList() throws Exception {
        // Writes a real scan's list to the file name the activity reads, in the serialized form
        // AppInfo is built for.
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("apps", Context.MODE_PRIVATE));
        out.writeObject(new AppsManager(context).getApps());
        out.close();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<AppInfo> readSavedList() throws Exception {
        ObjectInputStream in = new ObjectInputStream(context.openFileInput("apps"));
        try {
            // The cast is unchecked; it holds because the tests write an ArrayList of AppInfo to
            // this file.
            return (ArrayList<AppInfo>) in.readObject();
        } finally {
            in.close();
        }
    }

    private Intent nextStartedActivity() throws Exception {
        // A one-element array lets the anonymous Callable hand back the intent, since it can only
        // capture effectively final locals.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each call of this
                // helper consumes one started activity.
                started[0] = shadowOf(context).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Idles the main looper until the work that a thread posted there is done. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds with a 10 ms sleep, about ten seconds plus idling time, before the
        // test fails; the condition is checked after each idle so a just-posted result counts at
        // once.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            // Gives the background thread time to post its result before the next idle.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        // The first fragment of the asked type wins; the main screen holds one of each.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // An AssertionError makes a missing page fail the test with its name instead of a null
        // pointer later.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView appsList(MainActivity activity) throws Exception {
        final View view = fragment(activity, AllAppsFragement.class).getView();
        final RecyclerView list = view.findViewById(R.id.recycleView);
        // The adapter appears only once the background load has posted its result.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // By then the progress bar must have been hidden again.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.progressBar).getVisibility());
        // Measured and laid out at a fixed size so the layout manager creates the child rows that
        // tests read and click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private void assertOneRefreshJob() {
        List<JobInfo> jobs = scheduler().getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(MainActivity.MYJOBID, jobs.get(0).getId());
        assertEquals(JobSchedulerService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic()); // the platform raises ten minutes to its least period
        // Persisted, so the job is to survive a reboot; the boot broadcast schedules it again
        // regardless.
        assertTrue(jobs.get(0).isPersisted());
    }

    private static void assertAppInfo(String packageName, Intent intent) {
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        // App info is the settings details screen, opened with a "package:" URI naming the app.
        assertEquals("package:" + packageName, intent.getDataString());
    }

    private static void assertFallbackIcon(ImageView image) {
        // getCreatedFromResId gives the resource the drawable was loaded from, telling the
        // fallback apart from the package's blue icon.
        assertEquals(R.drawable.ic_launcher_background, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
