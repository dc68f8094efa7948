package standin;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.mg.ui.activities.MPCBrowserMain;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: the launcher activity as Android starts it, with the server stand-ins running. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserStart {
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
        } finally {
            filter.stop();
            rac.stop();
        }
    }
}
