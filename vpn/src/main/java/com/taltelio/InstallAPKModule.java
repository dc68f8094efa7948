/*
 * Exposes to React Native JavaScript, under the name InstallAPK, one install call that opens the
 * system package installer for an APK path and settles the promise. A missing file or a thrown
 * error rejects it. A missing install permission, or a prompt that was started, resolves it with a
 * map holding a success flag and a message.
 */
package com.taltelio;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;

public class InstallAPKModule extends ReactContextBaseJavaModule {
    
    private ReactApplicationContext reactContext;
    
    public InstallAPKModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }
    
    @Override
    public String getName() {
        return "InstallAPK";
    }
    
    @ReactMethod
    public void install(String filePath, Promise promise) {
        try {
            File file = new File(filePath);
            
            // Checked before the intent is built, so a bad path rejects with FILE_NOT_FOUND
            // instead of failing inside the installer.
            if (!file.exists()) {
                Log.e("InstallAPK", "APK file not found: " + filePath);
                promise.reject("FILE_NOT_FOUND", "APK file not found: " + filePath);
                return;
            }
            
            Intent intent = new Intent(Intent.ACTION_VIEW);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Check if we can request package installs
                if (!reactContext.getPackageManager().canRequestPackageInstalls()) {
                    Log.w("InstallAPK", "Package install permission not granted");
                    // A missing permission resolves rather than rejects, so callers must read the
                    // success flag, not only catch rejections.
                    WritableNativeMap result = new WritableNativeMap();
                    result.putBoolean("success", false);
                    result.putString("message", "Permission required: Please enable 'Install unknown apps' for this app");
                    promise.resolve(result);
                    return;
                }
            }
            
            // Try FileProvider first
            try {
                // getUriForFile throws when no provider with this authority covers the file, which
                // drops into the catch below and uses a plain file URI instead.
                String authority = reactContext.getPackageName() + ".provider";
                
                Uri apkUri = FileProvider.getUriForFile(
                    reactContext, 
                    authority, 
                    file
                );
                
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // Gives the installer temporary read access to the content URI, which it could not
                // open otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception fileProviderError) {
                Log.e("InstallAPK", "FileProvider error: " + fileProviderError.getMessage());
                // Fallback to direct file URI
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            
            // Needed because the activity is started from an application context rather than an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            reactContext.startActivity(intent);
            
            WritableNativeMap result = new WritableNativeMap();
            result.putBoolean("success", true);
            result.putString("message", "Installation prompt started");
            promise.resolve(result);
            
        } catch (Exception e) {
            Log.e("InstallAPK", "Installation error: " + e.getMessage(), e);
            // Any other failure, including one from startActivity, rejects with INSTALL_ERROR and
            // the exception message.
            promise.reject("INSTALL_ERROR", "Failed to install APK: " + e.getMessage());
        }
    }
}
