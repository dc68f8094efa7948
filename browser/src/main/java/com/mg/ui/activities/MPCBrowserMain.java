/*
 * The activity registers itself with the shared EventBus in onCreate, leaves it in onDestroy, and
 * onEvent routes each event by its name. onResume stamps the time, and onPause turns the time
 * since then into a session length, which BrowsingTimeTask sends with the running total on a
 * worker thread. The web view is resumed and paused along with the activity.
 */
package com.mg.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import app.core.events.EventBus;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.BrowsingTimeTask;
import app.util.UrlUtils;

import com.mg.pc.applicationlocker.LockerPreferences;
import com.mg.pc.applicationlocker.MainActivity;
import com.mg.pc.ui.PCLoginActivity;
import com.mg.ui.components.MPCWebView;

/**
 * The browser: an address field, a Go button and the filtered web view. It shows the web view's
 * page events in the address field and opens mailto: and vnd. links in their apps. Its launch goes to
 * the login's StartUp while the launch_login mark is set; its menu opens parental control and the locker.
 */
public class MPCBrowserMain extends Activity implements EventBus.Listener {

    private EditText urlText;
    private MPCWebView webView;
    private long resumedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.main);
        urlText = (EditText) findViewById(ViewIds.UrlText);
        webView = (MPCWebView) findViewById(ViewIds.webview);

        findViewById(ViewIds.GoBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text goes to the web view as a normalized URL when UrlUtils takes it for
                // one, otherwise as a search URL; blank input does nothing.
                String text = urlText.getText().toString().trim();
                if (text.length() > 0) {
                    webView.loadUrl(UrlUtils.looksLikeUrl(text) ? UrlUtils.normalizeUrl(text)
                            : UrlUtils.buildSearchUrl(MPCBrowserMain.this, text));
                }
            }
        });
        // EventBus holds listeners until they are removed, which is why onDestroy unregisters this
        // activity.
        EventBus.getInstance().addListener(this);

        Uri data = getIntent().getData();
        // A link the activity was opened with is loaded; otherwise about:start.
        webView.loadUrl(data != null ? data.toString() : "about:start");
        SharedPreferences prefs = getSharedPreferences("launch_from_settings", Context.MODE_PRIVATE);
        if (prefs.getBoolean("launch_login", true)) { // a fresh install has stored no mark yet
            Intent intent = new Intent(this, PCLoginActivity.class);
            intent.putExtra("Action", "StartUp");
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.actionbar_menu, menu);
        // The first four menu items, in resource order, open PCLoginActivity with these actions,
        // and the fifth opens MainActivity, so the menu must have at least five items.
        String[] actions = {"ParentalControlOnOff", "ManageAppsRAC", "UpdateAppstoServerRAC", "UninstallParentalControl"};
        for (int i = 0; i < actions.length; i++) {
            menu.getItem(i).setIntent(new Intent(this, PCLoginActivity.class).putExtra("Action", actions[i]));
        }
        menu.getItem(actions.length).setIntent(new Intent(this, MainActivity.class));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedAt = System.currentTimeMillis();
        webView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.doOnPause();
        // Example: a stored total of 5000 ms and a 1200 ms session give a total of 6200; a
        // negative stored value counts as 0. The report then runs off the main thread.
        long browsingTime = System.currentTimeMillis() - resumedAt;
        long total = Math.max(0L, LockerPreferences.getInstance(getApplicationContext()).getBrowseTime()) + browsingTime;
        new Thread(new BrowsingTimeTask(getApplicationContext(), total, browsingTime, "UpdateBrowsingTime")).start();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(String event, Object data) {
        // Every event handled here carries a URL string; other event names are ignored.
        String url = (String) data;
        if ("EVT_WEB_ON_PAGE_STARTED".equals(event) || "EVT_WEB_ON_PAGE_FINISHED".equals(event)) {
            urlText.setText(url);
        } else if ("EVT_MAILTO_URL".equals(event)) {
            webView.openActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        } else if ("EVT_VND_URL".equals(event)) {
            // When no app takes a vnd. link, a dialog reports it instead of the activity crashing.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                new AlertDialog.Builder(this).setTitle(StringResources.Main_VndErrorTitle)
                        .setMessage(StringResources.Main_VndErrorMessage)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        }
    }
}
