/*
 * The list comes from AppListAdapter; each tap reads the tapped package's lock state and writes
 * the opposite through LockerPreferences, then redraws the list.
 */
package com.mg.pc.applicationlocker;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * The launcher apps that AppCatalog loaded, each locked or allowed; a tap flips its lock.
 */
public class ApplicationListActivity extends ListActivity {

    private AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AppListAdapter(this);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        String packageName = adapter.getItem(position).packageName;
        LockerPreferences prefs = LockerPreferences.getInstance(getApplicationContext());
        // A toggle resets the app's time slots to "0" and passes true, where server syncs pass
        // false.
        prefs.lockAppWithTimeLine(packageName, !prefs.isEntityLocked(packageName), "0", true);
        adapter.notifyDataSetChanged();
    }
}
