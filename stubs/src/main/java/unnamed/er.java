package unnamed;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** Loads the new architecture; there is none to load here. */
public class er {
    public static void r() {
    }
}
