/*
 * Bridges JavaScript calls from a React Native app to a VPN service and to the LibXray library.
 * Almost every method builds an Intent with an action string for TalteLioVpnService and sends it
 * with startService. Query methods also attach a ResultReceiver. Its callback runs on the main
 * looper, turns the Bundle the service returns into a WritableMap and settles the promise. Command
 * methods resolve as soon as the intent is dispatched, so their true result only means
 * startService returned. startVPN and startVpnServiceOnly write the operator to shared preferences
 * before starting the service. convertShareLinksToXrayJson is the one method that calls LibXray
 * directly, with Base64 wrapping in both directions.
 */
package com.taltelio

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.Base64
import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import libXray.LibXray

import org.json.JSONObject

/**
 * The context passed in is used for everything here: shared preferences, the current Activity for
 * the consent dialog, every service Intent and the JS event emitter.
 */
class LibXrayModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

	// VPN permission request code
	private val VPN_PERMISSION_REQUEST_CODE = 1001

	/**
	 * JavaScript finds the module under this exact string through NativeModules, so renaming it
	 * breaks every JS caller.
	 */
	override fun getName(): String {
		return "LibXrayModule"
	}

	/**
	 * Base64.DEFAULT accepts line breaks in the input, so wrapped text decodes normally; "aGk="
	 * gives "hi". Any exception, such as on malformed Base64, returns an empty string. A failed
	 * decode and an empty payload therefore look the same to callers.
	 */
	private fun decodeFromBase64(base64String: String): String {
		return try {
			val bytes = Base64.decode(base64String, Base64.DEFAULT)
			bytes.toString(Charsets.UTF_8)
		} catch (e: Exception) {
			""
		}
	}

	/**
	 * Base64.DEFAULT wraps lines every 76 characters and adds a trailing newline, so "hi" becomes
	 * "aGk=\n".
	 */
	private fun encodeToBase64(input: String): String {
		val bytes = input.toByteArray(Charsets.UTF_8)
		return Base64.encodeToString(bytes, Base64.DEFAULT)
	}
	/**
	 * The text goes to LibXray Base64-encoded, and the reply is Base64-decoded before the promise
	 * resolves. The promise rejects with CONVERT_ERROR only if something throws. A reply that is
	 * not valid Base64 resolves with an empty string instead.
	 */
	@ReactMethod
	fun convertShareLinksToXrayJson(shareText: String, promise: Promise) {
		try {
            val result = LibXray.convertShareLinksToXrayJson(encodeToBase64(shareText));
            promise.resolve(decodeFromBase64(result));
		} catch (e: Exception) {
            e.toString()
			promise.reject("CONVERT_ERROR", "Failed to convert share links", e);
		}
	}

	/**
	 * The promise is always resolved, never rejected; callers must read the "success" flag. The
	 * order is: validate the JSON, store the operator, then check VPN permission. When consent is
	 * still needed, this call only opens the system dialog and resolves with success false and a
	 * "message" key. It does not start the service after the user agrees. startVpnServiceOnly is
	 * documented as the entry point for that case.
	 */
	@ReactMethod
	fun startVPN(config: String, accountId: Int, operator: String, promise: Promise) {
		try {
			com.taltelio.LogUtils.vpn("LibXrayModule", "Starting VPN with operator: $operator")

			// Validate JSON
			try {
				// Only checks that the text parses as a JSON object, and the parsed value is
				// discarded. Input such as "[]" or "" throws here and resolves with error "Invalid
				// config JSON" before anything is stored or started.
				JSONObject(config)
			} catch (e: Exception) {
				com.taltelio.LogUtils.vpnError("LibXrayModule", "Invalid JSON config: ${e.message}")
				val result = Arguments.createMap().apply {
					putBoolean("success", false)
					putString("error", "Invalid config JSON")
				}
				promise.resolve(result)
				return
			}

			// Store operator info in SharedPreferences
			try {
				// Writes {"operator": operator} under "current_account_info". apply() persists in
				// the background. A failure here is only logged, so the VPN start still goes
				// ahead.
				val sharedPreferences = reactContext.getSharedPreferences(AppGroup.PREFS_NAME, android.content.Context.MODE_PRIVATE)
				val accountInfo = org.json.JSONObject().apply {
					put("operator", operator)
				}
				sharedPreferences.edit()
					.putString("current_account_info", accountInfo.toString())
					.apply()
				com.taltelio.LogUtils.success("LibXrayModule", "Operator info stored: $operator")
			} catch (e: Exception) {
				Log.w("LibXrayModule", "Could not store operator info: ${e.message}")
			}

			// Handle VPN permission
			val intent = VpnService.prepare(reactContext)
			if (intent != null) {
				// Permission not granted yet → request it
				val activity = reactContext.currentActivity
				// Without a foreground Activity, such as while the app is in the background, the
				// dialog cannot be shown. The call resolves with an "error" key instead of a
				// "message".
				if (activity != null) {
					activity.startActivityForResult(intent, VPN_PERMISSION_REQUEST_CODE)
					val result = Arguments.createMap().apply {
						putBoolean("success", false)
						putString("message", "VPN permission requested. Waiting for user confirmation.")
					}
					promise.resolve(result)
				} else {
					Log.e("LibXrayModule", "❌ No current Activity to request VPN permission from.")
					val result = Arguments.createMap().apply {
						putBoolean("success", false)
						putString("error", "Failed to get current Activity for VPN permission request.")
					}
					promise.resolve(result)
				}
			} else {
				// Permission already granted → start service directly
				startVpnServiceInternal(config, accountId.toLong(), operator)
				val result = Arguments.createMap().apply {
					putBoolean("success", true)
					putString("message", "VPN started successfully.")
				}
				promise.resolve(result)
			}
		} catch (e: Exception) {
			Log.e("LibXrayModule", "❌ Error starting VPN: ${e.message}")
			val result = Arguments.createMap().apply {
				putBoolean("success", false)
				putString("error", e.message ?: "Unknown error")
			}
			promise.resolve(result)
		}
	}

	/**
	 * Start VPN service only (no permission request)
	 * Use this when VPN permission has already been granted
	 */
	@ReactMethod
	fun startVpnServiceOnly(config: String, accountId: Int, operator: String, promise: Promise) {
		try {
			// Store operator info in SharedPreferences
			try {
				val sharedPreferences = reactContext.getSharedPreferences(AppGroup.PREFS_NAME, android.content.Context.MODE_PRIVATE)
				val accountInfo = org.json.JSONObject().apply {
					put("operator", operator)
				}
				sharedPreferences.edit()
					.putString("current_account_info", accountInfo.toString())
					.apply()
				com.taltelio.LogUtils.success("LibXrayModule", "Operator info stored: $operator")
			} catch (e: Exception) {
				Log.w("LibXrayModule", "Could not store operator info: ${e.message}")
			}

			// Start service directly without permission check
			startVpnServiceInternal(config, accountId.toLong(), operator)
			val result = Arguments.createMap().apply {
				putBoolean("success", true)
				putString("message", "VPN service started.")
			}
			promise.resolve(result)
		} catch (e: Exception) {
			Log.e("LibXrayModule", "❌ Error starting VPN service only: ${e.message}")
			val result = Arguments.createMap().apply {
				putBoolean("success", false)
				putString("error", e.message ?: "Unknown error")
			}
			promise.resolve(result)
		}
	}

	/**
	 * Builds the START_VPN intent with config, accountId as a long, operator and an empty
	 * serverId. On newer Android versions, startService throws IllegalStateException while the app
	 * is in the background. Both callers catch that and report it as success false.
	 */
	private fun startVpnServiceInternal(config: String, accountId: Long, operator: String) {
		val serviceIntent = Intent(reactContext, TalteLioVpnService::class.java)
		serviceIntent.action = "START_VPN"
		serviceIntent.putExtra("config", config)
		serviceIntent.putExtra("accountId", accountId)
		serviceIntent.putExtra("operator", operator)
		serviceIntent.putExtra("serverId", "")

		reactContext.startService(serviceIntent)
	}

	/**
	 * Resolves false only when startService throws; true means the STOP_VPN intent was dispatched,
	 * not that the tunnel has closed.
	 */
	@ReactMethod
	fun stopVPN(promise: Promise) {
		try {
			val serviceIntent = Intent(reactContext, TalteLioVpnService::class.java)
			serviceIntent.action = "STOP_VPN"
			reactContext.startService(serviceIntent)
			promise.resolve(true)
		} catch (e: Exception) {
			Log.e("LibXrayModule", "❌ Error stopping VPN: ${e.message}")
			promise.resolve(false)
		}
	}

	/**
	 * Same dispatch pattern as stopVPN. How FORCE_STOP_VPN differs from STOP_VPN is decided by the
	 * service.
	 */
	@ReactMethod
	fun forceStopVPN(promise: Promise) {
		try {
			// Force stop the VPN service
			val serviceIntent = Intent(reactContext, TalteLioVpnService::class.java)
			serviceIntent.action = "FORCE_STOP_VPN"
			reactContext.startService(serviceIntent)
			promise.resolve(true)
		} catch (e: Exception) {
			Log.e("LibXrayModule", "❌ Error forcing VPN stop: ${e.message}")
			promise.resolve(false)
		}
	}

	/**
	 * There is no try/catch here, so true is resolved only if startService returns without
	 * throwing.
	 */
	@ReactMethod
	fun clearVPNConfig(promise: Promise) {
		// Clear VPN configuration from service
		val serviceIntent = Intent(reactContext, TalteLioVpnService::class.java)
		serviceIntent.action = "CLEAR_VPN_CONFIG"
		reactContext.startService(serviceIntent)
		promise.resolve(true)
	}

	/**
	 * Dispatches CLEAR_SESSION_DATA with no payload and no catch; true means only that the intent
	 * was sent.
	 */
	@ReactMethod
	fun clearSessionData(promise: Promise) {
		// Clear all session-related data from service
		val serviceIntent = Intent(reactContext, TalteLioVpnService::class.java)
		serviceIntent.action = "CLEAR_SESSION_DATA"
		reactContext.startService(serviceIntent)
		promise.resolve(true)
	}

	/**
	 * The promise stays pending until the service calls send on the receiver. Byte counts arrive
	 * as longs and are sent as doubles because the bridge has no 64-bit integer type. Doubles are
	 * exact up to 2^53, so 5000000000 arrives in JS as 5000000000.
	 */
	@ReactMethod
	fun getTrafficStats(promise: Promise) {
		// Handler(Looper.getMainLooper()) makes onReceiveResult run on the main thread, whichever
		// thread the service replies from.
		val resultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
			override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
				if (resultCode == android.app.Activity.RESULT_OK && resultData != null) {
					// Extract traffic stats from Bundle
					val trafficMap = Arguments.createMap().apply {
						putDouble("uploadBytes", resultData.getLong("uploadBytes", 0).toDouble())
						putDouble("downloadBytes", resultData.getLong("downloadBytes", 0).toDouble())
						putDouble("totalBytes", resultData.getLong("totalBytes", 0).toDouble())
						putString("sessionStatus", resultData.getString("sessionStatus", "unknown"))
						putString("sessionId", resultData.getString("sessionId", ""))
						putDouble("duration", resultData.getDouble("duration", 0.0))
						putDouble("startTime", resultData.getDouble("startTime", 0.0))
						putString("source", "app_group")
					}
					trafficMap.putBoolean("success", true)
					promise.resolve(trafficMap)
				} else {
					val errorMap = Arguments.createMap().apply {
						putBoolean("success", false)
						putDouble("uploadBytes", 0.0)
						putDouble("downloadBytes", 0.0)
						putDouble("totalBytes", 0.0)
						putString("sessionStatus", "disconnected")
						putDouble("duration", 0.0)
						putDouble("startTime", 0.0)
						putString("source", "no_session_data")
						putString("error", "Failed to get traffic stats")
					}
					promise.resolve(errorMap)
				}
			}
		}

		val intent = Intent(reactContext, TalteLioVpnService::class.java)
		intent.action = "GET_TRAFFIC_STATS"
		// ResultReceiver is Parcelable, so it travels inside the intent and gives the service a
		// way to answer this one call.
		intent.putExtra("receiver", resultReceiver)
		reactContext.startService(intent)
	}

	/**
	 * Dispatches RESET_TRAFFIC_STATS and resolves true without waiting for the service to reset
	 * anything.
	 */
	@ReactMethod
	fun resetTrafficStats(promise: Promise) {
		// Reset traffic stats via VPN service
		val serviceIntent = Intent(reactContext, TalteLioVpnService::class.java)
		serviceIntent.action = "RESET_TRAFFIC_STATS"
		reactContext.startService(serviceIntent)
		promise.resolve(true)
	}

	/**
	 * The URL is forwarded without any validation.
	 */
	@ReactMethod
	fun setApiBaseUrl(url: String, promise: Promise) {
		val serviceIntent = Intent(reactContext, TalteLioVpnService::class.java)
		serviceIntent.action = "SET_API_BASE_URL"
		serviceIntent.putExtra("url", url)
		reactContext.startService(serviceIntent)
		promise.resolve(true)
	}

	/**
	 * Both DNS strings are forwarded as given; empty values are not filtered here.
	 */
	@ReactMethod
	fun setDNSSettings(primaryDNS: String, secondaryDNS: String, promise: Promise) {
		val serviceIntent = Intent(reactContext, TalteLioVpnService::class.java)
		serviceIntent.action = "SET_DNS_SETTINGS"
		serviceIntent.putExtra("primaryDNS", primaryDNS)
		serviceIntent.putExtra("secondaryDNS", secondaryDNS)
		reactContext.startService(serviceIntent)
		promise.resolve(true)
	}

	/**
	 * Any of the three strings is null when the Bundle lacks that key. putString accepts null, so
	 * JS can receive success true with null fields.
	 */
	@ReactMethod
	fun getAppVersion(promise: Promise) {
		val resultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
			override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
				if (resultCode == android.app.Activity.RESULT_OK && resultData != null) {
					val version = resultData.getString("version")
					val buildNumber = resultData.getString("buildNumber")
					val fullVersion = resultData.getString("fullVersion")

					val versionMap = Arguments.createMap().apply {
						putBoolean("success", true)
						putString("version", version)
						putString("buildNumber", buildNumber)
						putString("fullVersion", fullVersion)
					}
					promise.resolve(versionMap)
				} else {
					val errorMap = Arguments.createMap().apply {
						putBoolean("success", false)
						putString("error", "Failed to get app version")
					}
					promise.resolve(errorMap)
				}
			}
		}

		val intent = Intent(reactContext, TalteLioVpnService::class.java)
		intent.action = "GET_APP_VERSION"
		intent.putExtra("receiver", resultReceiver)
		reactContext.startService(intent)
	}

	/**
	 * Three outcomes: a parsed object under "data", success false when the reply or its string is
	 * missing, or a rejection with SESSION_PARSE_ERROR when the string is not a JSON object. JS
	 * callers must handle both a rejection and a false flag.
	 */
	@ReactMethod
	fun getSessionInfo(promise: Promise) {
		val resultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
			override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
				if (resultCode == android.app.Activity.RESULT_OK && resultData != null) {
					val sessionInfoJson = resultData.getString("sessionInfo")
					if (sessionInfoJson != null) {
						try {
							val jsonObject = org.json.JSONObject(sessionInfoJson)
							val map = jsonObjectToMap(jsonObject)
							val result = Arguments.createMap().apply {
								putBoolean("success", true)
								putMap("data", map)
							}
							promise.resolve(result)
						} catch (e: Exception) {
							Log.e("LibXrayModule", "Error parsing session info from service: ${e.message}")
							promise.reject("SESSION_PARSE_ERROR", "Failed to parse session info from service", e)
						}
					} else {
						val result = Arguments.createMap().apply {
							putBoolean("success", false)
							putString("error", "Session info is null")
						}
						promise.resolve(result)
					}
				} else {
					val result = Arguments.createMap().apply {
						putBoolean("success", false)
						putString("error", "Failed to get session info from service")
					}
					promise.resolve(result)
				}
			}
		}

		val intent = Intent(reactContext, TalteLioVpnService::class.java)
		intent.action = "GET_SESSION_INFO"
		intent.putExtra("receiver", resultReceiver)
		reactContext.startService(intent)
	}

	/**
	 * Same three-way handling as getSessionInfo, reading the "deviceInfo" key and rejecting with
	 * DEVICE_PARSE_ERROR on bad JSON.
	 */
	@ReactMethod
	fun getDeviceInfo(promise: Promise) {
		val resultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
			override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
				if (resultCode == android.app.Activity.RESULT_OK && resultData != null) {
					val deviceInfoJson = resultData.getString("deviceInfo")
					if (deviceInfoJson != null) {
						try {
							val jsonObject = org.json.JSONObject(deviceInfoJson)
							val map = jsonObjectToMap(jsonObject)
							val result = Arguments.createMap().apply {
								putBoolean("success", true)
								putMap("data", map)
							}
							promise.resolve(result)
						} catch (e: Exception) {
							Log.e("LibXrayModule", "Error parsing device info from service: ${e.message}")
							promise.reject("DEVICE_PARSE_ERROR", "Failed to parse device info from service", e)
						}
					} else {
						val result = Arguments.createMap().apply {
							putBoolean("success", false)
							putString("error", "Device info is null")
						}
						promise.resolve(result)
					}
				} else {
					val result = Arguments.createMap().apply {
						putBoolean("success", false)
						putString("error", "Failed to get device info from service")
					}
					promise.resolve(result)
				}
			}
		}

		val intent = Intent(reactContext, TalteLioVpnService::class.java)
		intent.action = "GET_DEVICE_INFO"
		intent.putExtra("receiver", resultReceiver)
		reactContext.startService(intent)
	}


	/**
	 * The service string must be a JSON array; "[{\"id\":1}]" resolves with data [{id: 1}]. A JSON
	 * object instead of an array makes JSONArray throw, and the promise rejects with
	 * SESSION_HISTORY_PARSE_ERROR.
	 */
	@ReactMethod
	fun getSessionHistory(promise: Promise) {
		val resultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
			override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
				if (resultCode == android.app.Activity.RESULT_OK && resultData != null) {
					val historyJson = resultData.getString("sessionHistory")
					if (historyJson != null) {
						try {
							val jsonArray = org.json.JSONArray(historyJson)
							val array = jsonArrayToArray(jsonArray)
							val result = Arguments.createMap().apply {
								putBoolean("success", true)
								putArray("data", array)
							}
							promise.resolve(result)
						} catch (e: Exception) {
							Log.e("LibXrayModule", "Error parsing session history from service: ${e.message}")
							promise.reject("SESSION_HISTORY_PARSE_ERROR", "Failed to parse session history from service", e)
						}
					} else {
						val result = Arguments.createMap().apply {
							putBoolean("success", false)
							putString("error", "Session history is null")
						}
						promise.resolve(result)
					}
				} else {
					val result = Arguments.createMap().apply {
						putBoolean("success", false)
						putString("error", "Failed to get session history from service")
					}
					promise.resolve(result)
				}
			}
		}

		val intent = Intent(reactContext, TalteLioVpnService::class.java)
		intent.action = "GET_SESSION_HISTORY"
		intent.putExtra("receiver", resultReceiver)
		reactContext.startService(intent)
	}

	/**
	 * Same handling as getSessionInfo, but for the "comprehensiveSessionData" key, rejecting with
	 * COMPREHENSIVE_SESSION_PARSE_ERROR on bad JSON.
	 */
	@ReactMethod
	fun getComprehensiveSessionData(promise: Promise) {
		val resultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
			override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
				if (resultCode == android.app.Activity.RESULT_OK && resultData != null) {
					val comprehensiveJson = resultData.getString("comprehensiveSessionData")
					if (comprehensiveJson != null) {
						try {
							val jsonObject = org.json.JSONObject(comprehensiveJson)
							val map = jsonObjectToMap(jsonObject)
							val result = Arguments.createMap().apply {
								putBoolean("success", true)
								putMap("data", map)
							}
							promise.resolve(result)
						} catch (e: Exception) {
							Log.e("LibXrayModule", "Error parsing comprehensive session data from service: ${e.message}")
							promise.reject("COMPREHENSIVE_SESSION_PARSE_ERROR", "Failed to parse comprehensive session data from service", e)
						}
					} else {
						val result = Arguments.createMap().apply {
							putBoolean("success", false)
							putString("error", "Comprehensive session data is null")
						}
						promise.resolve(result)
					}
				} else {
					val result = Arguments.createMap().apply {
						putBoolean("success", false)
						putString("error", "Failed to get comprehensive session data from service")
					}
					promise.resolve(result)
				}
			}
		}

		val intent = Intent(reactContext, TalteLioVpnService::class.java)
		intent.action = "GET_COMPREHENSIVE_SESSION_DATA"
		intent.putExtra("receiver", resultReceiver)
		reactContext.startService(intent)
	}

	/**
	 * deviceName may be null while success is true, when the reply Bundle has no such key.
	 */
	@ReactMethod
	fun getDeviceName(promise: Promise) {
		val resultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
			override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
				if (resultCode == android.app.Activity.RESULT_OK && resultData != null) {
					val deviceName = resultData.getString("deviceName")
					val nameMap = Arguments.createMap().apply {
						putBoolean("success", true)
						putString("deviceName", deviceName)
					}
					promise.resolve(nameMap)
				} else {
					val errorMap = Arguments.createMap().apply {
						putBoolean("success", false)
						putString("error", "Failed to get device name")
					}
					promise.resolve(errorMap)
				}
			}
		}

		val intent = Intent(reactContext, TalteLioVpnService::class.java)
		intent.action = "GET_DEVICE_NAME"
		intent.putExtra("receiver", resultReceiver)
		reactContext.startService(intent)
	}

	/**
	 * As with getDeviceName, deviceId is null with success true when the Bundle lacks the key.
	 */
	@ReactMethod
	fun getDeviceId(promise: Promise) {
		val resultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
			override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
				if (resultCode == android.app.Activity.RESULT_OK && resultData != null) {
					val deviceId = resultData.getString("deviceId")
					val idMap = Arguments.createMap().apply {
						putBoolean("success", true)
						putString("deviceId", deviceId)
					}
					promise.resolve(idMap)
				} else {
					val errorMap = Arguments.createMap().apply {
						putBoolean("success", false)
						putString("error", "Failed to get device ID")
					}
					promise.resolve(errorMap)
				}
			}
		}

		val intent = Intent(reactContext, TalteLioVpnService::class.java)
		intent.action = "GET_DEVICE_ID"
		intent.putExtra("receiver", resultReceiver)
		reactContext.startService(intent)
	}

	/**
	 * Unlike the other queries, the result has no "success" key; ping -1 together with status
	 * "failed" marks failure. On a good reply, an "error" key is added only when the service sent
	 * a non-empty one. For example, ping 85 with no error gives {ping: 85, status: …}.
	 */
	@ReactMethod
	fun pingServer(config: String, promise: Promise) {
		val resultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
			override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
				if (resultCode == android.app.Activity.RESULT_OK && resultData != null) {
					// The defaults -1, "failed" and "" apply when a key is missing.
					// Bundle.getString with a default also returns it for a null value, so error
					// is never null here.
					val ping = resultData.getInt("ping", -1)
					val status = resultData.getString("status", "failed")
					val error = resultData.getString("error", "")

					val pingMap = Arguments.createMap().apply {
						putInt("ping", ping)
						putString("status", status)
						if (error.isNotEmpty()) {
							putString("error", error)
						}
					}
					promise.resolve(pingMap)
				} else {
					val errorMap = Arguments.createMap().apply {
						putInt("ping", -1)
						putString("status", "failed")
						putString("error", "Failed to get ping info from service")
					}
					promise.resolve(errorMap)
				}
			}
		}

		val intent = Intent(reactContext, TalteLioVpnService::class.java)
		intent.action = "PING_SERVER"
		intent.putExtra("config", config)
		intent.putExtra("receiver", resultReceiver)
		reactContext.startService(intent)
	}

	/**
	 * This converts recursively. Boolean, Int, Double and String are kept as scalar values, and a
	 * number org.json parsed as Long is written as a Double. Every other type, including
	 * JSONObject.NULL, is written as null. Key order follows json.keys().
	 */
	private fun jsonObjectToMap(json: org.json.JSONObject): com.facebook.react.bridge.WritableMap {
		val map = Arguments.createMap()
		val iterator = json.keys()
		while (iterator.hasNext()) {
			val key = iterator.next()
			// keys() yields only keys that exist, so get does not throw for a missing key. With
			// {"a":1,"b":5000000000}, "a" is an Int and becomes 1, while "b" is parsed as a Long
			// and written as the double 5.0E9.
			val value = json.get(key)
			when (value) {
				is org.json.JSONObject -> map.putMap(key, jsonObjectToMap(value))
				is org.json.JSONArray -> map.putArray(key, jsonArrayToArray(value))
				is Boolean -> map.putBoolean(key, value)
				is Int -> map.putInt(key, value)
				is Long -> map.putDouble(key, value.toDouble())
				is Double -> map.putDouble(key, value)
				is String -> map.putString(key, value)
				else -> map.putNull(key)
			}
		}
		return map
	}

	/**
	 * Element handling matches jsonObjectToMap, so Long values become Doubles and JSONObject.NULL
	 * null entries. An empty array gives an empty WritableArray.
	 */
	private fun jsonArrayToArray(json: org.json.JSONArray): com.facebook.react.bridge.WritableArray {
		val array = Arguments.createArray()
		// Elements are read by index in order, so [1,"x",null] becomes [1, "x", null] with the
		// same positions.
		for (i in 0 until json.length()) {
			when (val value = json.get(i)) {
				is org.json.JSONObject -> array.pushMap(jsonObjectToMap(value))
				is org.json.JSONArray -> array.pushArray(jsonArrayToArray(value))
				is Boolean -> array.pushBoolean(value)
				is Int -> array.pushInt(value)
				is Long -> array.pushDouble(value.toDouble())
				is Double -> array.pushDouble(value)
				is String -> array.pushString(value)
				else -> array.pushNull()
			}
		}
		return array
	}

	/**
	 * Emits through RCTDeviceEventEmitter. Only JS listeners subscribed under eventName receive
	 * params.
	 */
	private fun sendEvent(eventName: String, params: WritableMap) {
		reactContext
			.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
			.emit(eventName, params)
	}

}
