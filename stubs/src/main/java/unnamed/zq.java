package unnamed;

import android.app.Activity;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The default activity delegate, with the fabric switch. */
public class zq extends l01 {
    public final boolean fabricEnabled;

    public zq(Activity activity, String mainComponentName, boolean fabricEnabled) {
        super(activity, mainComponentName);
        this.fabricEnabled = fabricEnabled;
    }
}
