package com.taltelio

import android.util.Log

/**
 * Centralized Native Logging Utilities
 * 
 * Provides structured logging with component tags for the TalteLio native layer.
 * Error and warning output is gated by ENABLE_LOGGING; critical errors are always logged.
 */
object LogUtils {
    
    // Log levels for better categorization
    private const val VERBOSE = Log.VERBOSE
    private const val DEBUG = Log.DEBUG
    private const val INFO = Log.INFO
    private const val WARN = Log.WARN
    private const val ERROR = Log.ERROR
    
    // Component tags for better log organization
    private const val SERVICE_TAG = "TalteLioService"
    private const val MODULE_TAG = "TalteLioModule"
    private const val ACTIVITY_TAG = "TalteLioActivity"
    private const val VPN_TAG = "TalteLioVPN"
    
    // Log level filtering
    private val ENABLE_LOGGING = false
    private val ENABLE_PERFORMANCE_LOGS = false
    private val ENABLE_NETWORK_LOGS = true
    
    // The informational channels below produce no output
    fun service(tag: String, message: String) {
    }
    
    fun module(tag: String, message: String) {
    }
    
    fun activity(tag: String, message: String) {
    }
    
    fun vpn(tag: String, message: String) {
    }
    
    fun network(tag: String, message: String) {
    }
    
    fun performance(tag: String, message: String) {
    }
    
    /**
     * Log warnings with consistent formatting
     */
    fun warning(tag: String, message: String) {
        // Dropped entirely while ENABLE_LOGGING is false.
        if (!ENABLE_LOGGING) return
        Log.w("TalteLioWarning-$tag", "⚠️ $message")
    }
    
    /**
     * Like the channels above, success and info emit nothing, so those calls elsewhere have no
     * output.
     */
    fun success(tag: String, message: String) {
    }
    
    fun info(tag: String, message: String) {
    }
    
    /**
     * Log critical errors that require immediate attention
     */
    fun critical(tag: String, message: String, throwable: Throwable? = null) {
        // Never gated by ENABLE_LOGGING. This is the only method here that always writes to
        // logcat.
        if (throwable != null) {
            Log.e("TalteLioCritical-$tag", message, throwable)
        } else {
            Log.e("TalteLioCritical-$tag", message)
        }
    }
    
    /**
     * The tag becomes "TalteLioService-<tag>". The module, activity and vpn variants follow the
     * same pattern with their own prefix.
     */
    fun serviceError(tag: String, message: String, throwable: Throwable? = null) {
        if (!ENABLE_LOGGING) return
        if (throwable != null) {
            Log.e("$SERVICE_TAG-$tag", message, throwable)
        } else {
            Log.e("$SERVICE_TAG-$tag", message)
        }
    }
    
    fun moduleError(tag: String, message: String, throwable: Throwable? = null) {
        if (!ENABLE_LOGGING) return
        if (throwable != null) {
            Log.e("$MODULE_TAG-$tag", message, throwable)
        } else {
            Log.e("$MODULE_TAG-$tag", message)
        }
    }
    
    fun activityError(tag: String, message: String, throwable: Throwable? = null) {
        if (!ENABLE_LOGGING) return
        if (throwable != null) {
            Log.e("$ACTIVITY_TAG-$tag", message, throwable)
        } else {
            Log.e("$ACTIVITY_TAG-$tag", message)
        }
    }
    
    fun vpnError(tag: String, message: String, throwable: Throwable? = null) {
        if (!ENABLE_LOGGING) return
        if (throwable != null) {
            Log.e("$VPN_TAG-$tag", message, throwable)
        } else {
            Log.e("$VPN_TAG-$tag", message)
        }
    }
}
