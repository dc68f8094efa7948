/*
 * Keeps a fused-location client and caches the most recent device location. Building an instance
 * stores the context, creates the shared Google API client once, sets a balanced-power request and
 * starts connecting. When the connection succeeds, onConnected subscribes this object to updates,
 * and onLocationChanged refreshes the cache. getLastLocation asks the fused provider directly when
 * Play services are available and otherwise falls back to the cached value. The client and context
 * are static and shared by every instance, while the request and the cache belong to each
 * instance.
 */
package com.mg.ui.activities;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import app.util.CrashLogger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Handler for location services acquisition.
 */

public  class LocationProvider implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {

    public LocationProvider(Context context) {
        appContext = context;
        // appContext must be assigned first because buildApiClient reads it; a later instance
        // reuses the existing static client built with the first context.
        buildApiClient();

        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            // Updates normally arrive every 10000 ms, and never faster than every 5000 ms (1000 *
            // 5) even when other requests deliver them sooner.
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(1000 * 5);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }

        // connect() does not wait; onConnected or onConnectionFailed reports the outcome later.
        apiClient.connect();
    }

    private static LocationProvider instance = null;
    private static Context appContext;
    private static GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Location lastLocation;

    /**
     * The instance is created on the first call only, so the context passed to later calls is
     * ignored.
     */
    public static LocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocationProvider(context);
        }
        return instance;
    }

    /**
     * Any status other than ConnectionResult.SUCCESS, including one that needs a Play services
     * update, counts as unavailable.
     */
    private boolean isPlayServicesAvailable() {

        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The null check keeps a single client across instances, with callbacks registered on
     * whichever instance built it.
     */
    protected void buildApiClient() {
        if (apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(appContext);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            apiClient = builder.build();
        }
    }


    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        CrashLogger.logMessage("mGoogleApiClient::onConnectionSuspended ::", "onConnectionSuspended()::" + cause);
        Log.d(LocationProvider.class.getSimpleName(), "onConnectionSuspended()::" + cause);
    }

    @Override
    public void onLocationChanged(Location location) {
    // Null updates are ignored, so the cache keeps the last valid fix.
    if (location != null) lastLocation=location;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failure is only logged here; a later getLastLocation call tries connect() again.
        Log.d(LocationProvider.class.getSimpleName(), "onConnectionFailed()::" + result.getErrorCode() + "::" + result.toString());
        CrashLogger.logMessage(LocationProvider.class.getSimpleName(), "onConnectionFailed()::" + result.getErrorCode() + "::" + result.toString());

    }


    /**
     * Get the last known location. In some situations this can be null.
     *
     * @return last known location.
     */


    public Location getLastLocation() {
        // When services are unavailable or the read fails, the cached location is returned
        // unchanged.
        try {
            if (isPlayServicesAvailable()) {

                if (apiClient.isConnected()) {
                    // Unlike onLocationChanged, a null result here replaces the cached value.
                    lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                }else{
                    // connect() returns before the connection completes, so the read below may run
                    // on a client that is not yet connected and throw into the catch.
                    apiClient.connect();
                    lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                }
            }
        } catch (Exception e) {
            Log.e(LocationProvider.class.getSimpleName(), "Exception in getLastLocation()::", e);
            return lastLocation;
        }
        return lastLocation;
    }


    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Updates are requested only when services report SUCCESS; otherwise no updates arrive
            // and the cache changes only through getLastLocation.
            if (isPlayServicesAvailable()) {
                // request location updates from the fused location provider
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

            } else {
                CrashLogger.logMessage("Play services not running", "Play services not running");
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, which leaves the client connected but
            // receiving no updates.
            Log.e("in onConnected()", "in onConnected()", e);

        }
    }

    /**
     * This disconnects the static client that every instance shares, and updates stop with it; it
     * does nothing when the client is not connected.
     */
    public void disconnect(){
        if(apiClient !=null && apiClient.isConnected()) apiClient.disconnect();
    }

}
