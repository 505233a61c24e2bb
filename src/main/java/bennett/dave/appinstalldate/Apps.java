/*
 * Holds the app list that the screens and background scans share statically.
 */
package bennett.dave.appinstalldate;

import java.util.ArrayList;

public class Apps {

    public static ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
}
