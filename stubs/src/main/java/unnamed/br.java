package unnamed;

import android.app.Application;
import android.content.Context;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The default host, with its new-architecture and Hermes switches. */
public abstract class br extends w31 {
    protected br(Application application) {
        super(application);
    }

    public boolean isNewArchEnabled() {
        return false;
    }

    public Boolean isHermesEnabled() {
        return Boolean.FALSE;
    }

    public z11 toReactHost$ReactAndroid_release(Context context, Object jsEngine) {
        return new z11(this);
    }
}
