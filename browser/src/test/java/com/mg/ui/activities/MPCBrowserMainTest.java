package com.mg.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.webkit.WebView;

import app.resources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MPCBrowserMainTest {

    @Test
    public void goLoadsTheNormalisedUrl() {
        MPCBrowserMain activity = Robolectric.buildActivity(MPCBrowserMain.class).setup().get();
        ((EditText) activity.findViewById(ViewIds.UrlText)).setText("example.com");
        activity.findViewById(ViewIds.GoBtn).performClick();
        assertEquals("http://example.com", shadowOf((WebView) activity.findViewById(ViewIds.webview)).getLastLoadedUrl());
    }
}
