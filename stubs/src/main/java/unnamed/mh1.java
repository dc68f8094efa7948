package unnamed;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The screens library's fragment setting. */
public class mh1 {
    public static volatile boolean stateLossAllowed;

    static void setStateLossAllowed(boolean allowed) {
        stateLossAllowed = allowed;
    }
}
