package unnamed;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** One of React Native's own packages; none of its modules is called by the app. */
@SuppressWarnings("rawtypes")
public class vy0 implements ReactPackage {
    public vy0() {
    }

    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
