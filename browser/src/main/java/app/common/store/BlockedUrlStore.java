/*
 * Keeps one lazily made instance that reads the app's default SharedPreferences, either through
 * TopApplication's application context or through a caller's context; the blocked URL parts live
 * there as a string set under BLOCKED_URLS.
 */
package app.common.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mg.pc.applicationlocker.TopApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The browser's default preferences, the ones UrlUtils reads, and the URL parts kept there that
 * open through the transcoder.
 */
public class BlockedUrlStore {

    public static final String BLOCKED_URLS = "BlockedUrls";

    private static BlockedUrlStore instance;

    public static synchronized BlockedUrlStore getInstance() {
        if (instance == null) {
            instance = new BlockedUrlStore();
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(TopApplication.getAppContext());
    }

    /**
     * A store without the BLOCKED_URLS key yields a new empty set rather than null.
     */
    public Set<String> getBlockedUrls(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(BLOCKED_URLS, new HashSet<String>());
    }
}
