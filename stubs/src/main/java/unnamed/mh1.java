package unnamed;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The screens library's fragment setting; there are no fragments here to apply it to. */
public class mh1 {
    static void setStateLossAllowed(boolean allowed) {
    }
}
