/*
 * Robolectric test that starts the launcher activity as Android would, saves its screen to a PNG,
 * then calls the app's native modules the way JavaScript would. Each call goes through the React
 * instance manager that the application exposes. While a call's promise is unsettled, the helper
 * delivers any queued started-service intents and drains the main looper. One service controller
 * is kept in static fields and reused while the application stays the same.
 */
package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.PromiseImpl;
import com.taltelio.MainActivity;
import com.taltelio.MainApplication;
import com.taltelio.TalteLioVpnService;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the launcher activity as Android starts it, then the JavaScript side's part,
 * calling the native modules through the app's packages as the bridge would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VpnStart {
    /**
     * Remembers which application the cached controller was built for, so a new application gets a
     * fresh service.
     */
    private static Application serviceApp;
    private static ServiceController<TalteLioVpnService> service;

    /** The app's service as Android runs it: created once, then each started intent handed to it. */
    public static ServiceController<TalteLioVpnService> deliverStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the shadow application's queue of started-service intents; if none was ever
        // queued, the returned controller may still be null.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null || serviceApp != app) {
                service = Robolectric.buildService(TalteLioVpnService.class).create();
                serviceApp = app;
            }
            // Every intent is delivered with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
        return service;
    }

    /** Calls a native module as the bridge would and waits until its promise settles. */
    public static PromiseImpl call(String module, String method, Object... args) throws Exception {
        ReactInstanceManager bridge = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
        PromiseImpl promise = bridge.call(module, method, args);
        // Bounded at 3000 rounds; the promise is returned whether or not it settled.
        for (int i = 0; i < 3000 && !promise.isSettled(); i++) {
            // Services and main-looper tasks run before each wait, since the promise may settle
            // only after them.
            deliverStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            promise.await(10);
        }
        return promise;
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        System.out.println(Screen.describe(activity));
        File png = new File("target/vpn-start.png");
        Screen.savePng(activity, png.getPath());
        System.out.println("Screen saved to " + png.getAbsolutePath());
        // Checks only that a non-empty image was written.
        assertTrue(png.length() > 0);

        System.out.println("native modules: " + ((MainApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager().getModules().keySet());
        System.out.println("getAppVersion: " + call("LibXrayModule", "getAppVersion"));
        System.out.println("getDeviceInfo: " + call("LibXrayModule", "getDeviceInfo"));
        System.out.println("convertShareLinksToXrayJson: " + call("LibXrayModule", "convertShareLinksToXrayJson",
                "vless://11111111-2222-3333-4444-555555555555@127.0.0.1:8443?security=none#home"));
        System.out.println("getTrafficStats: " + call("LibXrayModule", "getTrafficStats"));
    }
}
