package unnamed;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** Loads the new architecture; here it only records that it was asked to. */
public class er {
    public static volatile boolean loaded;

    public static void r() {
        loaded = true;
    }
}
