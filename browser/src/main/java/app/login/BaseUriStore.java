/*
 * Stores two URIs, the auth and block endpoints, as ASCII strings in a private preferences file,
 * and builds a request URL by appending query parameters to the stored block URI.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.URI;

public class BaseUriStore {
	private static final URI CAPTIVE_PORTAL_DETEC_URI = URI.create("http://proxy.example/ffi/cp.htm");

	private SharedPreferences prefs;

	public BaseUriStore(Context context) {
		prefs = context.getSharedPreferences("base.uri", Context.MODE_PRIVATE);
	}

	private URI readUri(String key) {
		String value = prefs.getString(key, "");
		// A missing or empty entry yields null, so buildRequestUrl needs setBlockUri to have been
		// called first or its call on the result throws.
		return !TextUtils.isEmpty(value) ? URI.create(value) : null;
	}

	private void writeUri(URI uri, String key) {
		// commit writes synchronously, so a read right after a set sees the new value.
		prefs.edit().putString(key, uri.toASCIIString()).commit();
	}

	public String buildRequestUrl(Context context, String hostname, TokenStore tokenStore, String protocol) {
		return getBlockUri().toASCIIString()
				+ "?url=" + protocol
				+ "&reason=" + hostname
				+ "&udid=" + ServerClient.loadDeviceId(context)
				+ "&regkey=" + tokenStore.getToken();
	}

	public URI getAuthUri() {
		return readUri("auth");
	}

	public void setAuthUri(URI uri) {
		writeUri(uri, "auth");
	}

	public URI getBlockUri() {
		return readUri("block");
	}

	public void setBlockUri(URI uri) {
		writeUri(uri, "block");
	}
}
