/*
 * Checks AppsManager.getApps against the apps AppJobsTest installs. The list holds every installed
 * package with its label, package name and first-install time, newest install first. A package
 * that disappears after the installed apps have been listed stays in the list as "Unknown" with
 * time 0, so it no longer comes first.
 */
package bennett.dave.appinstalldate;

import static bennett.dave.appinstalldate.AppJobsTest.NEWER;
import static bennett.dave.appinstalldate.AppJobsTest.OLDER;
import static bennett.dave.appinstalldate.AppJobsTest.installOlderAndNewer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The scan's rules. */
@RunWith(RobolectricTestRunner.class)
public class AppsManagerTest {

    private Context context;

    @Before
    public void installTwoApps() {
        context = RuntimeEnvironment.getApplication();
        installOlderAndNewer(context);
    }

    @Test
    public void listsEveryAppNewestFirst() {
        ArrayList<AppInfo> apps = new AppsManager(context).getApps();

        assertEquals(3, apps.size()); // this app too, installed at 0
        assertEquals("Newer", apps.get(0).getAppName());
        assertEquals("com.example.newer", apps.get(0).getAppPackage());
        assertEquals(NEWER, apps.get(0).getInstallDate());
        assertEquals("Older", apps.get(1).getAppName());
        assertEquals(OLDER, apps.get(1).getInstallDate());
        assertEquals(context.getPackageName(), apps.get(2).getAppPackage());
    }

    @Test
    public void appGoneDuringTheScanIsUnknownAndLast() {
        // the package goes once the scan has taken the list of installed apps
        Context scanning = new ContextWrapper(context) {
            private int calls;

            @Override
            public PackageManager getPackageManager() {
                PackageManager packageManager = super.getPackageManager();
                // The post-increment makes this true on the second call only: the first call sees
                // both apps, and every later one finds the newer app gone.
                if (calls++ == 1) {
                    shadowOf(packageManager).removePackage("com.example.newer");
                }
                return packageManager;
            }
        };
        ArrayList<AppInfo> apps = new AppsManager(scanning).getApps();

        assertEquals(3, apps.size());
        // With the gone app at 0, the older app has the latest known time and leads.
        assertEquals("com.example.older", apps.get(0).getAppPackage());
        // Found by package rather than position, since the gone app ties at 0 with the app under
        // test.
        for (AppInfo app : apps) {
            if (app.getAppPackage().equals("com.example.newer")) {
                assertEquals("Unknown", app.getAppName());
                assertEquals(0, app.getInstallDate());
                return;
            }
        }
        fail("the gone app is not listed");
    }
}
