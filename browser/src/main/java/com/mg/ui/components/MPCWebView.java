/*
 * A WebView that, while LoginState reports logged in, sends each page load and history move to
 * ServerClient.fetchUrl first and loads the page in the platform WebView only when a Handler
 * message comes back; when not logged in it defers to the platform WebView directly. The
 * two-argument constructor builds ServerClient, BaseUriStore, TokenStore and LoginState, installs
 * an MPCWebViewClient that shares the same LoginState, applies settings from BlockedUrlStore
 * preferences and looks up onPause and onResume by reflection. currentUrl and historyOffset are
 * written before a fetch and read by navHandler or searchHandler when their message arrives.
 * MPCWebViewClient drives the loading flag through markLoading and resetLoadState.
 */
package com.mg.ui.components;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.Toast;

import app.common.store.BlockedUrlStore;
import app.login.BaseUriStore;
import app.login.LoginState;
import app.login.ServerClient;
import app.login.TokenStore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MPCWebView extends WebView {
	/**
	 * Static, so the reflective lookup runs for the first instance only and every later instance
	 * reuses onPauseMethod and onResumeMethod; when the lookup failed both stay null and doOnPause
	 * and resume skip the call.
	 */
	private static boolean reflectionLoaded;
	private static Method onPauseMethod;
	private static Method onResumeMethod;
	private ServerClient loader;
	private BaseUriStore rewriter;
	private TokenStore searchEngine;
	private LoginState proxySettings;
	private Context context;
	/**
	 * Starts at 100 and is put back to 100 by resetLoadState; getProgress returns this field
	 * instead of the platform's own progress value.
	 */
	private int progress = 100;
	private boolean loading = false;
	/**
	 * Step count saved by goBackOrForward while logged in, so navHandler can repeat the same move
	 * when message 201 arrives with arg1 1.
	 */
	private int historyOffset;
	/**
	 * Last address requested through loadUrl or goBackOrForward; both handlers read it when they
	 * build the follow-up load.
	 */
	public String currentUrl;

	public MPCWebView(Context context) {

		this(context, null);

	}

	public MPCWebView(Context context, AttributeSet attrs) {

		super(context, attrs);

		// Kept for startActivity, the toast, WebViewDatabase and the app cache directory in
		// applySettings.
		this.context = context;

		loader = new ServerClient(context);
		rewriter = new BaseUriStore(context);
		searchEngine = new TokenStore(context);
		proxySettings = new LoginState(context);

		// The client gets this very LoginState instance, so the view and the client both route on
		// the same login check.
		setWebViewClient(new MPCWebViewClient(proxySettings));

		applySettings();

		loadMethods();
	}

	public MPCWebView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

	}

	private void loadMethods() {

		// Only the first pass does the lookup; the flag is set even after a failure, so a failed
		// lookup is never retried.
		if (!reflectionLoaded) {

			try {

				// An empty parameter-type array selects the no-argument overloads.
				Class<?>[] voidArgs = new Class<?>[] {};

				onPauseMethod = WebView.class.getMethod("onPause", voidArgs);

				onResumeMethod = WebView.class.getMethod("onResume", voidArgs);

			} catch (SecurityException e) {

				Log.e("MobiGreenWebView",
						"loadMethods(): " + e.getMessage());

				// Both are cleared together on failure, so doOnPause and resume never call one
				// method of a half-found pair.
				onPauseMethod = null;

				onResumeMethod = null;

			} catch (NoSuchMethodException e) {

				Log.e("MobiGreenWebView",
						"loadMethods(): " + e.getMessage());

				onPauseMethod = null;

				onResumeMethod = null;

			}

			reflectionLoaded = true;

		}

	}

	public void doOnPause() {

		if (onPauseMethod != null) {

			try {

				// Reflective failures are logged and swallowed, so callers never see an exception
				// from pausing.
				onPauseMethod.invoke(this);

			} catch (IllegalArgumentException e) {

				Log.e("MobiGreenWebView",
						"doOnPause(): " + e.getMessage());

			} catch (IllegalAccessException e) {

				Log.e("MobiGreenWebView",
						"doOnPause(): " + e.getMessage());

			} catch (InvocationTargetException e) {

				Log.e("MobiGreenWebView",
						"doOnPause(): " + e.getMessage());

			}

		}

	}

	/**
	 * Starts the given intent. If no application can handle it, shows a
	 * Toast asking to install a suitable application.
	 * 
	 * @param intent
	 */
	public void openActivity(Intent intent) {

		try {

			context.startActivity(intent);

		} catch (ActivityNotFoundException e) {

			Log.e(MPCWebView.class.getSimpleName(),
					"Exception while opening application from MPCWebView", e);
			Toast.makeText(context, "Please install a suitable application",
					Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Tries to open the application associated with the specified URI.
	 * 
	 * @param uri
	 */
	void openUri(Uri uri) {

		// ACTION_VIEW on the URI; a missing handler ends in the toast shown by openActivity.
		openActivity(new Intent(Intent.ACTION_VIEW, uri));

	}

	public void search(String url) {

		// The reply goes to searchHandler, which reacts only to message 202; any other reply
		// leaves the current page as it is.
		loader.fetchUrl(url, searchHandler, false);
	}

	public void resume() {

		if (onResumeMethod != null) {

			try {

				onResumeMethod.invoke(this);

			} catch (IllegalArgumentException e) {

				Log.e("MobiGreenWebView",
						"doOnResume(): " + e.getMessage());

			} catch (IllegalAccessException e) {

				Log.e("MobiGreenWebView",
						"doOnResume(): " + e.getMessage());

			} catch (InvocationTargetException e) {

				Log.e("MobiGreenWebView",
						"doOnResume(): " + e.getMessage());

			}

		}

		// Calls the overridden reload below, not the platform one.
		reload();

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void applySettings() {

		final WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		// Each preference read here defaults to true when the key is absent.
		settings.setLoadsImagesAutomatically(BlockedUrlStore.getInstance().getPreferences()
				.getBoolean("BrowserEnableImages", true));
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(false);
		settings.setSaveFormData(BlockedUrlStore.getInstance().getPreferences()
				.getBoolean("BrowserEnableFormData", true));
		settings.setSavePassword(BlockedUrlStore.getInstance()
				.getPreferences()
				.getBoolean("BrowserEnablePasswords", true));
		// ZoomDensity.valueOf needs the stored string to be an exact constant name such as MEDIUM,
		// otherwise it throws IllegalArgumentException.
		settings.setDefaultZoom(ZoomDensity.valueOf(BlockedUrlStore.getInstance().getPreferences()
				.getString("DefaultZoomLevel",
						ZoomDensity.MEDIUM.toString())));
		// CookieManager is a process-wide singleton, so this choice applies to every web view in
		// the app, not just this one.
		CookieManager.getInstance().setAcceptCookie(
				BlockedUrlStore.getInstance()
						.getPreferences()
						.getBoolean("BrowserEnableCookies",
								true));
		settings.setPluginState(PluginState.ON);
		settings.setSupportZoom(true);
		settings.setSupportMultipleWindows(true);
		setLongClickable(true);
		setScrollbarFadingEnabled(true);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setDrawingCacheEnabled(true);

		// Stored form data is wiped on every call, even when BrowserEnableFormData is true.
		WebViewDatabase.getInstance(context).clearFormData();
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(true);
		// An empty string makes WebView use its default user agent;
		// MPCWebViewClient.toggleUserAgent later swaps in WebConstants.userAgent.
		settings.setUserAgentString("");
		settings.setAppCachePath(context.getDir("appcache", 0)
				.getAbsolutePath());
		// 20 * 1024 * 1024 = 20,971,520 bytes.
		settings.setAppCacheMaxSize(20 * 1024 * 1024);
		settings.setAppCacheEnabled(true);
		// Cached copies are used even when expired, but loadUrl clears the cache before each load.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setAllowFileAccess(true);

	}

	public boolean usesProxy() {

		return proxySettings.isLoggedIn();
	}

	public boolean isLoading() {

		return loading;
	}

	public void prepareLoad() {

	}

	public void resetLoadState() {

		progress = 100;
		loading = false;
	}

	public void markLoading() {
		loading = true;
	}

	public String getLoadedUrl() {

		// Needs currentUrl to have been set by loadUrl or goBackOrForward first.
		return currentUrl.toString();
	}

	@Override
	public int getProgress() {

		return progress;
	}

	@Override
	public void goBackOrForward(int steps) {

		WebBackForwardList list = copyBackForwardList();
		// Looks up the target entry; for example current index 3 and steps -1 gives the entry at
		// index 2.
		WebHistoryItem currentItem = list.getItemAtIndex(list.getCurrentIndex()
				+ steps);
		if (proxySettings.isLoggedIn()) {
			// Saved before the fetch so navHandler can move by the same number of steps when its
			// reply arrives.
			historyOffset = steps;
			if (currentItem != null) {
				currentUrl = currentItem.getUrl();
				// currentUrl is updated to the target before the fetch, so a reply that loads
				// currentUrl or builds a request URL uses the destination, not the page being
				// left.
				loader.fetchUrl(currentItem.getUrl(), navHandler, true);
			} else {
				// With no target entry it fetches the current address again, passing false instead
				// of true.
				loader.fetchUrl(currentUrl.toString(), navHandler, false);
			}
		} else {
			super.goBackOrForward(steps);
		}
	}

	@Override
	public void reload() {

		// Reloading is disabled
		proxySettings.isLoggedIn();

	}

	@Override
	public void loadUrl(String url) {

		// Garbage collection and a full cache clear (disk files included) run before every load,
		// whether or not it is routed through the fetch.
		System.gc();
		clearCache(true);
		currentUrl = url;

		// Only this exact address, ignoring case, is replaced; a form with a trailing slash or
		// https passes unchanged.
		if (url.equalsIgnoreCase("http://www.gmail.com")) {
			url = "https://mail.google.com/mail/?ui=1";
			currentUrl = url;
		}
		if (proxySettings.isLoggedIn()) {
			// While logged in nothing loads here; the page appears only when navHandler gets its
			// reply.
			loader.fetchUrl(url, navHandler, false);
		} else {
			super.loadUrl(url);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		// getAction is compared without masking, so a pointer down or up matches only when its
		// pointer index is one of those encoded by the ACTION_POINTER_1 to 3 constants.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_1_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_POINTER_3_DOWN:
			// Zoom controls are turned on only when a touch starts with more than one pointer
			// down; a single-pointer touch or any pointer lifting turns them off.
			if (ev.getPointerCount() > 1) {
				getSettings().setBuiltInZoomControls(true);
				this.getSettings().setSupportZoom(true);
			} else {
				getSettings().setBuiltInZoomControls(false);
				this.getSettings().setSupportZoom(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_1_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_POINTER_3_UP:
			getSettings().setBuiltInZoomControls(false);
			this.getSettings().setSupportZoom(false);
			break;
		}

		// The event always reaches the platform handler after the zoom settings change.
		return super.onTouchEvent(ev);
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built the view; message 201 finishes a navigation and 202 loads an address built by
	 * BaseUriStore.
	 */
	Handler navHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 201:
				switch (msg.arg1) {

				case 1:
					// Calls through MPCWebView.super bypass the overrides, so no second fetch and
					// no cache clearing happen; calling this class's own methods here while logged
					// in would fetch again.
					MPCWebView.super.goBackOrForward(historyOffset);
					break;

				case 0:
					// arg1 values other than 1 and 0 are ignored, so nothing loads.
					MPCWebView.super.loadUrl(currentUrl);
					break;

				}
				break;

			case 202: {
				// "40" is used when the message carries no code
				String code = msg.obj != null ? (String) msg.obj : "40";
				// currentUrl.toString() needs currentUrl set; searchHandler uses String.valueOf
				// instead, which passes the text "null" when it is unset.
				MPCWebView.super.loadUrl(rewriter.buildRequestUrl(getContext(),
						code, searchEngine, currentUrl.toString()));
				break;
			}

			}

		}

	};

	/**
	 * Handles only message 202; every other code is dropped, so the page stays as it is.
	 */
	Handler searchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 202: {
				// "40" is used when the message carries no code
				String code = msg.obj != null ? (String) msg.obj : "40";
				MPCWebView.super.loadUrl(rewriter.buildRequestUrl(getContext(),
						code, searchEngine, String.valueOf(currentUrl)));
				break;
			}

			}

		}

	};

}
