/*
 * Hosts the React Native UI and bridges VPN permission results to JavaScript. requestVpnPermission
 * shows the system consent screen when needed. onActivityResult turns the answer into a map with a
 * boolean "granted" entry. After 500 ms it emits that map as "onVpnPermissionResult" through the
 * ReactContext held by MainApplication. The activity also discards framework fragment and view
 * state on creation, saving and restoring. During onCreate it calls setStateLossAllowed(true) on
 * mh1 by reflection.
 */
package com.taltelio

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import unnamed.mh1

class MainActivity : ReactActivity() {

    override fun createReactActivityDelegate(): ReactActivityDelegate {
        // fabricEnabled decides whether the delegate runs with the new architecture.
        return DefaultReactActivityDelegate(this, getMainComponentName(), DefaultNewArchitectureEntryPoint.fabricEnabled)
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    fun getMainComponentName(): String {
        return "TalteLio"
    }
    

    /**
     * Reaches the current ReactContext through MainApplication, its reactNativeHost and
     * reactInstanceManager. If any link is null, the event is dropped with a critical log and is
     * not retried.
     */
    private fun sendEvent(
        eventName: String,
        params: WritableMap?
    ) {
        // Attempt to get the ReactContext from the Application
        val reactContext: ReactContext? =
            (application as? MainApplication)?.reactNativeHost?.reactInstanceManager?.currentReactContext

        if (reactContext != null) {
            // If ReactContext is available, directly emit the event
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, params)
        } else {
            LogUtils.critical("MainActivity", "Cannot send event: ReactContext, ReactInstanceManager, or ReactNativeHost is null/not ready.")
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        /**
         * This code links the startActivityForResult call in requestVpnPermission to the matching
         * branch in onActivityResult.
         */
        private const val VPN_PERMISSION_REQUEST_CODE = 1001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Clear saved fragment and view state
        if (savedInstanceState != null) {
            // Remove fragment tags from saved state
            savedInstanceState.remove("android:support:fragments")
            // These framework keys are stripped from the incoming bundle. onSaveInstanceState and
            // onRestoreInstanceState below also skip their super calls, so no view or fragment
            // state is carried across recreation.
            savedInstanceState.remove("android:fragments")
            savedInstanceState.remove("android:viewHierarchyState")
            savedInstanceState.remove("android:viewState")
            savedInstanceState.remove("android:lastAutofillId")
            savedInstanceState.remove("android:autofillHints")
        }
        
        // Handle react-native-screens configuration
        try {
            // Looks up setStateLossAllowed(Boolean) on mh1. invoke(null, true) needs the method to
            // be static. Any reflection failure lands in the catch. LogUtils.success has an empty
            // body and warning returns early while ENABLE_LOGGING is false, so neither outcome
            // produces output.
            val setStateLossAllowedMethod = mh1::class.java.getDeclaredMethod(
                "setStateLossAllowed", 
                Boolean::class.java
            )
            setStateLossAllowedMethod.isAccessible = true
            setStateLossAllowedMethod.invoke(null, true)
            LogUtils.success("MainActivity", "react-native-screens configured successfully")
        } catch (e: Exception) {
            LogUtils.warning("MainActivity", "Could not configure react-native-screens (this is normal): ${e.message}")
        }
    }

    // Intentionally saves no instance state
    override fun onSaveInstanceState(outState: android.os.Bundle) {
    }
    
    // Intentionally restores no instance state
    override fun onRestoreInstanceState(savedInstanceState: android.os.Bundle) {
    }



    /**
     * Asks the system for VPN permission if it has not been granted yet
     */
    fun requestVpnPermission() {
        // prepare returns null when permission is already granted. Then no screen opens,
        // onActivityResult is not called, and JavaScript receives no onVpnPermissionResult event.
        val intent = VpnService.prepare(this)
        if (intent != null) {
            startActivityForResult(intent, VPN_PERMISSION_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        // Other request codes are handled only by the super call.
        when (requestCode) {
            VPN_PERMISSION_REQUEST_CODE -> {
                val resultParams = Arguments.createMap()
                // Only RESULT_OK counts as granted. Cancelling or backing out gives false.
                if (resultCode == RESULT_OK) {
                    resultParams.putBoolean("granted", true)
                    LogUtils.success("MainActivity", "VPN permission granted by user.")
                } else {
                    resultParams.putBoolean("granted", false)
                    LogUtils.warning("MainActivity", "VPN permission denied by user.")
                }
                // Send the result to JavaScript after a short delay
                val handler = Handler(Looper.getMainLooper())
                // Posts to the main looper with a 500 ms delay. The lambda captures resultParams.
                // If the ReactContext is still unavailable by then, sendEvent drops the event.
                handler.postDelayed({
                    sendEvent(
                        "onVpnPermissionResult",
                        resultParams
                    )
                }, 500)
            }
        }
    }
}
