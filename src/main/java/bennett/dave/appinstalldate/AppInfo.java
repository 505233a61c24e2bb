package bennett.dave.appinstalldate;

import java.io.Serializable;

/**
 * One installed app. Serialized into the file "apps"; ordered by install date, oldest first.
 */
public class AppInfo implements Serializable, Comparable<AppInfo> {

    private String appName;
    private String appPackage;
    private long installDate;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * Epoch milliseconds of the first install, 0 when unknown.
     */
    public long getInstallDate() {
        return installDate;
    }

    public void setInstallDate(long installDate) {
        this.installDate = installDate;
    }

    @Override
    public int compareTo(AppInfo other) {
        return Long.compare(installDate, other.installDate);
    }
}
