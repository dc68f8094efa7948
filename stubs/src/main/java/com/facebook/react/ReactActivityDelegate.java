package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/* Stand-in for React Native, which cannot run on this JVM: plain, just the members the app calls. */
/**
 * The activity delegate: it puts up the root view of the main component. JavaScript does not run
 * here, so the root view names the component it would render.
 */
public class ReactActivityDelegate {
    protected final Activity activity;
    protected final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public void onCreate(Bundle savedInstanceState) {
        TextView root = new TextView(activity);
        root.setGravity(Gravity.CENTER);
        root.setText(mainComponentName + "\n(React Native root view)");
        activity.setContentView(root);
    }
}
