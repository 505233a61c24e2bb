/*
 * Shows the first entry of Apps.apps, its name, install date and icon, with a button that opens
 * the system's app details screen for that package. Views are found in onCreateView and filled in
 * onStart, so each start reflects whatever is first in the shared list at that moment.
 */
package bennett.dave.appinstalldate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public class RecentFragment extends Fragment {

    public TextView mAppText;
    public ImageView mImageViewIcon;
    public TextView mAppDate;
    private Button manageBtn;

    public RecentFragment() {
        //Required empty public constructor!
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recent_fragment, container, false);

        mAppText = view.findViewById(R.id.recentAppName);
        mAppDate = view.findViewById(R.id.recentAppDate);
        mImageViewIcon = view.findViewById(R.id.recentAppImage);
        manageBtn = view.findViewById(R.id.mbtnManage);

        manageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the list at click time, not at creation, so the button follows the current
                // first entry.
                openAppInfo(Apps.apps.get(0).getAppPackage());
            }
        });

        return view;
    }


    @Override
    public void onStart(){
        super.onStart();

        // Needs Apps.apps to be non-empty; an empty list throws IndexOutOfBoundsException here.
        // The install time is read as epoch milliseconds and printed by Date.toString.
        mAppText.setText(Apps.apps.get(0).getAppName());
        mAppDate.setText(new Date(Apps.apps.get(0).getInstallDate()).toString());

        Drawable icon = getAppIconByPackageName(Apps.apps.get(0).getAppPackage());
        mImageViewIcon.setImageDrawable(icon);

    }

    private void openAppInfo(String packName){
        try {
            // If the settings screen cannot be found, the exception is only printed.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + packName));
            // started from the application context, so a new task is required
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().getApplicationContext().startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }


    private Drawable getAppIconByPackageName(String packageName){
        Drawable icon;
        try {
            // Needs the fragment attached to an activity, since getActivity supplies the context;
            // a missing package falls back to the launcher background drawable.
            icon = getActivity().getApplicationContext().getPackageManager().getApplicationIcon(packageName);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            icon = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_launcher_background);
        }
        return icon;
    }
}
