/*
 * Scans the installed packages and turns each into an AppInfo holding its label, package name and
 * first install time. getApps runs loadApps, which asks the PackageManager once for the package
 * list and then once per package for its label and install time, and returns the filled list.
 */
package bennett.dave.appinstalldate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsManager {

    private Context mContext;
    private AppInfo appInfo;

    private ArrayList<AppInfo> myApps;


    public AppsManager(Context context) {
        mContext = context;
        myApps = new ArrayList<AppInfo>();
    }

    public ArrayList<AppInfo> getApps() {


        //get all installed apps and put them in myApps
        loadApps();


        return myApps;

    }



    /**
     * Flags 0 asks for the plain application list with no extra metadata. After the loop the list
     * is sorted by AppInfo's own ordering and then reversed, so it ends in the opposite of that
     * ordering.
     */
    private void loadApps() {
        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        for (ApplicationInfo applicationInfo : packages) {
            AppInfo appInfo = new AppInfo();
            String appName = getApplicationLabelByPackageName(applicationInfo.packageName);
            appInfo.setAppName(appName);
            appInfo.setAppPackage(applicationInfo.packageName);
            appInfo.setInstallDate(getInstallDate(applicationInfo.packageName));
            myApps.add(appInfo);

        }
        Collections.sort(myApps);
        Collections.reverse(myApps);
    }

    /**
     * Returns firstInstallTime in milliseconds since the epoch, or 0 if the package can no longer
     * be found, which later displays as the epoch date.
     */
    private long getInstallDate(String pkgName) {


        PackageManager pm = mContext.getPackageManager();
        long installed = 0;

        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            installed = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return installed;

    }

    private Drawable getAppIconByPackageName(String packageName) {
        Drawable icon;
        try {
            icon = mContext.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            icon = ContextCompat.getDrawable(mContext, R.drawable.ic_launcher_background);
        }
        return icon;
    }


    private String getApplicationLabelByPackageName(String packageName) {

        PackageManager packageManager = mContext.getPackageManager();

        ApplicationInfo applicationInfo;
        // Kept as the label when the package lookup fails.
        String appName = "Unknown";

        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                // getApplicationLabel returns a CharSequence; the cast works only when that value
                // is a String.
                appName = (String) packageManager.getApplicationLabel(applicationInfo);
            }
        } catch (
                PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appName;
    }


}
