/*
 * Persists login details in SharedPreferences, one private preference file per value, each file
 * named by the same constant used as its key. saveLogin writes all four strings and resets the
 * back-pressed flag, committing each file separately, so the five writes do not form one
 * transaction. Getters return null for values never saved, except getName, which returns an empty
 * string.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountStore {
    private SharedPreferences nameStore;
    private SharedPreferences passwordStore;
    private SharedPreferences usernameStore;
    private SharedPreferences subscriptionStore;
    private SharedPreferences pcSettingsStore;

    public static final String NAME = "login.name";
    public static final String PASSWORD = "login.password";
    public static final String USERNAME = "login.username";
    public static final String SUBSCRIPTION = "login.subscription";
    public static final String PCSETTINGS_BACKPRESSED = "login.pcsettingsbackpressed";

    public AccountStore(Context c) {
        nameStore = c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        passwordStore = c.getSharedPreferences(PASSWORD, Context.MODE_PRIVATE);
        usernameStore = c.getSharedPreferences(USERNAME, Context.MODE_PRIVATE);
        subscriptionStore = c.getSharedPreferences(SUBSCRIPTION, Context.MODE_PRIVATE);
        pcSettingsStore = c.getSharedPreferences(PCSETTINGS_BACKPRESSED, Context.MODE_PRIVATE);
    }

    public String getName() {
        // Uses the same key as NAME, but with an empty-string default where getNameOrNull uses
        // null.
        return nameStore.getString("login.name", "");
    }

    public void saveLogin(String name, String password, String username, String subscription) {
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        nameStore.edit().putString(NAME, name).commit();
        passwordStore.edit().putString(PASSWORD, password).commit();
        usernameStore.edit().putString(USERNAME, username).commit();
        subscriptionStore.edit().putString(SUBSCRIPTION, subscription).commit();
        pcSettingsStore.edit().putBoolean(PCSETTINGS_BACKPRESSED, false).commit();
    }

    public void setPcSettingsBackPressed(boolean pressed) {
        pcSettingsStore.edit().putBoolean(PCSETTINGS_BACKPRESSED, pressed).commit();
    }


    public String getSubscription() {
        return subscriptionStore.getString(SUBSCRIPTION, null);
    }

    public String getNameOrNull() {
        return nameStore.getString(NAME, null);
    }

    public String getPassword() {
        return passwordStore.getString(PASSWORD, null);
    }

    public String getUsername() {
        return usernameStore.getString(USERNAME, null);
    }
}
