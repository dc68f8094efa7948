package unnamed;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** One of React Native's own packages; none of its modules is called by the app. */
public class e9 extends vy0 {
    public e9(int variant) {
    }
}
