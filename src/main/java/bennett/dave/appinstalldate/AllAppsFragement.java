/*
 * Shows the shared list in Apps.apps in a vertical RecyclerView, with a progress spinner until the
 * list is ready. onCreateView inflates the layout and sets the layout manager, then a worker
 * thread builds an InstalledAppsAdapter over Apps.apps and posts back to the UI thread to attach
 * it and hide the spinner.
 */
package bennett.dave.appinstalldate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class AllAppsFragement extends Fragment{

    private ArrayList<AppInfo> installedApps;
    private ProgressBar progressBar;     // the progress spinner
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.apps_fragment, container, false);

        // Taken here: once the fragment detaches, getActivity() on the worker thread returns null.
        final Activity activity = getActivity();
        final Context context = activity.getApplicationContext();

        installedApps = new ArrayList<AppInfo>();

        mRecyclerView = view.findViewById(R.id.recycleView);
        progressBar = view.findViewById(R.id.progressBar);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Takes the list object itself, not a copy, so the adapter shows the entries that
                // MainActivity loaded from the file or that Setup scanned.
                installedApps = Apps.apps;
                mAdapter = new InstalledAppsAdapter(context, installedApps);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Views may only be touched on the UI thread, which is why the adapter is
                        // attached here rather than inside the worker.
                        mRecyclerView.setAdapter(mAdapter);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }).start();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
