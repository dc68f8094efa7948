/*
 * Reports the outcome of an OkHttp API request through a Boolean completion callback. Only a 2xx
 * response counts as success. The body is checked for an "accountExpired" flag on both error and
 * success responses. When that flag is true, the ServerSync is told through
 * handleAccountExpiration.
 */
package com.taltelio

import android.util.Log
import org.json.JSONObject
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * completion receives true only for a 2xx status whose body is missing, is not a JSON object, or
 * has no true accountExpired flag.
 */
class ApiRequestCallback(
    private val completion: (Boolean) -> Unit,
    private val sync: TalteLioVpnService.ServerSync
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.e("TalteLioVpnService", "❌ API request failed: ${e.message}", e)
        completion(false)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val code = response.code
            // string() reads the whole body once. Both checks below reuse this value. A null body
            // skips parsing, so a 2xx response with no body still reports true.
            val responseBody = response.body?.string()
            
            // Check if it's an error status code
            if (code !in 200..299) {
                // Try to parse error response to check for accountExpired
                if (responseBody != null && !responseBody.contains("<!DOCTYPE")) {
                    // Bodies containing "<!DOCTYPE" are not parsed. A non-JSON body throws here,
                    // and the exception is swallowed so completion(false) below still runs.
                    try {
                        val errorJson = JSONObject(responseBody)
                        val accountExpired = errorJson.optBoolean("accountExpired", false)
                        if (accountExpired) {
                            sync.handleAccountExpiration()
                        }
                    } catch (parseError: Exception) {
                        responseBody.take(100)
                    }
                }
                completion(false)
                return
            }

            // Parse response body for accountExpired flag (even on success)
            if (responseBody != null && !responseBody.contains("<!DOCTYPE")) {
                try {
                    // Example: status 200 with {"accountExpired":true} calls
                    // handleAccountExpiration and then reports false. Status 200 with {} reports
                    // true, because optBoolean falls back to false.
                    val jsonObject = JSONObject(responseBody)
                    val accountExpired = jsonObject.optBoolean("accountExpired", false)
                    if (accountExpired) {
                        sync.handleAccountExpiration()
                        completion(false) // Return false to indicate no valid config
                        return
                    }
                } catch (e: Exception) {
                    responseBody.take(100)
                }
            }

            // Success
            completion(true)

        } catch (e: Exception) {
            // An exception from reading the body or from the sync call still ends in
            // completion(false).
            Log.e("TalteLioVpnService", "Error processing API response: ${e.message}", e)
            completion(false)
        }
    }

}
