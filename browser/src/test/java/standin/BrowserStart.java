package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.mg.pc.ui.PCLoginActivity;
import com.mg.ui.activities.MPCBrowserMain;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: the launcher activity as Android starts it, with the server stand-ins running. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserStart {
    /** Waits up to eight seconds for the condition, running the main looper's tasks meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Returns quietly when time runs out, so callers assert afterwards; 800 rounds of 10 ms
        // make the eight seconds.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void start() throws Exception {
        FilterServer filter = new FilterServer(18080).start();
        RacServer rac = new RacServer(18081).start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            MPCBrowserMain activity = Robolectric.buildActivity(MPCBrowserMain.class, launcher).setup().get();
            System.out.println(Screen.describe(activity));
            File png = new File("target/browser-start.png");
            Screen.savePng(activity, png.getPath());
            System.out.println("Screen saved to " + png.getAbsolutePath());
            assertTrue(png.length() > 0);
            Intent login = shadowOf(activity).getNextStartedActivity(); // a fresh install's StartUp
            System.out.println(Screen.describe(Robolectric.buildActivity(PCLoginActivity.class, login).setup().get()));
        } finally {
            // Stopped in finally, so the ports are free for the next test even when this one
            // fails.
            filter.stop();
            rac.stop();
        }
    }
}
