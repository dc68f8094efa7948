package unnamed;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** The new-architecture entry point: the release level of the feature flags and fabric. */
public class yq {
    public enum Level { STABLE, BETA, EXPERIMENTAL }

    public static Level a = Level.STABLE;
    public static boolean b;
}
