package unnamed;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The React host made from a React Native host. */
public class z11 {
    public final w31 host;

    public z11(w31 host) {
        this.host = host;
    }
}
