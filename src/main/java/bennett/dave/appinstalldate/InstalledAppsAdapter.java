/*
 * Adapts a list of AppInfo entries to RecyclerView rows that show each app's label, icon and
 * install date, and open the system's app details screen when tapped. The list is held by
 * reference, so the row count follows whatever the caller's list holds when getItemCount is
 * called. Icons are not stored in AppInfo; each bind asks the PackageManager for the icon of the
 * row's package.
 */
package bennett.dave.appinstalldate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class InstalledAppsAdapter extends RecyclerView.Adapter<InstalledAppsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<AppInfo> mDataSet;

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView mTextViewLabel;
        public TextView mTextViewPackage;
        public ImageView mImageViewIcon;
        public TextView mDateInstall;
        public RelativeLayout mItem;
        public Date date;
        /**
         * Looks up the row's views once per inflated row so binding can reuse them; the ids must
         * exist in main_line_view.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mTextViewLabel = itemView.findViewById(R.id.Apk_Name);
            mImageViewIcon = itemView.findViewById(R.id.packageImage);
            mItem = itemView.findViewById(R.id.item);
            mDateInstall = itemView.findViewById(R.id.installDate);

        }
    }

    public InstalledAppsAdapter(Context context, ArrayList<AppInfo>dataSet){
        mContext = context;
        mDataSet = dataSet;
    }

    @NonNull
    @Override
    public InstalledAppsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_line_view, parent, false);
        InstalledAppsAdapter.ViewHolder viewHolder = new InstalledAppsAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull InstalledAppsAdapter.ViewHolder holder, final int position) {

        // A fresh icon lookup runs on every bind, including when a recycled row is rebound to
        // another position.
        Drawable icon = getAppIconByPackageName(mDataSet.get(position).getAppPackage());
        String appLabel = mDataSet.get(position).getAppName();
        // getInstallDate is treated as milliseconds since the epoch, and Date.toString formats it
        // in the device's default time zone.
        holder.date = new Date(mDataSet.get(position).getInstallDate());
        String appDate = holder.date.toString();

        holder.mTextViewLabel.setText(appLabel);
        holder.mImageViewIcon.setImageDrawable(icon);
        holder.mDateInstall.setText(appDate);
        // A new listener replaces the previous one on each bind, so a recycled row opens the
        // package of the position it was last bound to.
        holder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openAppInfo(mDataSet.get(position).getAppPackage());

            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    private void openAppInfo(String packName){
        try {
            // The package: URI names which app the details settings screen shows; if no activity
            // handles it, the exception is printed and nothing opens.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + packName));
            // mContext is not an activity, so a new task is required
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }


    private Drawable getAppIconByPackageName(String packageName){
        Drawable icon;
        try {
            icon = mContext.getPackageManager().getApplicationIcon(packageName);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            icon = ContextCompat.getDrawable(mContext, R.drawable.ic_launcher_background);
        }
        return icon;
    }

}
