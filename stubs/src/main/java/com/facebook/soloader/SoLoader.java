package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/** No native React Native libraries run here: init has nothing to load. */
public class SoLoader {
    public static Object externalSoMapping;

    public static void init(Context context, int flags) throws IOException {
    }
}
