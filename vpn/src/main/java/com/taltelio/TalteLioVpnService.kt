/*
 * Runs a VPN service that sends all device traffic through a TUN interface to a local SOCKS5 proxy
 * run by LibXray, with TProxyService carrying packets between the two, and records usage sessions.
 * Callers control it by sending intents to onStartCommand. START_VPN runs setupVpnInterface,
 * startLibXray, waitForLibXrayReady, startTun2Socks and SessionManager.startSession in that order
 * on a worker thread, and stopVPN releases these and stops the service. The inner UserClassifier,
 * SessionManager, StatsCollector and ServerSync all use one SharedPreferences file and are built
 * in onCreate in dependency order. Byte counts come from LibXray.queryStats, are stored locally,
 * and session records are posted to an HTTP API whose base URL is set with SET_API_BASE_URL, while
 * query actions reply through the ResultReceiver passed in the "receiver" extra.
 */
package com.taltelio

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.ResultReceiver
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import hev.htproxy.TProxyService
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread
import libXray.LibXray
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * VPN Service Implementation for TalteLio
 * Handles VPN connectivity, tun2socks proxy, and LibXray integration
 */
class TalteLioVpnService : VpnService() {
    
    /**
     * CHANNEL_ID must match between createNotificationChannel and every NotificationCompat.Builder
     * below, because on API 26 and later a notification posted to a channel that was never created
     * is not shown.
     */
    companion object {
        private const val TAG = "TalteLioVpnService"
        // Notification Channel
        private const val CHANNEL_ID = "TalteLioVPN"
        private const val CHANNEL_NAME = "TalteLio VPN Service"
        private const val CHANNEL_DESCRIPTION = "VPN service for TalteLio"
        // Notification ID
        private const val NOTIFICATION_ID = 1001
    }
    
    // VPN related components
    private var vpnInterface: ParcelFileDescriptor? = null
    /**
     * Raw fd number of vpnInterface, passed to TProxyService. -1 means there is no interface, and
     * startVPN and startTun2Socks reject any value of 0 or less.
     */
    private var vpnFileDescriptor: Int = -1
    /**
     * Assigned by startTun2Socks and set back to null by stopVPN and onDestroy. stopVPN calls
     * TProxyStopService through it.
     */
    private var tproxy: TProxyService? = null
    /**
     * Parsed START_VPN config. startLibXray serialises it to a file, so if it is null startLibXray
     * throws "Empty config".
     */
    private var currentConfig: JSONObject? = null
    /**
     * Set to true only after every start step succeeds. The four timer threads loop while it is
     * true, and stopVPN clears it first so they exit once their current sleep ends.
     */
    private var isRunning = false
    /**
     * Assigned in onCreate. If onCreate fails before this point, any later use throws
     * UninitializedPropertyAccessException, which the outer catch in onStartCommand logs.
     */
    private lateinit var sharedPreferences: SharedPreferences
    
    // Core components - managed directly by VPN service
    private lateinit var userClassifier: UserClassifier
    /**
     * SessionManager receives its UserType once, at construction in onCreate. A user classified
     * before an account id is stored keeps that class until the service is created again.
     */
    private lateinit var sessionManager: SessionManager
    private lateinit var statsCollector: StatsCollector
    private lateinit var serverSync: ServerSync
    
    // Android version compatibility flags
    private val isAndroid15Plus = Build.VERSION.SDK_INT >= 34 // Android 14+ (API 34+) for Android 15 support
    /**
     * NotificationChannel exists from API 26, so createNotificationChannel does nothing below it.
     */
    private val isAndroidOreoPlus = Build.VERSION.SDK_INT >= 26
    /**
     * PendingIntent.FLAG_IMMUTABLE exists from API 23, so createNotification adds it only from
     * that level.
     */
    private val isAndroidMarshmallowPlus = Build.VERSION.SDK_INT >= 23

    /**
     * The instance is kept so that onDestroy can unregister the same object that onCreate
     * registered.
     */
    private var forceDisconnectReceiver: ForceDisconnectReceiver? = null

    /**
     * Runs LibXray.ping calls so that handlePingServer can stop waiting after 3 seconds. Up to 10
     * pings run at once and further ones wait in the queue. It is shut down in onDestroy.
     */
    private val pingExecutor = Executors.newFixedThreadPool(10) // 10 threads برای همزمانی

    
    // Geo files path for LibXray
    private lateinit var geoFilesDir: String
    
    /**
     * Initialize components - managed directly by VPN service
     */
    override fun onCreate() {
        super.onCreate()
        
        // All steps share one try, so an exception stops every later step. For example, if the
        // ServerSync constructor throws, sessionManager, statsCollector and geoFilesDir stay
        // uninitialised and the receiver is never registered, and later intents that use them fail
        // inside the catch in onStartCommand.
        try {
            // Create notification channel first
            createNotificationChannel()
            
            // Initialize SharedPreferences first
            val talteLioAppGroup = "filter_net_app_group"
            // Every inner component receives this same preferences file, and they read and write
            // shared keys such as current_account_id, session_history and api_base_url.
            sharedPreferences = applicationContext.getSharedPreferences(
                talteLioAppGroup, 
                Context.MODE_PRIVATE
            )
            
            // Initialize components in correct order
            userClassifier = UserClassifier(applicationContext, sharedPreferences)
            
            // Initialize server sync first (needed by session manager)
            serverSync = ServerSync(applicationContext, sharedPreferences)
            
            // Initialize session manager with all required components
            sessionManager = SessionManager(
                applicationContext,
                sharedPreferences,
                userClassifier.classifyUser(),
                serverSync
            )
            
            // Initialize stats collector (depends on session manager)
            statsCollector = StatsCollector(sessionManager, sharedPreferences, applicationContext)
            
            // Initialize geo files directory in cache directory (always writable)
            geoFilesDir = "${applicationContext.cacheDir.absolutePath}${File.separator}xray_geo_data${File.separator}"
            // mkdirs returns false when the directory already exists, and that result is ignored
            // here. loadGeoFiles makes the same check again.
            File(geoFilesDir).mkdirs()
            // Copies geoip.dat and geosite.dat from assets only when they are missing. They live
            // in the cache directory, so if the system clears the cache they are copied again by
            // the next onCreate or ping.
            loadGeoFiles()
            
            // Initialize LibXray (placeholder for actual initialization)
            initializeLibXray()
            
            // Register force disconnect receiver
            forceDisconnectReceiver = ForceDisconnectReceiver()
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from the receiver. The
            // package-scoped broadcast from ServerSync.handleAccountExpiration still reaches it.
            ContextCompat.registerReceiver(
                this,
                forceDisconnectReceiver!!,
                IntentFilter("com.taltelio.ACTION_FORCE_DISCONNECT"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            
            // Android 15+ compatibility: Set service as important for background execution
            handleAndroid15Compatibility()
            
            // Test backward compatibility
            testBackwardCompatibility()
            
        } catch (e: Exception) {
            Log.e(TAG, "Error in onCreate: ${e.message}", e)
        }
    }
    
    /**
     * Handle Android 15+ specific requirements
     */
    private fun handleAndroid15Compatibility() {
        // Looks up, by reflection, a public method named setImportant on this class that takes a
        // primitive boolean. If no such method exists, getMethod throws NoSuchMethodException,
        // which is logged as a warning, and creation continues.
        if (isAndroid15Plus) {
            try {
                // Set service importance for background execution
                val setImportantMethod = TalteLioVpnService::class.java.getMethod("setImportant", Boolean::class.javaPrimitiveType)
                setImportantMethod.invoke(this, true)
                
            } catch (e: Exception) {
                Log.w(TAG, "Could not set service importance: ${e.message}")
            }
        }
    }
    
    /**
     * Load geo files for LibXray following Xray documentation
     */
    private fun loadGeoFiles() {
        // Only missing files are copied, and an existing file is left as it is.
        try {
            // Step 1: Prepare writable directory in app's private storage
            val targetDir = File(geoFilesDir)
            if (!targetDir.exists()) {
                targetDir.mkdirs()
            }

            // Step 2: Define destination paths  
            val geoipDatDst = File(targetDir, "geoip.dat")
            val geositeDatDst = File(targetDir, "geosite.dat")

            // Step 3: Copy files from assets if they don't exist
            if (!geoipDatDst.exists()) {
                copyAsset("geoip.dat", geoipDatDst)
            }

            if (!geositeDatDst.exists()) {
                copyAsset("geosite.dat", geositeDatDst)
            }
            
            // Step 4: Validate files exist
            if (!geoipDatDst.exists() || !geositeDatDst.exists()) {
                // Missing files are only logged here, and startup continues without them.
                Log.e(TAG, "Geo files not ready: geoip.dat=${geoipDatDst.exists()}, geosite.dat=${geositeDatDst.exists()}")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Error loading geo files: ${e.message}", e)
        }
    }

    /**
     * Helper to copy asset file to target location
     */
    private fun copyAsset(assetName: String, outFile: File) {
        // Failures are logged and swallowed, so callers notice a missing asset only through the
        // exists checks in loadGeoFiles.
        try {
            assets.open(assetName).use { input ->
                FileOutputStream(outFile).use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Could not copy $assetName from assets: ${e.message}")
        }
    }

    /**
     * Sends {"datDir": path} to LibXray.readGeoFiles as Base64 of the UTF-8 JSON, which is the
     * same encoding used for every LibXray request in this service. It ignores the return value
     * and then only checks that both files exist. startLibXray calls it right after runXray.
     */
    private fun loadGeoFilesAfterStart(geoDir: File) {
        try {
            // Call LibXray.readGeoFiles to properly load geo files
            val datDir = geoDir.absolutePath
            val jsonRequest = JSONObject().apply {
                put("datDir", datDir)
            }
            
            val jsonString = jsonRequest.toString()
            val base64Input = android.util.Base64.encodeToString(jsonString.toByteArray(Charsets.UTF_8), android.util.Base64.DEFAULT)
            LibXray.readGeoFiles(base64Input)
            
            // Verify geo files are ready
            val geoipExists = File(datDir, "geoip.dat").exists()
            val geositeExists = File(datDir, "geosite.dat").exists()
            
            // These checks use the same two file names that loadGeoFiles copies, so a failed copy
            // shows up again here.
            if (!geoipExists || !geositeExists) {
                Log.e(TAG, "❌ Geo files not accessible after loading")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Could not load geo files after LibXray start: ${e.message}")
        }
    }
    
    /**
     * Create notification channel for Android 8.0+ (API 26+)
     */
    private fun createNotificationChannel() {
        // IMPORTANCE_LOW shows the ongoing notification without sound. Creating a channel that
        // already exists only updates its name and description, so this can run on every onCreate.
        if (isAndroidOreoPlus) {
            try {
                val importance = NotificationManager.IMPORTANCE_LOW
                val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance).apply {
                    description = CHANNEL_DESCRIPTION
                }
                
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                notificationManager?.createNotificationChannel(channel)
            } catch (e: Exception) {
                Log.e(TAG, "Error creating notification channel: ${e.message}", e)
            }
        }
    }
    
    /**
     * Test backward compatibility for different Android versions
     */
    private fun testBackwardCompatibility() {
        // Android version compatibility check
        val androidVersion = Build.VERSION.RELEASE
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        
        // Builds one notification without posting it, so a problem appears in the log when the
        // service is created. createNotification has its own fallback, so this catch only sees
        // exceptions thrown by that fallback.
        try {
            // Test notification creation
            createNotification()
        } catch (e: Exception) {
            Log.e(TAG, "❌ Notification creation failed: ${e.message}")
        }
    }
    
    /**
     * Handle Service Intents
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // After a sticky restart the system delivers a null intent, which falls to the else
            // branch below and is only logged.
            if (intent != null && intent.action != null) {
                val action = intent.action
                
                when (action) {
                    "START_VPN" -> {
                        // accountId defaults to 0 when the extra is absent, and SessionManager
                        // treats 0 as having no account. startVPN runs on a new thread because it
                        // blocks while polling for the local proxy port.
                        val config = intent.getStringExtra("config")
                        val accountId = intent.getLongExtra("accountId", 0L)
                        val operator = intent.getStringExtra("operator") ?: "Unknown"
                        if (config != null) {
                            thread {
                                try {
                                    startVPN(config, accountId, operator)
                                } catch (e: Exception) {
                                    Log.e(TAG, "Error starting VPN: ${e.message}", e)
                                }
                            }
                        } else {
                            Log.e(TAG, "No config provided")
                        }
                    }
                    "SET_DNS_SETTINGS" -> {
                        // DNS values are saved only when both extras are present. They take effect
                        // at the next setupVpnInterface and do not change a tunnel that is already
                        // running.
                        val primaryDNS = intent.getStringExtra("primaryDNS")
                        val secondaryDNS = intent.getStringExtra("secondaryDNS")
                        if (primaryDNS != null && secondaryDNS != null) {
                            sharedPreferences.edit().putString("dns_primary", primaryDNS).apply()
                            sharedPreferences.edit().putString("dns_secondary", secondaryDNS).apply()
                        } else {
                            Log.e(TAG, "SET_DNS_SETTINGS: Primary or secondary DNS not provided")
                        }
                    }
                    "STOP_VPN" -> {
                        // stopVPN sleeps for several hundred milliseconds while stopping LibXray,
                        // so it runs off the main thread.
                        thread {
                            try {
                                stopVPN("user_disconnect")
                            } catch (e: Exception) {
                                Log.e(TAG, "Error stopping VPN: ${e.message}", e)
                            }
                        }
                    }
                    "GET_SESSION_INFO" -> {
                        // getSessionInfo returns null between sessions. For the IRANIAN user types
                        // it also returns null for about one second after START_VPN, because their
                        // session is created by a delayed post to the main thread.
                        val sessionInfo = sessionManager.getSessionInfo()
                        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
                        receiver?.let { resultReceiver ->
                            val resultData = Bundle()
                            if (sessionInfo != null) {
                                // Convert Map to JSONObject for proper serialization
                                val jsonObject = JSONObject(sessionInfo)
                                resultData.putString("sessionInfo", jsonObject.toString())
                                resultReceiver.send(Activity.RESULT_OK, resultData)
                            } else {
                                resultReceiver.send(Activity.RESULT_CANCELED, resultData)
                            }
                        }

                    }
                    "GET_DEVICE_INFO" -> {
                        // getDeviceId and getDeviceName store their first result, so later calls
                        // return the stored values even if the system values change.
                        val deviceId = userClassifier.getDeviceId()
                        val deviceName = userClassifier.getDeviceName()
                        
                        val jsonObject = JSONObject().apply {
                            put("deviceId", deviceId)
                            put("deviceName", deviceName)
                            put("systemName", "Android")
                            put("systemVersion", Build.VERSION.RELEASE)
                            put("model", Build.MODEL)
                        }
                        
                        // When the receiver extra is missing, no reply is sent and nothing is
                        // logged, unlike the GET_DEVICE_NAME and GET_DEVICE_ID branches.
                        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
                        receiver?.let { resultReceiver ->
                            val resultData = Bundle()
                            resultData.putString("deviceInfo", jsonObject.toString())
                            resultReceiver.send(Activity.RESULT_OK, resultData)
                        }

                    }
                    "GET_DEVICE_NAME" -> {
                        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
                        receiver?.let { resultReceiver ->
                            val deviceName = userClassifier.getDeviceName()
                            
                            val resultData = Bundle()
                            resultData.putString("deviceName", deviceName)
                            resultReceiver.send(Activity.RESULT_OK, resultData)
                        } ?: run {
                            Log.e(TAG, "GET_DEVICE_NAME: No receiver provided")
                        }
                    }
                    "GET_DEVICE_ID" -> {
                        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
                        receiver?.let { resultReceiver ->
                            val deviceId = userClassifier.getDeviceId()
                            
                            val resultData = Bundle()
                            resultData.putString("deviceId", deviceId)
                            resultReceiver.send(Activity.RESULT_OK, resultData)
                        } ?: run {
                            Log.e(TAG, "GET_DEVICE_ID: No receiver provided")
                        }
                    }

                    "GET_TRAFFIC_STATS" -> {
                        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
                        receiver?.let { resultReceiver ->

                            val sessionInfo = sessionManager.getSessionInfo()
                            
                            val resultData = Bundle()
                            if (sessionInfo != null) {
                                // The as? casts fall back to defaults, so a key holding another
                                // type reads as 0 or an empty string instead of throwing. The
                                // reply is RESULT_OK whether or not a session exists.
                                val sessionStatus = sessionInfo["status"] as? String ?: "disconnected"
                                
                                val uploadBytes = sessionInfo["uploadBytes"] as? Long ?: 0L
                                val downloadBytes = sessionInfo["downloadBytes"] as? Long ?: 0L
                                // Example: uploadBytes 1500 and downloadBytes 8500 give totalBytes
                                // 10000.
                                val totalBytes = uploadBytes + downloadBytes
                                
                                resultData.putLong("uploadBytes", uploadBytes)
                                resultData.putLong("downloadBytes", downloadBytes)
                                resultData.putLong("totalBytes", totalBytes)
                                resultData.putString("sessionStatus", sessionStatus)
                                resultData.putString("sessionId", sessionInfo["sessionId"] as? String ?: "")
                                // Stored seconds are sent as doubles, so a duration of 3600
                                // becomes 3600.0. A missing or null duration, as during an active
                                // session, becomes 0.0.
                                resultData.putDouble("duration", (sessionInfo["duration"] as? Long)?.toDouble() ?: 0.0)
                                resultData.putDouble("startTime", (sessionInfo["startTime"] as? Long)?.toDouble() ?: 0.0)
                                
                                resultReceiver.send(Activity.RESULT_OK, resultData)

                            } else {
                                // No session - send disconnected status with zero values
                                resultData.putLong("uploadBytes", 0L)
                                resultData.putLong("downloadBytes", 0L)
                                resultData.putLong("totalBytes", 0L)
                                resultData.putString("sessionStatus", "disconnected")
                                resultData.putString("sessionId", "")
                                resultData.putDouble("duration", 0.0)
                                resultData.putDouble("startTime", 0.0)
                                
                                resultReceiver.send(Activity.RESULT_OK, resultData)
                            }
                        } ?: run {
                            Log.e(TAG, "GET_TRAFFIC_STATS: No receiver provided")
                        }
                    }
                    "GET_APP_VERSION" -> {
                        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
                        receiver?.let { resultReceiver ->
                            try {
                                // versionCode is the older int field. A null versionName is
                                // reported as 1.0.0. Example: versionName 2.3 and code 45 give the
                                // fullVersion "2.3 (45)".
                                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                                val versionName = packageInfo.versionName ?: "1.0.0"
                                val versionCode = packageInfo.versionCode.toString()
                                val fullVersion = "$versionName ($versionCode)"
                                
                                val resultData = Bundle()
                                resultData.putString("version", versionName)
                                resultData.putString("buildNumber", versionCode)
                                resultData.putString("fullVersion", fullVersion)
                                resultReceiver.send(Activity.RESULT_OK, resultData)

                            } catch (e: Exception) {
                                Log.e(TAG, "GET_APP_VERSION: Error getting app version: ${e.message}")
                                val resultData = Bundle()
                                resultReceiver.send(Activity.RESULT_CANCELED, resultData)
                            }
                        } ?: run {
                            Log.e(TAG, "GET_APP_VERSION: No receiver provided")
                        }
                    }
                    "GET_COMPREHENSIVE_SESSION_DATA" -> {
                        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
                        receiver?.let { resultReceiver ->
                            try {
                                // Combines the in-memory current session, the stored history,
                                // vpn_status, current_account_id and the device identity into one
                                // JSON object. The currentSession key is left out, rather than set
                                // to null, when there is no session.
                                val sessionData = JSONObject()
                                
                                // Get current session
                                val currentSession = sessionManager.getSessionInfo()
                                if (currentSession != null) {
                                    val jsonObject = JSONObject(currentSession)
                                    sessionData.put("currentSession", jsonObject)
                                }
                                
                                // Get session history
                                val sessionHistory = getSessionsHistory()
                                val sessionHistoryArray = JSONArray()
                                sessionHistory.forEach { session ->
                                    sessionHistoryArray.put(JSONObject(session.toMap()))
                                }
                                // History is read from SharedPreferences. It holds sessions
                                // written there by addToSessionsHistory when
                                // SessionManager.endSession runs.
                                sessionData.put("sessionHistory", sessionHistoryArray)
                                
                                // Get VPN status
                                val vpnStatus = sharedPreferences.getString("vpn_status", "unknown")
                                sessionData.put("vpnStatus", vpnStatus)
                                
                                // Get current account ID
                                val currentAccountId = sharedPreferences.getLong("current_account_id", 0L)
                                // startIranianSession writes current_account_id and removes it
                                // when the id is not positive, so 0 here means no account is
                                // stored.
                                sessionData.put("currentAccountId", currentAccountId)
                                
                                // Get device info
                                val deviceId = userClassifier.getDeviceId()
                                val deviceName = userClassifier.getDeviceName()
                                sessionData.put("deviceId", deviceId)
                                sessionData.put("deviceName", deviceName)
                                
                                val resultData = Bundle()
                                resultData.putString("comprehensiveSessionData", sessionData.toString())
                                resultReceiver.send(Activity.RESULT_OK, resultData)

                            } catch (e: Exception) {
                                Log.e(TAG, "Error getting comprehensive session data: ${e.message}", e)
                                val resultData = Bundle()
                                resultReceiver.send(Activity.RESULT_CANCELED, resultData)
                            }
                        } ?: run {
                            Log.e(TAG, "GET_COMPREHENSIVE_SESSION_DATA: No receiver provided")
                        }
                    }
                    "GET_SESSION_HISTORY" -> {
                        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
                        receiver?.let { resultReceiver ->
                            try {
                                val sessionHistory = getSessionsHistory()
                                val jsonArray = JSONArray()
                                
                                sessionHistory.forEach { session ->
                                    jsonArray.put(JSONObject(session.toMap()))
                                }
                                
                                val resultData = Bundle()
                                resultData.putString("sessionHistory", jsonArray.toString())
                                resultReceiver.send(Activity.RESULT_OK, resultData)

                            } catch (e: Exception) {
                                Log.e(TAG, "Error getting session history: ${e.message}", e)
                                val resultData = Bundle()
                                resultReceiver.send(Activity.RESULT_CANCELED, resultData)
                            }
                        } ?: run {
                            Log.e(TAG, "GET_SESSION_HISTORY: No receiver provided")
                        }
                    }
                    "CLEAR_SESSION_DATA" -> clearAllSessionData()
                    "CLEAR_VPN_CONFIG" -> clearVPNConfiguration()
                    "RESET_TRAFFIC_STATS" -> {
                        // Traffic stats are read from LibXray queryStats.
                        // No need to reset anything specific to VPN service here.
                    }
                    "SET_API_BASE_URL" -> {
                        // ServerSync reads this key on every request, so a new base URL applies
                        // from the next sync without a restart. An empty value makes each request
                        // report failure without sending anything.
                        val apiBaseUrl = intent.getStringExtra("url")
                        if (apiBaseUrl != null) {
                            sharedPreferences.edit().putString("api_base_url", apiBaseUrl).apply()
                        } else {
                            Log.e(TAG, "SET_API_BASE_URL: No URL provided")
                        }
                    }
                    "PING_SERVER" -> {
                        // Both extras are required. If only the receiver is present, it gets
                        // RESULT_CANCELED with an empty bundle. handlePingServer blocks for up to
                        // about 3 seconds plus setup time, so it runs on its own thread.
                        val config = intent.getStringExtra("config")
                        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
                        if (config != null && receiver != null) {
                            thread {
                                try {
                                    handlePingServer(config, receiver)
                                } catch (e: Exception) {
                                    Log.e(TAG, "Error in ping server: ${e.message}", e)
                                    val resultData = Bundle().apply {
                                        putInt("ping", -1)
                                        putString("status", "failed")
                                        putString("error", e.message ?: "Unknown error")
                                    }
                                    // handlePingServer handles Exception inside its own try and
                                    // rethrows only Throwables that are not Exceptions, which this
                                    // catch does not match. This branch therefore runs only for
                                    // exceptions raised outside that inner try.
                                    receiver.send(Activity.RESULT_CANCELED, resultData)
                                }
                            }
                        } else {
                            Log.e(TAG, "Ping server: No config or receiver provided")
                            receiver?.send(Activity.RESULT_CANCELED, Bundle())
                        }
                    }
                    "FORCE_STOP_VPN" -> {
                        // forceStop stops the tunnel, clears the stored config, and then sleeps
                        // for one second, so it runs off the main thread.
                        thread {
                            forceStop()
                        }
                    }
                    else -> {
                        Log.w(TAG, "Unknown action: $action")
                    }
                }
            } else {
                Log.w(TAG, "Unknown action: ${intent?.action}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in onStartCommand: ${e.message}", e)
        }
        
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // service receives a null intent and does not bring the tunnel back by itself.
        return START_STICKY
    }
    
    /**
     * Handle service destruction
     */
    override fun onDestroy() {
        // Each cleanup step has its own try so that one failure does not skip the others, and
        // super.onDestroy runs in finally in every case.
        try {
            // stopVPN runs here only while the tunnel is up. A failed start has already called
            // stopVPN in the catch of startVPN.
            if (isRunning) {
                stopVPN("service_destroyed")
            }
            
            try {
                hideVPNNotification()
            } catch (e: Exception) {
                Log.w(TAG, "Error removing notification: ${e.message}")
            }
            
            try {
                forceDisconnectReceiver?.let {
                    unregisterReceiver(it)
                }
            } catch (e: Exception) {
                Log.w(TAG, "Error unregistering receiver: ${e.message}")
            }
            
            try {
                // shutdownNow interrupts ping tasks that are running and drops queued ones.
                pingExecutor.shutdownNow()
            } catch (e: Exception) {
                Log.w(TAG, "Error shutting down ping executor: ${e.message}")
            }
            
            try {
                // These fields are reset even when stopVPN has already cleared them, so a destroy
                // without a running tunnel also leaves them at their idle values.
                currentConfig = null
                vpnInterface = null
                vpnFileDescriptor = -1
                tproxy = null
                isRunning = false
                System.gc()
            } catch (e: Exception) {
                Log.w(TAG, "Error during final cleanup: ${e.message}")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Error in onDestroy: ${e.message}", e)
        } finally {
            super.onDestroy()
        }
    }
    
    /**
     * Returns null for every intent, so callers work with the service only through start intents
     * and ResultReceiver replies.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
    
    /**
     * Start VPN with given configuration
     */
    private fun startVPN(config: String, accountId: Long, network: String) {
        
        // If a tunnel is already up, this call only tears it down and returns. stopVPN also stops
        // the service, so the new config is not started and another START_VPN is needed.
        if (isRunning) {
            Log.w(TAG, "VPN already running, forcing complete cleanup first")
            stopVPN("force_cleanup_before_restart")
            return
        }
        
        try {
            
            // Clears leftover state so that the checks below see only what this attempt creates.
            currentConfig = null
            vpnInterface = null
            vpnFileDescriptor = -1
            tproxy = null
            
            currentConfig = JSONObject(config)
            // The config is stored before any start step, so it stays saved even if startup fails
            // below.
            sharedPreferences.edit().putString(AppGroup.CONFIG_KEY, config).apply()
            
            setupVpnInterface()
            
            // setupVpnInterface already throws under these conditions. This repeats the check
            // before LibXray starts using the fd.
            if (vpnInterface == null || vpnFileDescriptor <= 0) {
                throw IllegalStateException("Failed to setup VPN interface")
            }
            
            startLibXray()
            
            if (!waitForLibXrayReady()) {
                throw IllegalStateException("LibXray failed to start")
            }
            
            startTun2Socks()
            
            // The session starts only after the data path is up, so a failed start leaves no
            // session. For the IRANIAN user types the session is created one second later on the
            // main thread.
            sessionManager.startSession(accountId, network)
            
            // Set before showVPNNotification because that method and the timer threads do nothing
            // while this flag is false.
            isRunning = true
            
            showVPNNotification()
            
            updateNotificationForAndroid15()
            
            // Starts four threads that end by themselves once isRunning becomes false.
            startBackgroundOperations()
            
        } catch (e: Exception) {
            Log.e(TAG, "Error starting VPN: ${e.message}", e)
            
            try {
                // If vpnInterface was never established, stopVPN returns at its first check and
                // nothing is undone. Otherwise it stops tproxy and LibXray, closes the interface
                // and calls stopSelf, so a failed start ends the service.
                stopVPN("error_during_startup")
            } catch (cleanupException: Exception) {
                Log.e(TAG, "Error during cleanup after startup failure: ${cleanupException.message}")
            }
            
            // The exception is rethrown to the START_VPN thread, which only logs it.
            throw e
        }
    }
    
    /**
     * Setup VPN interface
     */
    private fun setupVpnInterface() {
        try {
            
            val builder = Builder()
                .setSession("TalteLio")
                .setMtu(1450)
                .addAddress("192.168.20.2", 32)
            
            val primaryDNS = sharedPreferences.getString("dns_primary", null)
            val secondaryDNS = sharedPreferences.getString("dns_secondary", null)
            
            if (!primaryDNS.isNullOrEmpty()) {
                builder.addDnsServer(primaryDNS)
            }
            
            if (!secondaryDNS.isNullOrEmpty()) {
                builder.addDnsServer(secondaryDNS)
            }
            
            // The fallback resolvers are added only when neither stored DNS value is set. A single
            // stored value prevents both fallbacks.
            if (primaryDNS.isNullOrEmpty() && secondaryDNS.isNullOrEmpty()) {
                builder.addDnsServer("8.8.8.8")
                builder.addDnsServer("1.1.1.1")
            }
            
            // Default routes for IPv4 and IPv6 send all device traffic into the tunnel.
            builder.addRoute("0.0.0.0", 0)
            builder.addRoute("::", 0)
            
            try {
                // Excluding this app keeps its own sockets, including LibXray's outbound
                // connections, out of the tunnel, so its traffic does not loop back into it.
                builder.addDisallowedApplication(packageName)
            } catch (e: Exception) {
                Log.w(TAG, "Could not exclude app: ${e.message}")
            }
            
            // establish returns null when the app has not been granted VPN permission through
            // VpnService.prepare, which leads to the IllegalStateException below.
            vpnInterface = builder.establish()
            
            if (vpnInterface != null) {
                // The reflection below reads the private descriptor field of
                // java.io.FileDescriptor only when fd is not positive.
                vpnFileDescriptor = vpnInterface!!.fd
                
                if (vpnFileDescriptor <= 0) {
                    try {
                        val field = vpnInterface!!.fileDescriptor.javaClass.getDeclaredField("descriptor")
                        field.isAccessible = true
                        vpnFileDescriptor = field.getInt(vpnInterface!!.fileDescriptor)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error getting fd: ${e.message}")
                        throw IllegalStateException("Failed to get file descriptor")
                    }
                }
                
            } else {
                Log.e(TAG, "Failed to establish VPN interface")
                throw IllegalStateException("VPN interface is null")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Error in setupVpnInterface: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Show VPN connection notification
     */
    private fun showVPNNotification() {
        // Does nothing unless isRunning is true, so it must be called after that flag is set.
        // startForeground makes the service a foreground service shown under NOTIFICATION_ID.
        if (isRunning) {
            try {
                val notification = createNotification()
                startForeground(NOTIFICATION_ID, notification)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to show VPN notification: ${e.message}", e)
            }
        }
    }

    /**
     * Hide VPN connection notification
     */
    private fun hideVPNNotification() {
        // stopForeground(true) leaves the foreground state and removes the notification.
        try {
            stopForeground(true)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to hide VPN notification: ${e.message}", e)
        }
    }
    
    /**
     * Create notification for foreground service
     */
    private fun createNotification(): Notification {
        return try {
            // NEW_TASK together with CLEAR_TASK replaces any existing MainActivity task when the
            // notification is tapped.
            val intent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            
            // Request code 0 with FLAG_UPDATE_CURRENT means every rebuild reuses and updates the
            // same PendingIntent.
            val pendingIntent = PendingIntent.getActivity(
                this, 0, intent, 
                if (isAndroidMarshmallowPlus) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT 
                else PendingIntent.FLAG_UPDATE_CURRENT
            )
            
            // Get current stats from LibXray directly
            val currentStats = getCurrentStatsForNotification()
            
            // Use NotificationCompat.Builder for better compatibility
            val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("TalteLio VPN")
                .setContentText("VPN is running - $currentStats")
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setSilent(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
            
            // Android 14+ : show the foreground service notification immediately
            if (isAndroid15Plus) {
                // FOREGROUND_SERVICE_IMMEDIATE asks the system to show the notification without
                // the delay it may otherwise apply to foreground service notifications.
                try {
                    builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                } catch (e: Exception) {
                    Log.w(TAG, "Could not set foreground service behavior: ${e.message}")
                }
            }
            
            builder.build()
        } catch (e: Exception) {
            // The fallback has no stats, no tap intent and no ongoing flag. It is returned so that
            // callers always receive a Notification.
            Log.e(TAG, "Error creating notification: ${e.message}", e)
            // Fallback notification for critical errors
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("TalteLio VPN")
                .setContentText("VPN Service")
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build()
        }
    }
    
    /**
     * Get current stats from LibXray for notification display
     */
    private fun getCurrentStatsForNotification(): String {
        // Tries LibXray first. Only an empty string, which the LibXray reader returns on an
        // exception, falls through to the session counts. Example: 2,500,000 bytes up and 10,240
        // bytes down show as "↑2441KB ↓10KB" because of integer division by 1024.
        return try {
            val libXrayStats = getLibXrayStatsForNotification()
            if (libXrayStats.isNotEmpty()) {
                libXrayStats
            } else {
                // Fallback to session manager
                val sessionInfo = sessionManager.getSessionInfo()
                if (sessionInfo != null) {
                    val uploadBytes = sessionInfo["uploadBytes"] as? Long ?: 0L
                    val downloadBytes = sessionInfo["downloadBytes"] as? Long ?: 0L
                    if (uploadBytes > 0 || downloadBytes > 0) {
                        "↑${uploadBytes / 1024}KB ↓${downloadBytes / 1024}KB"
                    } else {
                        "Starting..."
                    }
                } else {
                    "Starting..."
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error getting notification stats: ${e.message}")
            "Running"
        }
    }
    
    /**
     * Get LibXray stats for notification display
     */
    private fun getLibXrayStatsForNotification(): String {
        return try {
            // Get API port from stored config if available
            var apiPort = 10809 // default fallback
            
            val configString = sharedPreferences.getString("xray_config", null)
            if (configString != null) {
                try {
                    val xrayConfig = JSONObject(configString)
                    val metrics = xrayConfig.optJSONObject("metrics")
                    val listen = metrics?.optString("listen")
                    if (listen != null && listen.contains(":")) {
                        val parts = listen.split(":")
                        if (parts.size == 2) {
                            apiPort = parts[1].toInt()
                        }
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Error parsing config for API port: ${e.message}")
                }
            }
            
            // queryStats receives the Base64 of this URL and returns Base64 text that decodes to a
            // JSON envelope. Its data field holds the stats JSON as a string.
            val apiUrl = "http://127.0.0.1:$apiPort/debug/vars"
            val base64Input = android.util.Base64.encodeToString(apiUrl.toByteArray(Charsets.UTF_8), android.util.Base64.DEFAULT)
            val response = LibXray.queryStats(base64Input)
            
            val decodedResponseBytes = android.util.Base64.decode(response, android.util.Base64.DEFAULT)
            val decodedResponse = String(decodedResponseBytes, Charsets.UTF_8)
            
            val responseJson = JSONObject(decodedResponse)
            val success = responseJson.optBoolean("success", false)
            
            if (success) {
                val dataString = responseJson.optString("data")
                if (dataString.isNotEmpty()) {
                    val statsJson = JSONObject(dataString)
                    val stats = statsJson.optJSONObject("stats")
                    val inbound = stats?.optJSONObject("inbound")
                    // Only the counters of the inbound tagged socks-in are read. handlePingServer
                    // looks for the same tag.
                    val socksIn = inbound?.optJSONObject("socks-in")
                    
                    val uploadBytes = socksIn?.optLong("uplink", 0L) ?: 0L
                    val downloadBytes = socksIn?.optLong("downlink", 0L) ?: 0L
                    
                    // Zero traffic and any unsuccessful reply both give "Starting...", which is
                    // not empty and so stops the session fallback from running.
                    if (uploadBytes > 0 || downloadBytes > 0) {
                        "↑${uploadBytes / 1024}KB ↓${downloadBytes / 1024}KB"
                    } else {
                        "Starting..."
                    }
                } else {
                    "Starting..."
                }
            } else {
                "Starting..."
            }
        } catch (e: Exception) {
            // The empty string tells getCurrentStatsForNotification to fall back to the session
            // counts.
            Log.w(TAG, "Error getting LibXray stats for notification: ${e.message}")
            ""
        }
    }
    
    /**
     * Update notification for Android 15+ compatibility
     */
    private fun updateNotificationForAndroid15() {
        // On API 34 and later, posts the notification once more right after startForeground.
        if (isAndroid15Plus && isRunning) {
            updateVPNNotification()
        }
    }
    
    /**
     * Update VPN notification
     */
    private fun updateVPNNotification() {
        // notify with the same NOTIFICATION_ID replaces the foreground notification in place. The
        // 3-second timer calls this to refresh the byte counts.
        if (isRunning) {
            try {
                val notification = createNotification()
                val notificationManager = getSystemService(NotificationManager::class.java)
                notificationManager?.notify(NOTIFICATION_ID, notification)
            } catch (e: Exception) {
                Log.w(TAG, "❌ Failed to update VPN notification: ${e.message}")
            }
        }
    }
    
    /**
     * Start LibXray instance
     */
    private fun startLibXray() {
        // An empty string here means currentConfig was null, and the else branch turns that into
        // an IllegalStateException.
        val configString = currentConfig?.toString() ?: ""
        
        if (configString.length > 0) {
            try {
                // The config is parsed and written back out, so the file holds compact JSON
                // whatever formatting the input had.
                val configJson = JSONObject(configString)
                val tempDir = File(filesDir.absolutePath + File.separator + "temp")
                if (!tempDir.exists()) {
                    tempDir.mkdirs()
                }
                val tempConfigPath = tempDir.absolutePath + File.separator + "xray_config.json"
                val tempFile = File(tempConfigPath)
                // The file is written before the structure check, so an invalid config still ends
                // up at filesDir/temp/xray_config.json.
                tempFile.writeText(configJson.toString())
                
                // Checks only that inbounds and outbounds exist, not what they contain.
                if (!configJson.has("inbounds") || !configJson.has("outbounds")) {
                    Log.w(TAG, "Config missing required fields")
                    throw IllegalStateException("Invalid config structure")
                }
                
                // runXray receives file paths, not the config text: datDir points to the geo files
                // and configPath to the file written above.
                val runRequest = JSONObject().apply {
                    put("datDir", geoFilesDir)
                    put("configPath", tempConfigPath)
                }
                
                File(geoFilesDir)
                    .listFiles() // گرفتن فایل‌ها و پوشه‌ها
                    ?.joinToString(", ") { it.name }
                
                val jsonString = runRequest.toString()
                
                val base64Input = android.util.Base64.encodeToString(jsonString.toByteArray(Charsets.UTF_8), android.util.Base64.DEFAULT)
                // The return value of runXray is ignored. Readiness is judged afterwards by
                // waitForLibXrayReady connecting to port 10808.
                LibXray.runXray(base64Input)
                loadGeoFilesAfterStart(File(geoFilesDir))
                
                try {
                    val runMethod = LibXray::class.java.getMethod("xrayVersion")
                    val version = runMethod.invoke(null)
                    version.toString()
                } catch (e: Exception) {
                    Log.w(TAG, "Could not get LibXray version: ${e.message}")
                }
                
            } catch (e: Exception) {
                Log.e(TAG, "LibXray config failed: ${e.message}", e)
                throw e
            }
        } else {
            Log.e(TAG, "No config available")
            throw IllegalStateException("Empty config")
        }
    }
    
    /**
     * Start tun2socks proxy
     */
    private fun startTun2Socks() {
        try {
            // Needs the fd from setupVpnInterface, because TProxyService reads and writes tunnel
            // packets through it.
            if (vpnFileDescriptor <= 0) {
                Log.e(TAG, "Invalid file descriptor: $vpnFileDescriptor")
                throw IllegalStateException("Invalid file descriptor")
            }
            
            // socks5 port 10808 must match the port that LibXray listens on and that
            // waitForLibXrayReady probes, and the tunnel mtu must match setMtu(1450).
            val config = """
            tunnel:
              mtu: 1450
            socks5:
              port: 10808
              address: 127.0.0.1
              udp: 'udp'
            misc:
              task-stack-size: 32768
              connect-timeout: 2000
              read-write-timeout: 120000
              limit-nofile: 32768
            """.trimIndent()
            
            // Written to filesDir. The finally block of stopVPN deletes it.
            val tempFile = File(filesDir, "tun2socks_config.yaml")
            
            tempFile.writeText(config)
            
            
            tproxy = TProxyService()
            // tproxy is assigned before the start call, so stopVPN can still stop it if this call
            // throws.
            tproxy?.TProxyStartService(tempFile.absolutePath, vpnFileDescriptor)
            
        } catch (e: Exception) {
            Log.e(TAG, "Error starting tun2socks: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * VPN stop with resource cleanup; also releases what a failed start opened. Stops the service.
     */
    private fun stopVPN(reason: String = "user_disconnect") {
        // Returns at once when nothing was started. In that case repeated stops, and stops after a
        // failure before establish, do nothing, and stopSelf is not called either.
        if (!isRunning && vpnInterface == null) return
        
        // Cleared first so the timer threads leave their loops and showVPNNotification no longer
        // posts.
        isRunning = false
        
        try {
            // The session is ended first, so its final state is recorded with this reason before
            // the data path is taken down.
            sessionManager.endSession(reason)
            
            statsCollector.stopCollecting()
            
            try {
                tproxy?.TProxyStopService()
            } catch (e: Exception) {
                Log.w(TAG, "Error stopping TProxy: ${e.message}")
            }
            
            // stopXray is called three times with pauses of 200, 200 and 300 ms, and each failure
            // is ignored, so this thread blocks for at least 700 ms before stopSelf.
            try {
                try {
                    LibXray.stopXray()
                    Thread.sleep(200)
                } catch (e: Exception) {
                    // Ignored; the stop is repeated below
                }
                try {
                    LibXray.stopXray()
                    Thread.sleep(200)
                } catch (e: Exception) {
                    // Ignored; the stop is repeated below
                }
                try {
                    LibXray.stopXray()
                    Thread.sleep(300)
                } catch (e: Exception) {
                    // Ignored
                }
                try {
                    // stopSelf asks the system to stop the service. When onDestroy then runs,
                    // isRunning is already false, so it does not call stopVPN again.
                    stopSelf()
                } catch (e: Exception) {
                    Log.w(TAG, "Error force restarting service: ${e.message}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Error force stopping LibXray: ${e.message}")
            }
            
            try {
                // An exception in the first resetDns skips the pause and the second call.
                LibXray.resetDns()
                Thread.sleep(100)
                LibXray.resetDns() // Call twice for safety
            } catch (e: Exception) {
                Log.w(TAG, "Error resetting DNS: ${e.message}")
            }
            
            try {
                // The interface is closed only after tproxy and LibXray have been stopped.
                vpnInterface?.close()
            } catch (e: Exception) {
                Log.w(TAG, "Error closing VPN interface: ${e.message}")
            }
            
            hideVPNNotification()
            
            System.gc()
            
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping VPN: ${e.message}", e)
        } finally {
            // The finally block resets state even when a step above threw, so the next startVPN
            // begins from idle fields.
            tproxy = null
            vpnInterface = null
            vpnFileDescriptor = -1
            currentConfig = null
            
            try {
                val tempFile = File(filesDir, "tun2socks_config.yaml")
                if (tempFile.exists()) {
                    tempFile.delete()
                }
            } catch (e: Exception) {
                Log.w(TAG, "Error deleting config file: ${e.message}")
            }
            
        }
    }
    
    /**
     * Clear all session data
     */
    private fun clearAllSessionData() {
        // Removes the stored session keys in one apply. The in-memory session in SessionManager is
        // kept and is written back to current_session at its next update or end. api_base_url,
        // device_id and the DNS keys are untouched.
        sharedPreferences.edit().run {
            remove("current_session")
            remove("session_history")
            remove("vpn_stats")
            remove("vpn_status")
            remove("current_account_id")
            apply()
        }
    }
    
    /**
     * Clear VPN configuration
     */
    private fun clearVPNConfiguration() {
        // Only rewrites stored keys and does not stop a running tunnel. Removing xray_config also
        // sends the stats readers back to port 10809.
        sharedPreferences.edit().run {
            remove("xray_config")
            remove("current_session")
            remove("vpn_stats")
            remove("current_account_id")
            putString("vpn_status", SessionStatus.DISCONNECTED.value)
            putString("vpn_status_reason", "config_cleared")
            apply()
        }
        
    }
    
    /**
     * Start background operations with appropriate timers for each task
     */
    private fun startBackgroundOperations() {
        // Starts four independent loops with 3-second, 10-second, 5-minute and 2-minute intervals.
        // Each loop checks isRunning after its sleep, so it notices a stop at most one interval
        // later.
        startNotificationUpdateTimer()
        startBackgroundStatsTimer()
        startBackgroundSyncTimer()
        startSessionRecoveryTimer()
    }

    /**
     * Start periodic notification updates
     * Updates every 3 seconds
     */
    private fun startNotificationUpdateTimer() {
        // stopVPN sends no interrupt to these threads. They end when the sleep finishes and
        // isRunning is false.
        thread {
            // Set thread priority for background execution
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
            
            while (isRunning) {
                try {
                    Thread.sleep(3000) // 3 seconds
                    if (isRunning) {
                        updateVPNNotification()
                        // Release CPU resources after operation
                        Thread.sleep(50)
                    }
                } catch (e: InterruptedException) {
                    // An InterruptedException ends the loop, while other exceptions are logged and
                    // the loop continues.
                    break
                } catch (e: Exception) {
                    Log.e(TAG, "Error in notification update timer: ${e.message}")
                }
            }
        }
    }
    
    /**
     * Start background stats collection
     * Collects stats every 10 seconds and saves to SharedPreferences
     */
    private fun startBackgroundStatsTimer() {
        thread {
            // Set thread priority for background execution
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
            
            while (isRunning) {
                try {
                    // collectStats reads the LibXray counters and updates the session, which may
                    // also trigger a server update limited by the 300-second throttle in
                    // ServerSync.
                    Thread.sleep(10000) // 10 seconds
                    if (isRunning) {
                        statsCollector.collectStats()
                        // Release CPU resources after operation
                        Thread.sleep(50)
                    }
                } catch (e: InterruptedException) {
                    break
                } catch (e: Exception) {
                    Log.e(TAG, "Error in background stats timer: ${e.message}")
                }
            }
        }
    }

    /**
     * Start background server sync
     * Syncs with server every 5 minutes
     */
    private fun startBackgroundSyncTimer() {
        thread {
            // Set thread priority for background execution
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
            
            while (isRunning) {
                try {
                    // Sends the current session to the server and resends any unsynced ended
                    // sessions.
                    Thread.sleep(300000) // 300 seconds = 5 minutes
                    if (isRunning) {
                        performBackgroundServerSync()
                        // Release CPU resources after operation
                        Thread.sleep(50)
                    }
                } catch (e: InterruptedException) {
                    break
                } catch (e: Exception) {
                    Log.e(TAG, "Error in background sync timer: ${e.message}")
                }
            }
        }
    }

    /**
     * Start session recovery timer
     * Checks session status every 2 minutes
     */
    private fun startSessionRecoveryTimer() {
        thread {
            // Set thread priority for background execution
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
            
            while (isRunning) {
                try {
                    Thread.sleep(120000) // 120 seconds = 2 minutes
                    if (isRunning) {
                        performSessionRecovery()
                        // Release CPU resources after operation
                        Thread.sleep(50)
                    }
                } catch (e: InterruptedException) {
                    break
                } catch (e: Exception) {
                    Log.e(TAG, "Error in session recovery timer: ${e.message}")
                }
            }
        }
    }
    
    /**
     * Perform background server sync (called by timer)
     */
    private fun performBackgroundServerSync() {
        // accountId must be a positive Long in the session map. With account 0, as for
        // INTERNATIONAL users, only syncUnsyncedData runs.
        try {
            // Check if there's an active session and update with current stats
            val sessionInfo = sessionManager.getSessionInfo()
            if (sessionInfo != null) {
                val sessionId = sessionInfo["sessionId"] as? String
                val accountId = sessionInfo["accountId"] as? Long ?: 0L
                
                if (sessionId != null && accountId > 0) {
                    val syncService = serverSync
                    // When fromMap returns null, the whole method returns, so syncUnsyncedData
                    // below is skipped as well.
                    val session = SessionData.fromMap(sessionInfo) ?: return
                    // ServerSync throttles this call to at most one request per 300 seconds after
                    // its last successful sync.
                    syncService.updateSession(session)
                }
            }
            sessionManager.syncUnsyncedData()
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error in background server sync: ${e.message}", e)
        }
    }

    /**
     * Perform session recovery check (called by timer)
     */
    private fun performSessionRecovery() {
        // For a session whose status is "active", this collects stats and refreshes the
        // notification. Any other state is only logged.
        try {
            val sessionInfo = sessionManager.getSessionInfo()
            if (sessionInfo != null) {
                val sessionId = sessionInfo["sessionId"] as? String
                val status = sessionInfo["status"] as? String
                
                if (sessionId != null && status == "active") {
                    statsCollector.collectStats()
                    updateVPNNotification()
                } else {
                    Log.w(TAG, "⚠️ Session recovery: Session $sessionId status is $status")
                }
            } else {
                Log.w(TAG, "⚠️ Session recovery: No current session found")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error in session recovery: ${e.message}", e)
        }
    }
    
    /**
     * Initialize LibXray
     */
    private fun initializeLibXray() {
    }
    
    // Helper methods
    private fun getSessionsHistory(): List<SessionData> {
        // A stored array that cannot be parsed gives an empty list instead of an error. Entries
        // that fromMap rejects are dropped one by one.
        val jsonString = sharedPreferences.getString("session_history", null)
        return if (jsonString != null) {
            try {
                val jsonArray = JSONArray(jsonString)
                val list = mutableListOf<SessionData>()
                for (i in 0 until jsonArray.length()) {
                    val sessionDataMap = SessionData.fromMap(toMap(jsonArray.getJSONObject(i)))
                    if (sessionDataMap != null) {
                        list.add(sessionDataMap)
                    }
                }
                list
            } catch (e: Exception) {
                Log.e(TAG, "Error parsing session history from SharedPreferences: ${e.message}")
                emptyList()
            }
        } else {
            emptyList()
        }
    }

    /**
     * Overwrites current_session with the JSON of session.toMap(). apply updates the in-memory
     * preferences at once and writes to disk later.
     */
    private fun saveSessionToSharedPreferences(session: SessionData) {
        val editor = sharedPreferences.edit()
        editor.putString("current_session", JSONObject(session.toMap()).toString())
        editor.apply()
    }

    /**
     * Inserts or replaces the session in the session_history JSON array by sessionId: a matching
     * entry is replaced in place, and a new one is inserted at index 0. Example: history [B, A]
     * plus a new C gives [C, B, A]. A stored array that cannot be parsed is replaced by a list
     * holding only this session.
     */
    private fun addToSessionsHistory(session: SessionData) {
        val sessionsString = sharedPreferences.getString("session_history", null)
        val sessionsList: MutableList<Map<String, Any?>> = if (sessionsString != null) {
            try {
                val jsonArray = JSONArray(sessionsString)
                val listOfMaps = mutableListOf<Map<String, Any?>>()
                for (i in 0 until jsonArray.length()) {
                    listOfMaps.add(toMap(jsonArray.getJSONObject(i)))
                }
                listOfMaps
            } catch (e: Exception) {
                Log.e(TAG, "Error parsing session history from SharedPreferences: ${e.message}")
                mutableListOf()
            }
        } else {
            mutableListOf()
        }

        val existingIndex = sessionsList.indexOfFirst { it["sessionId"] == session.sessionId }
        val sessionMap = session.toMap()
        if (existingIndex >= 0) {
            sessionsList[existingIndex] = sessionMap
        } else {
            sessionsList.add(0, sessionMap)
        }

        // Persist the entire list
        val editor = sharedPreferences.edit()
        editor.putString("session_history", JSONArray(sessionsList).toString())
        editor.apply()
    }

    /**
     * Converts a JSONObject into nested Kotlin maps and lists. Explicit JSON nulls stay as the
     * JSONObject.NULL sentinel and are not turned into Kotlin null.
     */
    fun toMap(obj: JSONObject): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            var value = obj.opt(key)
            // Handle nested JSONObject/JSONArray for deeper structures
            if (value is JSONObject) {
                value = toMap(value)
            } else if (value is JSONArray) {
                value = toList(value)
            }
            map[key] = value
        }
        return map
    }

    /**
     * Array version of toMap, converting nested objects and arrays element by element while
     * keeping their order.
     */
    fun toList(array: JSONArray): List<Any?> {
        val list = mutableListOf<Any?>()
        for (i in 0 until array.length()) {
            var value = array.opt(i)
            if (value is JSONObject) {
                value = toMap(value)
            } else if (value is JSONArray) {
                value = toList(value)
            }
            list.add(value)
        }
        return list
    }

    /**
     * BroadcastReceiver for force disconnect
     */
    inner class ForceDisconnectReceiver : BroadcastReceiver() {
        /**
         * onReceive runs on the main thread and stopVPN sleeps, so stopVPN is started on a new
         * thread with the reason account_expired. Broadcasts with other actions are ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.taltelio.ACTION_FORCE_DISCONNECT") {
                thread {
                    stopVPN("account_expired")
                }
            }
        }
    }

    /**
     * Force stop with configuration cleanup
     */
    private fun forceStop() {
        // Stops the tunnel, clears the stored config, then sets the status to disconnected with
        // the reason force_stopped, replacing the config_cleared reason written by
        // clearVPNConfiguration. It then calls stopXray and resetDns again with a one-second
        // pause, outside the guard in stopVPN, so they run even when no tunnel was up.
        try {
            stopVPN("force_stopped")
            clearVPNConfiguration()
            sharedPreferences.edit().putString("vpn_status", SessionStatus.DISCONNECTED.value).apply()
            sharedPreferences.edit().putString("vpn_status_reason", "force_stopped").apply()
            
            LibXray.stopXray()
            Thread.sleep(1000)
            LibXray.resetDns()
            
        } catch (e: Exception) {
            Log.e(TAG, "Error in FORCE_STOP_VPN: ${e.message}", e)
        }
    }
    
    /**
     * Wait for LibXray to become ready by connecting to the SOCKS5 proxy port (10808).
     * Retries once per second.
     */
    private fun waitForLibXrayReady(): Boolean {
        // Makes up to 60 attempts. Each is a TCP connect with a 2-second timeout, followed by a
        // 1-second pause when it fails. The wait can reach about 3 minutes when connects time out,
        // or about 60 seconds when they are refused at once.
        val maxAttempts = 60 // Maximum 60 seconds
        val proxyHost = "127.0.0.1"
        val proxyPort = 10808
        
        var attempts = 0
        while (attempts < maxAttempts) {
            try {
                // The socket is closed straight away by use. A successful connect only shows that
                // something is listening on the port.
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(proxyHost, proxyPort), 2000)
                    return true // LibXray is ready!
                }
            } catch (e: Exception) {
                attempts++
                Log.w(TAG, "LibXray not ready yet: ${e.message}")
                // An interrupt during this sleep is not caught here and propagates to startVPN.
                Thread.sleep(1000) // Wait 1 second before next attempt
            }
        }
        
        Log.e(TAG, "LibXray failed to start after $maxAttempts seconds")
        return false
    }

    /**
     * Measures the delay for one config. It writes the config to a temp file with the socks-in
     * inbound moved to a free port, asks LibXray.ping to test through that port within 3 seconds,
     * and always replies RESULT_OK with ping, status and error. On any failure ping stays -1 and
     * status is failed. A non-Exception Throwable is reported the same way and then rethrown after
     * the reply and the temp file cleanup.
     */
    private fun handlePingServer(config: String, receiver: ResultReceiver) {
        var status = "0"
        var ping = -1
        var error = ""
        var tempConfigPath: String? = null
        var fatalError: Throwable? = null

        // Makes sure the geo files exist, because the ping config is placed in geoFilesDir, which
        // is also passed as datDir, even when no START_VPN has run yet.
        loadGeoFiles()

        try {
            // 1. Create unique temp config file
            val tempFile = File(geoFilesDir, "ping_config_${System.currentTimeMillis()}.json")
            // The millisecond timestamp in the file name keeps pings from sharing a file unless
            // two start in the same millisecond.
            tempConfigPath = tempFile.absolutePath
            tempFile.writeText(config)

            // 2. Dynamically get a free port from LibXray
            var socksPort: Int
            // getFreePorts takes the count as a Long and returns Base64 JSON with data.ports. Any
            // reply without a port falls back to 10808, the port the tunnel also uses.
            val freePortsBase64 = LibXray.getFreePorts(1L)
            val freePortsJsonStr = String(android.util.Base64.decode(freePortsBase64, android.util.Base64.DEFAULT))
            val freePortsJson = JSONObject(freePortsJsonStr)

            if (freePortsJson.getBoolean("success")) {
                val dataJson = freePortsJson.getJSONObject("data")
                val portsArray = dataJson.getJSONArray("ports")
                if (portsArray.length() > 0) {
                    socksPort = portsArray.getInt(0)
                } else {
                    Log.w(TAG, "LibXray GetFreePorts returned no ports, using fallback")
                    socksPort = 10808
                }
            } else {
                // getString throws when success is false and no error field is present, which ends
                // in the catch below with that message.
                val errorMsg = freePortsJson.getString("error")
                Log.e(TAG, "LibXray GetFreePorts failed: $errorMsg, using fallback")
                socksPort = 10808
            }

            // 3. Parse the base config and update the SOCKS inbound port
            val configJson = JSONObject(config)
            val inboundsArray = configJson.optJSONArray("inbounds")
            if (inboundsArray != null) {
                for (i in 0 until inboundsArray.length()) {
                    val inbound = inboundsArray.optJSONObject(i)
                    // Only inbounds tagged socks-in are moved, and the proxy URL below points at
                    // that same port.
                    if (inbound != null && inbound.optString("tag") == "socks-in") {
                        inbound.put("port", socksPort)
                    }
                }
            }

            // 4. Save the new single-node config to the temp file
            tempFile.writeText(configJson.toString())

            // 5. Prepare the LibXray ping payload for a single config
            val libXrayPayload = JSONObject().apply {
                put("datDir", geoFilesDir)
                put("configPath", tempConfigPath)
                put("timeout", 3000)
                put("url", "https://www.google.com/generate_204") // Default test URL
                put("proxy", "socks5://127.0.0.1:$socksPort")
            }

            // 6. Call LibXray with the request (using executor for timeout)
            val payloadBase64 = android.util.Base64.encodeToString(
                libXrayPayload.toString().toByteArray(),
                android.util.Base64.DEFAULT
            )

            // Call LibXray with timeout
            val future = pingExecutor.submit<String> {
                // Running the call on the executor lets future.get below stop waiting after 3
                // seconds. The LibXray call itself keeps running in the pool after a timeout.
                val result = LibXray.ping(payloadBase64)
                result
            }

            // منتظر بمون تا result بیاد یا timeout بشه
            val pingResultBase64 = future.get(3000, TimeUnit.MILLISECONDS)
            
            // 7. Process the result
            val decodedResponse = String(android.util.Base64.decode(pingResultBase64, android.util.Base64.DEFAULT))
            val pingJson = JSONObject(decodedResponse)
            // data is read as an int delay, and status becomes "1" only on this path.
            if (pingJson.getBoolean("success")) {
                ping = pingJson.getInt("data")
                status = "1"
            } else {
                status = "0"
                error = pingJson.getString("error")
            }

        } catch (e: TimeoutException) {
            // TimeoutException is caught before Exception so that a slow ping gets its own
            // message.
            Log.e(TAG, "Ping timed out after 3 seconds for config: $tempConfigPath")
            error = "Ping timed out"
        } catch (e: Exception) {
            Log.e(TAG, "Error during ping: ${e.message} for config: $tempConfigPath")
            error = e.message ?: "Unknown error"
        } catch (e: Throwable) {
            // Report the failure, then rethrow after cleanup
            status = "0"
            ping = -1
            error = ""
            fatalError = e
        } finally {
            // 8. Clean up the temporary config file
            try {
                // The temp file is deleted on every path, including after a timeout.
                if (tempConfigPath != null) {
                    val tempFile = File(tempConfigPath)
                    if (tempFile.exists()) {
                        tempFile.delete()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error cleaning up temp config file: ${e.message}")
            }
        }

        // 9. Send back the final result
        val resultData = Bundle().apply {
            putInt("ping", ping)
            putString("status", if (status == "1") "success" else "failed")
            putString("error", error)
        }
        // RESULT_OK is sent even when the ping failed, so callers must check status.
        receiver.send(Activity.RESULT_OK, resultData)

        fatalError?.let { throw it }
    }

    /**
     * User classification
     */
    inner class UserClassifier(private val context: Context, private val sharedPreferences: SharedPreferences) {
        
        /**
         * Any positive stored current_account_id takes priority. Otherwise the default time zone
         * id decides: "Asia/Tehran" gives IRANIAN_CONSUMER and "Europe/Berlin" gives
         * INTERNATIONAL. IRANIAN_VENDOR is never returned here.
         */
        fun classifyUser(): UserType {
            val accountId = sharedPreferences.getLong("current_account_id", 0)
            
            // If user has Iranian account ID, treat as consumer (اولویت اول)
            // Otherwise, classify by timezone
            return if (accountId > 0) {
                UserType.IRANIAN_CONSUMER
            } else {
                val tzName = TimeZone.getDefault().id
                if (tzName.contains("Tehran", ignoreCase = true) || tzName.contains("Asia/Tehran", ignoreCase = true)) {
                    UserType.IRANIAN_CONSUMER
                } else {
                    UserType.INTERNATIONAL
                }
            }
        }
        
        /**
         * Cached under device_id after the first call. A null ANDROID_ID is stored as "unknown"
         * and kept from then on, because only a missing or empty stored value is derived again.
         */
        fun getDeviceId(): String {
            val savedDeviceId = sharedPreferences.getString("device_id", null)
            if (!savedDeviceId.isNullOrEmpty()) return savedDeviceId
            
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val deviceId = androidId ?: "unknown"
            sharedPreferences.edit().putString("device_id", deviceId).apply()
            return deviceId
        }
        
        /**
         * Stores Build.MODEL on first use, and later calls return that stored value.
         */
        fun getDeviceName(): String {
            val savedDeviceName = sharedPreferences.getString("device_name", null)
            if (!savedDeviceName.isNullOrEmpty()) return savedDeviceName
            
            val deviceName = Build.MODEL ?: "unknown"
            sharedPreferences.edit().putString("device_name", deviceName).apply()
            return deviceName
        }
    }
    
    /**
     * Session Manager
     */
    inner class SessionManager(
        private val context: Context,
        private val sharedPreferences: SharedPreferences,
        private val userType: UserType,
        private val serverSync: ServerSync
    ) {
        /**
         * Held only in memory. startSession or startIranianSession sets it, endSession clears it,
         * and the service's worker threads read it.
         */
        private var currentSession: SessionData? = null
        /**
         * Seconds since the epoch, used by endSession to compute the duration.
         */
        private var sessionStartTime: Long? = null

        /**
         * Start monitoring VPN connection
         */
        fun startSession(accountId: Long, operator: String) {
            // All session times are whole seconds.
            val timestamp = System.currentTimeMillis() / 1000
            sessionStartTime = timestamp
            
            // INTERNATIONAL users get a session straight away with account 0 and operator Unknown,
            // and no server start request is sent. The other types are created one second later on
            // the main looper.
            when (userType) {
                UserType.INTERNATIONAL -> {
                    val sessionId = generateSessionId()
                    // New UserClassifier instances read the same stored keys, so they return the
                    // same ids as the service's own classifier.
                    val deviceId = UserClassifier(context, sharedPreferences).getDeviceId()
                    val deviceName = UserClassifier(context, sharedPreferences).getDeviceName()
                    
                    currentSession = SessionData(
                        sessionId,
                        timestamp,
                        deviceId,
                        deviceName,
                        0,
                        "Unknown",
                        0,
                        0,
                        SessionStatus.ACTIVE,
                        timestamp,
                        false
                    )
                    saveSessionToSharedPreferences(currentSession!!)
                }
                UserType.IRANIAN_CONSUMER, UserType.IRANIAN_VENDOR -> {
                    // accountId and operator are captured now. Until the post runs, getSessionInfo
                    // returns null.
                    Handler(Looper.getMainLooper()).postDelayed({
                        startIranianSession(accountId, operator)
                    }, 1000)
                }
            }
        }

        /**
         * Start session for Iranian users (consumer/vendor)
         */
        private fun startIranianSession(accountId: Long, operator: String) {
            // The account id is written and then removed if it is not positive, so afterwards the
            // key exists only for positive ids.
            sharedPreferences.edit().putLong("current_account_id", accountId).apply()
            if (accountId <= 0) {
                sharedPreferences.edit().remove("current_account_id").apply()
            }
            
            // Sync unsynced data in background
            syncUnsyncedData()
            
            // Unsynced ended sessions are resent on a separate thread started just above, while
            // this new session is created here.
            val timestamp = System.currentTimeMillis() / 1000
            val sessionId = generateSessionId()
            val deviceId = UserClassifier(context, sharedPreferences).getDeviceId()
            val deviceName = UserClassifier(context, sharedPreferences).getDeviceName()
            
            currentSession = SessionData(
                sessionId,
                timestamp,
                deviceId,
                deviceName,
                accountId,
                operator,
                0,
                0,
                SessionStatus.ACTIVE,
                timestamp,
                false
            )
            saveSessionToSharedPreferences(currentSession!!)
            // Only a positive account id sends the server start request.
            if (accountId > 0) {
                serverSync.startSession(currentSession!!)
            }
        }

        /**
         * Update session stats
         */
        fun updateSession(stats: UsageStats) {
            // Saves after every stats update, so current_session follows the latest counts.
            currentSession?.let { session ->
                session.updateStats(stats)
                saveSessionToSharedPreferences(session)
                
                // Sync to server only for iranian users
                if (shouldSyncToServer()) {
                    serverSync.updateSession(session)
                }
            }
        }

        /**
         * Determine if session should be synced to server
         */
        private fun shouldSyncToServer(): Boolean {
            // Reads current_account_id on every call, so removing that key with CLEAR_SESSION_DATA
            // stops updates for the running session.
            return when (userType) {
                UserType.INTERNATIONAL -> false
                UserType.IRANIAN_CONSUMER, UserType.IRANIAN_VENDOR -> {
                    sharedPreferences.getLong("current_account_id", 0) > 0
                }
            }
        }

        /**
         * Get session info
         */
        fun getSessionInfo(): Map<String, Any?>? {
            // Returns a new map of the current session, or null when there is none. Callers read
            // its values by key with casts.
            return currentSession?.toMap()
        }

        /**
         * End current session
         */
        fun endSession(disconnectReason: String = "user_disconnect") {
            // When currentSession is null this does nothing, so repeated calls record a session
            // only once.
            currentSession?.let { session ->
                session.status = SessionStatus.COMPLETED
                session.endTime = System.currentTimeMillis() / 1000
                session.disconnectReason = disconnectReason
                session.isSynced = false
                
                sessionStartTime?.let { startTime ->
                    val duration = (System.currentTimeMillis() / 1000) - startTime
                    // Durations over 86400 seconds (one day) are stored as 0. For example, a start
                    // 90000 seconds ago gives 0, while a start 3600 seconds ago gives 3600.
                    session.duration = if (duration > 86400) 0 else duration
                }
                
                saveSessionToSharedPreferences(session)
                // The ended session enters history with isSynced false. A successful server end
                // request marks it as synced through markSessionAsSynced.
                addToSessionsHistory(session)
                // The end request is sent for every user type, while start and update requests
                // depend on the account id and user type.
                serverSync.endSession(session)
                
                currentSession = null
                sessionStartTime = null
            }
        }

        /**
         * Background sync of unsynced session data (for previous sessions)
         */
        fun syncUnsyncedData() {
            // Each call starts a thread that resends every COMPLETED session not yet marked as
            // synced, so failed end requests are retried here.
            thread {
                try {
                    val sessionsHistory: List<SessionData> = getSessionsHistory()
                    val unsyncedSessions: List<SessionData> = sessionsHistory.filter { session: SessionData -> 
                        session.status == SessionStatus.COMPLETED && !session.isSynced 
                    }
                    
                    if (unsyncedSessions.isNotEmpty()) {
                        unsyncedSessions.forEach { session ->
                            serverSync.endSession(session)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error in background sync: ${e.message}", e)
                }
            }
        }

        /**
         * Mark specific session as synced in SharedPreferences
         */
        fun markSessionAsSynced(sessionId: String) {
            // Reads through getSessionsHistory, so the rewritten array contains only the entries
            // that SessionData.fromMap accepted.
            val sessionsHistory = getSessionsHistory().toMutableList()
            val sessionIndex = sessionsHistory.indexOfFirst { it.sessionId == sessionId }
            
            if (sessionIndex != -1) {
                val updatedSession = sessionsHistory[sessionIndex].copy(isSynced = true)
                sessionsHistory[sessionIndex] = updatedSession
                sharedPreferences.edit().putString("session_history", JSONArray(sessionsHistory.map { it.toMap() }).toString()).apply()
            } else {
                Log.w("TalteLioVpnService", "Session $sessionId not found in history to mark as synced.")
            }
        }

        /**
         * Joins the epoch seconds with the first 6 characters of a random UUID. Example: seconds
         * 1700000000 and UUID "a1b2c3d4-..." give "1700000000a1b2c3".
         */
        private fun generateSessionId(): String {
            val timestamp = System.currentTimeMillis() / 1000
            val randomPart = UUID.randomUUID().toString().substring(0, 6)
            return "$timestamp$randomPart"
        }
    }
    
    /**
     * Stats Collector
     */
    inner class StatsCollector(
        private val sessionManager: SessionManager,
        private val sharedPreferences: SharedPreferences,
        private val context: Context
    ) {
        /**
         * This flag is separate from the service's isRunning, and only startCollecting sets it.
         */
        private var isRunning = false
        private var statsTimer: Thread? = null

        fun startCollecting() {
            isRunning = true
            startTimer()
        }

        /**
         * Interrupts the timer thread, whose catch sets the interrupt flag again and leaves the
         * loop.
         */
        fun stopCollecting() {
            isRunning = false
            statsTimer?.interrupt()
            statsTimer = null
        }

        /**
         * Start timer to collect stats every 5 seconds
         */
        private fun startTimer() {
            // The thread is kept in statsTimer so that stopCollecting can interrupt it during its
            // 5-second sleep.
            statsTimer = thread {
                // Set thread priority for background execution
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
                
                while (isRunning) {
                    try {
                        Thread.sleep(5000) // 5 seconds
                        if (isRunning) {
                            collectStats()
                        }
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        break
                    } catch (e: Exception) {
                        Log.e(TAG, "Error in background stats timer: ${e.message}")
                    }
                }
            }
        }

        /**
         * Collect stats from Xray using the LibXray queryStats method
         */
        fun collectStats() {
            // Called by the service's 10-second timer and by session recovery. When stats are
            // unavailable it passes zero counts to updateSession like any other reading.
            val xrayStats = getStatsFromLibXray()
            sessionManager.updateSession(xrayStats)
        }
        
        /**
         * Get stats directly from LibXray using the queryStats method
         */
        private fun getStatsFromLibXray(): UsageStats {
            // Uses the same port lookup and reply parsing as getLibXrayStatsForNotification, but
            // any failure gives zero counts instead of a marker string.
            var uploadBytes = 0L
            var downloadBytes = 0L
            
            try {
                // Get API port from stored config if available
                var apiPort = 10809 // default fallback
                
                val configString = sharedPreferences.getString("xray_config", null)
                if (configString != null) {
                    try {
                        val xrayConfig = JSONObject(configString)
                        val metrics = xrayConfig.optJSONObject("metrics")
                        val listen = metrics?.optString("listen")
                        if (listen != null && listen.contains(":")) {
                            val parts = listen.split(":")
                            if (parts.size == 2) {
                                apiPort = parts[1].toInt()
                            }
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "Error parsing config for API port: ${e.message}")
                    }
                }
                
                val apiUrl = "http://127.0.0.1:$apiPort/debug/vars"
                val base64Input = android.util.Base64.encodeToString(apiUrl.toByteArray(Charsets.UTF_8), android.util.Base64.DEFAULT)
                val response = LibXray.queryStats(base64Input)
                
                val decodedResponseBytes = android.util.Base64.decode(response, android.util.Base64.DEFAULT)
                val decodedResponse = String(decodedResponseBytes, Charsets.UTF_8)
                
                val responseJson = JSONObject(decodedResponse)
                val success = responseJson.optBoolean("success", false)
                
                if (success) {
                    val dataString = responseJson.optString("data")
                    if (dataString.isNotEmpty()) {
                        val statsJson = JSONObject(dataString)
                        
                        // Parse inbound stats (socks-in traffic)
                        val stats = statsJson.optJSONObject("stats")
                        val inbound = stats?.optJSONObject("inbound")
                        val socksIn = inbound?.optJSONObject("socks-in")
                        
                        if (socksIn != null) {
                            downloadBytes = socksIn.optLong("downlink", 0L)
                            uploadBytes = socksIn.optLong("uplink", 0L)
                        }
                    }
                }
                
            } catch (e: Exception) {
                Log.e(TAG, "❌ Failed to get stats from LibXray: ${e.message}", e)
            }
            
            // The timestamp is in seconds, like the session times.
            return UsageStats(uploadBytes, downloadBytes, System.currentTimeMillis() / 1000)
        }
    }
    
    /**
     * Server Sync
     */
    inner class ServerSync(
        private val context: Context,
        private val sharedPreferences: SharedPreferences
    ) {
        /**
         * One OkHttpClient is reused for every request so they share its connection pool and
         * dispatcher.
         */
        private val client = OkHttpClient()
        /**
         * Seconds of the last successful start or update request. updateSession skips calls within
         * 300 seconds of it. OkHttp callback threads write it.
         */
        private var lastSyncTime: Long? = null
        
        fun startSession(session: SessionData) {
            // The payload is serialised, encrypted with encryptData, and sent in the feedback
            // field of a wrapper with a fixed rating of 5 and category session_management.
            val sessionData = JSONObject().apply {
                put("connectionId", session.sessionId)
                put("accountId", session.accountId)
                put("deviceId", session.deviceId)
                put("deviceName", session.deviceName)
                put("operator", session.operator)
                put("protocol", "Unknown")
                put("serverLocation", "Unknown")
                put("action", "session_start")
                put("timestamp", System.currentTimeMillis() / 1000)
            }

            val encryptedData = JSONObject().apply {
                put("feedback", encryptData(sessionData.toString()))
                put("rating", 5)
                put("category", "session_management")
            }

            sendObfuscatedAPIRequest("/sessions/start", "POST", encryptedData) { success ->
                if (success) {
                    lastSyncTime = System.currentTimeMillis() / 1000
                }
            }
        }
        
        fun updateSession(session: SessionData) {
            val currentTime = System.currentTimeMillis() / 1000
            // Example: a last success at 1000 seconds and a call at 1200 gives 200, which is below
            // 300, so the call returns. A call at 1300 proceeds. Before the first success
            // lastSyncTime is null and every call proceeds.
            lastSyncTime?.let { lastSync ->
                if (currentTime - lastSync < 300) {
                    return
                }
            }

            thread {
                try {
                    performBackgroundSync(session)
                } catch (e: Exception) {
                    Log.e(TAG, "Error in background session sync: ${e.message}", e)
                }
            }
        }
        
        fun endSession(session: SessionData) {
            // Unlike the start request, this one carries the final byte counts and duration, and a
            // null duration is sent as 0.
            val sessionData = JSONObject().apply {
                put("connectionId", session.sessionId)
                put("accountId", session.accountId)
                put("uploadBytes", session.uploadBytes)
                put("downloadBytes", session.downloadBytes)
                put("duration", session.duration ?: 0L)
                put("action", "session_end")
                put("timestamp", System.currentTimeMillis() / 1000)
            }

            val encryptedData = JSONObject().apply {
                put("feedback", encryptData(sessionData.toString()))
                put("rating", 5)
                put("category", "session_management")
            }

            sendObfuscatedAPIRequest("/sessions/end", "POST", encryptedData) { success ->
                if (success) {
                    // The history entry is marked synced only on success, so failed requests are
                    // retried by syncUnsyncedData.
                    sessionManager.markSessionAsSynced(session.sessionId)
                }
            }
        }

        private fun performBackgroundSync(session: SessionData) {
            val sessionData = JSONObject().apply {
                put("connectionId", session.sessionId)
                put("accountId", session.accountId)
                put("uploadBytes", session.uploadBytes)
                put("downloadBytes", session.downloadBytes)
                put("action", "session_update")
                put("timestamp", System.currentTimeMillis() / 1000)
            }

            val encryptedData = JSONObject().apply {
                put("feedback", encryptData(sessionData.toString()))
                put("rating", 5)
                put("category", "session_management")
            }

            // Updates use PUT, while start and end requests use POST.
            sendObfuscatedAPIRequest("/sessions/update", "PUT", encryptedData) { success ->
                if (success) {
                    lastSyncTime = System.currentTimeMillis() / 1000
                }
            }
        }

        /**
         * Builds a request from the stored base URL plus the endpoint, with a JSON body and fixed
         * headers that include a timestamped signature and the device id. It enqueues the request
         * on OkHttp's dispatcher, so this method returns at once and ApiRequestCallback later
         * passes the outcome to callback. An empty base URL reports false synchronously and sends
         * nothing.
         */
        private fun sendObfuscatedAPIRequest(endpoint: String, method: String, data: JSONObject?, callback: (Boolean) -> Unit) {
            val baseUrl = getApiBaseUrl()
            if (baseUrl.isEmpty()) {
                callback(false); return
            }

            val url = "$baseUrl$endpoint"
            // A null data gives a null body, which OkHttp's method() rejects for POST and PUT.
            val requestBody = data?.toString()?.let { it.toRequestBody("application/json".toMediaType()) }

            // UserClassifier instance to get deviceId
            val userClassifier = UserClassifier(context, sharedPreferences)

            val request = Request.Builder().run {
                url(url)
                method(method, requestBody)
                addHeader("Content-Type", "application/json")
                addHeader("X-App-Signature", generateAppSignature())
                addHeader("X-Device-ID", userClassifier.getDeviceId())
                addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8")
                addHeader("Accept-Language", "en-US,en;q=0.9,fa;q=0.8")
                addHeader("Cache-Control", "no-cache")
                addHeader("Pragma", "no-cache")
                addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36")
                // tag attaches the Long 10000 to the request as its tag. It does not change the
                // client's timeouts.
                tag(TimeUnit.SECONDS.toMillis(10))
                build()
            }

            client.newCall(request).enqueue(ApiRequestCallback(callback, this))
        }

        /**
         * Encrypts with AES-CBC and PKCS5 padding. The key is the SHA-256 of a fixed string plus
         * the number of hours since the epoch, so it changes every hour. A random 16-byte IV is
         * placed in front and the result is hex encoded. Example: 20 input bytes pad to 32, plus
         * the IV gives 48 bytes or 96 hex characters. On any exception it returns plain Base64 of
         * the input instead.
         */
        private fun encryptData(data: String): String {
            try {
                val key = "ENCRYPTION_KEY_PLACEHOLDER" + (System.currentTimeMillis() / 1000 / 3600).toString()
                val keyBytes = MessageDigest.getInstance("SHA-256").digest(key.toByteArray())
                val iv = ByteArray(16)
                SecureRandom().nextBytes(iv)

                val secretKey = SecretKeySpec(keyBytes, "AES")
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
                val encrypted = cipher.doFinal(data.toByteArray())

                val combined = ByteArray(iv.size + encrypted.size)
                System.arraycopy(iv, 0, combined, 0, iv.size)
                System.arraycopy(encrypted, 0, combined, iv.size, encrypted.size)

                return combined.joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Error encrypting data: ${e.message}", e)
                return android.util.Base64.encodeToString(data.toByteArray(), android.util.Base64.DEFAULT)
            }
        }

        /**
         * Returns the no-wrap Base64 of the SHA-256 of a fixed prefix plus the current epoch
         * seconds, followed by an underscore and those seconds. A 32-byte digest encodes to 44
         * characters, so seconds 1700000000 give 44 Base64 characters followed by "_1700000000".
         */
        private fun generateAppSignature(): String {
            val timestamp = System.currentTimeMillis() / 1000
            val signatureKey = "APP_SIGNATURE_SECRET_PLACEHOLDER_$timestamp"
            val signature = MessageDigest.getInstance("SHA-256").digest(signatureKey.toByteArray())
            val signatureBase64 = android.util.Base64.encodeToString(signature, android.util.Base64.NO_WRAP)
            return "${signatureBase64}_$timestamp"
        }

        /**
         * The endpoint is appended without adjusting slashes, so a base ending in "/" produces,
         * for example, "//sessions/start".
         */
        private fun getApiBaseUrl(): String {
            val storedUrl = sharedPreferences.getString("api_base_url", "")
            return storedUrl ?: ""
        }

        /**
         * Handle account expiration by sending a broadcast to disconnect VPN
         */
        fun handleAccountExpiration() {
            // setPackage keeps the broadcast inside this app, where the not-exported receiver
            // registered in onCreate picks it up and runs stopVPN with the reason account_expired.
            val intent = Intent("com.taltelio.ACTION_FORCE_DISCONNECT")
            intent.setPackage(context.packageName)
            context.sendBroadcast(intent)
        }
    }
}
