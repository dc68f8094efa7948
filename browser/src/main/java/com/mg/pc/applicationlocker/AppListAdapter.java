/*
 * Adapts the shared AppCatalog list to list rows, reading the catalog singleton on every call
 * instead of keeping its own copy. Each row shows the entry's label and icon plus a locked or
 * allowed text taken from LockerPreferences at bind time.
 */
package com.mg.pc.applicationlocker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

public class AppListAdapter extends BaseAdapter {

    private Context context;

    public AppListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The lock text comes from LockerPreferences rather than the entry's locked field, so a row
     * shows the stored preference at the moment it is bound.
     */
    private void bindView(int position, View view) {
        AppInfo info = AppCatalog.getInstance().getApps().get(position);
        TextView titleTxt = (TextView) view.findViewById(ViewIds.name);
        ImageView iconImg = (ImageView) view.findViewById(ViewIds.icon);
        TextView pkgTxt = (TextView) view.findViewById(ViewIds.text_lock);
        titleTxt.setText(info.label);
        iconImg.setImageDrawable(info.icon);
        boolean countAsBlocked =
                LockerPreferences.getInstance(context).isEntityLocked(info.packageName);
        if (countAsBlocked) {
            pkgTxt.setText(context.getResources().getString(
                    StringResources.App_locked));
        } else {
            pkgTxt.setText(context.getResources().getString(
                    StringResources.App_allowed));
        }
    }

    @Override
    public int getCount() {
        // The count follows the shared list, so a reload of the catalog changes it.
        return AppCatalog.getInstance().getApps().size();
    }

    @Override
    public AppInfo getItem(int arg0) {
        return AppCatalog.getInstance().getApps().get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // A recycled row is reused and rebound, which avoids a new inflate for each visible row;
        // new rows are inflated without a parent.
        if (convertView == null) {
            row = LayoutInflater.from(context).inflate(
                    LayoutIds.list_item_app, null);
        } else {
            row = convertView;
        }
        bindView(position, row);
        return row;
    }
}
