/*
 * Keeps a single token string in a private preferences file; getToken returns null until setToken
 * has stored one, and setToken writes synchronously.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {
	private SharedPreferences prefs;

	public TokenStore(Context context) {
		prefs = context.getSharedPreferences("token.store", Context.MODE_PRIVATE);
	}

	public String getToken() {
		return prefs.getString("token", null);
	}

	public void setToken(String token) {
		prefs.edit().putString("token", token).commit();
	}
}
