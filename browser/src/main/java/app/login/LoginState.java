/*
 * Stores a single logged-in flag under the key state in a private preferences file, defaulting to
 * false when it was never set; setLoggedIn commits it synchronously.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginState {
    private SharedPreferences prefs;
    private Boolean cachedState = null;

    public LoginState(Context c) {
        prefs = c.getSharedPreferences("login.state", Context.MODE_PRIVATE);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("state", loggedIn).commit();
        cachedState = loggedIn;
    }

    public boolean isLoggedIn() {
        if (cachedState == null) {
            cachedState = prefs.getBoolean("state", false);
        }
        return prefs.getBoolean("state", false);
    }
}
