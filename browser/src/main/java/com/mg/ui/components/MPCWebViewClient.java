/*
 * A WebViewClient for MPCWebView that adds search-filter parameters to finished pages and reloads
 * them, hands search requests seen as resources to MPCWebView.search while logged in, asks for
 * HTTP auth credentials, refuses pages with SSL errors, and sends non-web schemes to other apps or
 * EventBus events. Page loads it starts go through view.loadUrl, so the MPCWebView override
 * decides whether a fetch runs first. URLs that UrlUtils reports as blocked are reloaded through a
 * wrapping address. Several callbacks cast the view to MPCWebView, so the client expects to be
 * installed on one; it holds the same LoginState instance as the view.
 */
package com.mg.ui.components;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.common.store.BlockedUrlStore;
import app.core.events.EventBus;
import app.login.LoginState;
import app.util.UrlUtils;
import app.util.WebConstants;

import com.mg.pc.applicationlocker.TopApplication;

public class MPCWebViewClient extends WebViewClient {

	/**
	 * The view's own LoginState, passed in by the MPCWebView constructor.
	 */
	private LoginState proxySettings;

	public MPCWebViewClient(LoginState proxySettings) {
		this.proxySettings = proxySettings;
	}

	/**
	 * Adds safe-search parameters to the given URL for known search engines.
	 * 
	 * @param urlStr
	 *            the page URL
	 * @return the URL with the parameter appended, or an empty string on
	 *         failure
	 */
	private static String addSearchParams(String urlStr) {

		// Any exception is logged and the input returned unchanged; for example "about:blank" has
		// no host, so host.contains throws and the URL comes back as it was.
		try {
			Uri pageUri = Uri.parse(urlStr);
			// Parameters are appended to the end of the whole URL as given, always starting with
			// "&".
			StringBuilder tempUrl = new StringBuilder(urlStr);

			String host = pageUri.getHost();
			String path = pageUri.getPath();
			String query = pageUri.getQuery();
			if (host.contains("alltheweb")) {// All the web - safe search on
				// Each branch checks the whole URL before appending, so a page that already
				// carries the parameter comes back identical and onPageFinished does not reload it
				// again.
				if (!urlStr.contains("&copt_offensive=on")) {
					tempUrl.append("&copt_offensive=on");
				}
			} else if (host.contains("vinden") && !TextUtils.isEmpty(path)
					&& query != null && !query.contains("&ss=y")) {
				if (!urlStr.contains("&ss=y")) {
					tempUrl.append("&ss=y");
				}
			} else if (host.contains("zoeken") && !TextUtils.isEmpty(path)
					&& query != null && !query.contains("&ss=y")) {
				if (!urlStr.contains("&ss=y")) {
					tempUrl.append("&ss=y");
				}

			} else if (host.contains("live") && path.contains("/search")
					&& query != null && !query.contains("&adlt=strict")) {
				if (!urlStr.contains("&adlt=strict")) {
					tempUrl.append("&adlt=strict");
				}
			} else if (host.contains("msn") && path.contains("/search")
					&& query != null && !query.contains("&adlt=strict")) {
				if (!urlStr.contains("&adlt=strict")) {
					tempUrl.append("&adlt=strict");
				}
			} else if (host.contains("bing") && path.contains("/search")
					&& query != null && !query.contains("&adlt=strict")) {// bing search
				if (!urlStr.contains("&adlt=strict")) {
					tempUrl.append("&adlt=strict");
				}
			} else if (host.contains("google") && urlStr.contains("&q=")) {// google SafeSearch on
				if (!urlStr.contains("&safe=active")) {
					tempUrl.append("&safe=active");
				}
			} else if (host.contains("yahoo") && query != null
					&& (path.contains("/mobile/s") || query.contains("/search") || path.contains("/search"))
					&& !path.contains("&vm=r")) {
				if (!urlStr.contains("&vm=r")) {
					tempUrl.append("&vm=r");
				}
			} else if (host.contains("dogpile") && path.contains("/search/")
					&& query != null && !query.contains("&adultfilter=heavy")) {
				if (!urlStr.contains("&adultfilter=heavy")) {
					tempUrl.append("&adultfilter=heavy");
				}
			} else if (host.contains("search.lycos") && query != null
					&& !query.contains("&adf=on")) {
				if (!urlStr.contains("&adf=on")) {
					tempUrl.append("&adf=on");
				}
			} else if (host.contains("youtube") && urlStr.contains("&q=")) {// youtube SafeSearch on
				if (!urlStr.contains("&safe=active")) {
					tempUrl.append("&safe=active");
				}
			}
			return tempUrl.toString();
		} catch (Exception e) {
			Log.e("Exception in::", e.getMessage());
		}
		// Reached only after an exception.
		return urlStr;
	}

	/**
	 * Sets the fixed user agent on the web view.
	 * 
	 * @return whether the user agent changed
	 */
	private boolean toggleUserAgent(WebView webView, String url) {

		// Returns true only when the agent differed before, e.g. the empty default from
		// applySettings; once the constant is set, later calls return false.
		String prevAgent = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(WebConstants.userAgent);
		return !prevAgent.equals(webView.getSettings().getUserAgentString());
	}

	@Override
	public void onLoadResource(WebView view, String url) {

		// Only these prefixes count, and the URL must also contain "&q=".
		if ((url.startsWith("http://m.youtube.com")
				|| url.startsWith("http://www.m.youtube.com")
				|| url.startsWith("https://m.youtube.com")
				|| url.startsWith("https://www.m.youtube.com")
				|| url.startsWith("http://google")
				|| url.startsWith("https://google")
				|| url.startsWith("https://www.google") || url
					.startsWith("http://www.google")) && url.contains("&q=")) {
			// When not logged in the resource loads normally; otherwise the URL is also fetched
			// through MPCWebView.search.
			if (proxySettings.isLoggedIn()) {
				((MPCWebView) view).search(url);
			}
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		try {
			// When logged in and the URL gained parameters, the new URL is loaded. Otherwise the
			// first finish after the user agent changes reloads the URL with the new agent, and a
			// finish with neither change resets the loading state and publishes the event.
			String appendedUrl = addSearchParams(url);
			if (appendedUrl != null && appendedUrl != "") {

				// Example: while logged in, a search page ending "&q=cats" finishes and
				// "&q=cats&safe=active" is loaded; when that finishes, the URLs are equal and the
				// user-agent branch is tried next.
				if ((proxySettings.isLoggedIn() && !TextUtils.equals(url,
						appendedUrl))) {
					// The mail host is never reloaded here, even when the URL changed.
					if (!url.contains("mail.google")) {
						view.loadUrl(appendedUrl);
					}
				} else if (toggleUserAgent(view, url)) {
					if (!url.contains("mail.google")) {
						view.loadUrl(appendedUrl);
					}
				} else {
					((MPCWebView) view).resetLoadState();

					EventBus.getInstance().publish("EVT_WEB_ON_PAGE_FINISHED", url);
				}
			}
			super.onPageFinished(view, url);

		} catch (Exception e) {
			Log.e(MPCWebViewClient.class.getSimpleName(),
					"Exeption in MPCWebViewClient::onPageFinished()", e);
		}

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		// The start page is replaced by a load of the search home page, but the marking and event
		// below still run for "about:start".
		if (url.equals("about:start")) {
			view.loadUrl("http://www.google.com/");
		}
		((MPCWebView) view).markLoading();

		EventBus.getInstance().publish("EVT_WEB_ON_PAGE_STARTED", url);

		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedHttpAuthRequest(final WebView view,
			final HttpAuthHandler handler, final String host, final String realm) {

		final Context ctx = ((MPCWebView) view).getContext();
		String username = null;
		String password = null;
		// Stored credentials are looked up only when the handler allows reusing them.
		boolean reuseHttpAuthUsernamePassword = handler
				.useHttpAuthUsernamePassword();

		if (reuseHttpAuthUsernamePassword && view != null) {
			String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
			// A stored pair is used only when exactly two entries come back.
			if (credentials != null && credentials.length == 2) {
				username = credentials[0];
				password = credentials[1];
			}
		}

		// With both values found the request continues without a dialog; otherwise the user is
		// asked.
		if (username != null && password != null) {

			handler.proceed(username, password);

		} else {

			LayoutInflater factory = LayoutInflater.from(ctx);
			final View v = factory.inflate(LayoutIds.http_auth_dialog, null);
			if (username != null) {
				((EditText) v.findViewById(ViewIds.username_edit))
						.setText(username);
			}

			if (password != null) {
				((EditText) v.findViewById(ViewIds.password_edit))
						.setText(password);
			}

			AlertDialog dialog = new AlertDialog.Builder(ctx)
					.setTitle(
							String.format(
									ctx.getString(StringResources.HttpAuthenticationDialog_DialogTitle),
									host, realm))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setView(v)
					.setPositiveButton(StringResources.Commons_Proceed,
							new DialogInterface.OnClickListener() {
								// The entered pair is stored for this host and realm before
								// proceeding, so a later request that allows reuse skips the
								// dialog.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String username = ((EditText) v
											.findViewById(ViewIds.username_edit))
											.getText().toString();

									String password = ((EditText) v
											.findViewById(ViewIds.password_edit))
											.getText().toString();
									((MPCWebView) view)
											.setHttpAuthUsernamePassword(host,
													realm, username, password);
									handler.proceed(username, password);
								}
							})
					.setNegativeButton(StringResources.Commons_Cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									handler.cancel();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						// Proceed, Cancel and dismissing the dialog each answer the handler.
						public void onCancel(DialogInterface dialog) {
							handler.cancel();
						}
					}).create();
			// Opens the soft keyboard with the dialog so the user can type at once.
			dialog.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			dialog.show();
			v.findViewById(ViewIds.username_edit).requestFocus();
		}
	}

	/**
	 * Alerts the user about invalid or mismatched SSL certificate and asks the
	 * user if he wants to proceed anyway.
	 */
	@Override
	public void onReceivedSslError(final WebView view,
			final SslErrorHandler handler, SslError error) {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					((MPCWebView) view).getContext());
			String message = "Certificate error.";
			// Error codes not listed keep the generic message.
			switch (error.getPrimaryError()) {
			case android.net.http.SslError.SSL_NOTYETVALID:
				message = "The certificate is not yet valid.";
				break;
			case android.net.http.SslError.SSL_EXPIRED:
				message = "The certificate has expired.";
				break;
			case android.net.http.SslError.SSL_IDMISMATCH:
				message = "The certificate Hostname mismatch.";
				break;
			case android.net.http.SslError.SSL_UNTRUSTED:
				message = "The certificate authority is not trusted.";
				break;
			}
			// The load is cancelled before the dialog appears; the OK button only closes it and
			// offers no way to continue.
			handler.cancel();
			builder.setPositiveButton(android.R.string.ok, null);
			final AlertDialog dialog = builder.create();
			message += " The page was not loaded.";
			dialog.setTitle("SSL Certificate Error");
			dialog.setMessage(message);
			dialog.show();
		} catch (Exception e) {
			Log.e("Exception ", "Exception in onReceivedSslError()::", e);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// A blank page is left for the WebView to load itself.
		if (url.equalsIgnoreCase("about:blank")) {
			return false;
		}

		// ---chrome intents---
		if (url.startsWith("intent://")) {
			try {
				// The fallback URL, when present, is opened in the browser package named by
				// StringResources.Browserpkg.
				Intent ieIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				String ieFallbackUrl = ieIntent
						.getStringExtra("browser_fallback_url");
				if (ieFallbackUrl != null) {
					Intent ieBrowserFallbackIntent = new Intent(
							Intent.ACTION_VIEW, Uri.parse(ieFallbackUrl));
					ieBrowserFallbackIntent.setPackage(TopApplication
							.getAppContext().getString(StringResources.Browserpkg));
					((MPCWebView) view).openActivity(ieBrowserFallbackIntent);
					return true;
				}
				String ieIntentPackage = ieIntent.getPackage();
				// An intent with no scheme or no package falls through to the final return true,
				// so the URL is consumed and nothing opens.
				if (ieIntent.getScheme() != null && ieIntentPackage != null) {
					final Intent ieAppIntent = new Intent(Intent.ACTION_VIEW)
							.setPackage(ieIntentPackage)
							.setAction(ieIntent.getAction())
							.setData(ieIntent.getData())
							.setDataAndNormalize(ieIntent.getData());
					if (ieAppIntent.resolveActivity(view.getContext()
							.getPackageManager()) != null) {
						((MPCWebView) view).openActivity(ieAppIntent);
						return true;
					} else {
						// If no installed app resolves the intent, the package's store page is
						// tried; with no store app nothing opens, but the URL is still consumed.
						final Intent ieMarketIntent = new Intent(
								Intent.ACTION_VIEW).setData(Uri
								.parse("market://details?id=" + ieIntentPackage));

						if (ieMarketIntent.resolveActivity(view.getContext()
								.getPackageManager()) != null) {
							((MPCWebView) view).openActivity(ieMarketIntent);
						}
						return true;
					}

				}
				return true;
			} catch (Exception e) {
				Log.w("Bad URI %s", url, e);
				// On a parse failure, returning false lets the WebView handle the URL itself.
				return false;
			}
		}

		// Payment URLs are opened by whichever app handles ACTION_VIEW; openActivity already
		// handles a missing app.
		if (url.contains("ideal-payment")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				((MPCWebView) view).openActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				Log.e("Exception", "Activity not found exception!!", e);
			}
		}

		if (url.startsWith("vnd.")) {

			// special case for youtube to make it open in the native app if
			// installed

			if (url.startsWith("vnd.youtube:")) {
				// The 12 characters of "vnd.youtube:" are skipped to get the id;
				// "vnd.youtube:abc123?x=1" has '?' at index 18 and yields "abc123". Without a '?'
				// the URL falls through to the event below.
				int qStar = url.indexOf("?");
				if (qStar > 0) {

					((MPCWebView) view).openUri(Uri.parse(String.format(
							"http://www.youtube.com/v/%s",
							url.substring(12, qStar))));

					return true;

				}
			}

			// Every other vnd. URL is handed on as an event and not loaded.
			EventBus.getInstance().publish("EVT_VND_URL", url);

			return true;

		} else if (url.startsWith("action:search?q=")) {

			// action:search?q=query special case
			String query = url.replace("action:search?q=", "");
			view.loadUrl(String.format(
					BlockedUrlStore.getInstance()
							.getPreferences()
							.getString(
									"GeneralSearchUrl",
									WebConstants.searchUrlTemplate), query));
			return true;
		}

		if (url.contains("buienradar.nl")) {

			// This host loads directly in the WebView without the blocked-URL check below.
			return false;

		} else if (url.startsWith("mailto:")) {

			// mailto: links are passed on as an event

			EventBus.getInstance().publish("EVT_MAILTO_URL", url);

			return true;

		} else if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			((MPCWebView) view).openActivity(intent);
			return true;
		} else if (url.startsWith("intent://maps")
				|| url.startsWith("https://maps.google")
				|| url.startsWith("http://maps.google")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Names the maps activity explicitly; if it is not installed, openActivity shows its
			// toast.
			intent.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
			((MPCWebView) view).openActivity(intent);
			return true;
		} else if (url.contains("gomarus.somtoday")) {
			// Sets the fixed user agent and lets the WebView load the page itself.
			view.getSettings().setUserAgentString(
					WebConstants.userAgent);
			return false;
		} else if (url.contains("market://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
					url.substring(url.indexOf("market://"))));
			intent.setClassName("com.android.vending",
					"com.android.vending.AssetBrowserActivity");
			((MPCWebView) view).openActivity(intent);
			return true;
		} else if (url.startsWith("rtsp://")) {
			Log.d(MPCWebViewClient.class.getSimpleName(),
					"shouldOverrideUrlLoading(): " + url);
			Uri rtspLink = Uri.parse(url);
			Intent rtspIntent = new Intent(Intent.ACTION_VIEW, rtspLink);
			((MPCWebView) view).openActivity(rtspIntent);
			return true;

		}

		// URLs already under the wrapping prefix skip the check, so a wrapped page is not wrapped
		// again.
		if (!url.startsWith("http://www.google.com/gwt/x?u=")
				&& UrlUtils.isBlockedUrl(view.getContext(), url)) {
			Log.i(MPCWebViewClient.class.getSimpleName(),
					"shouldOverrideUrlLoading()1010: " + url);
			view.loadUrl(String.format("http://www.google.com/gwt/x?u=%s", Uri.encode(url)));
			return true;
		}

		// All remaining URLs go through MPCWebView.loadUrl, so cache clearing and login routing
		// apply; returning true stops the WebView from loading them on its own.
		view.loadUrl(url);
		return true;
	}

}
