/*
 * String helpers for the browser's address handling: adding a default scheme, matching against
 * blocked entries from BlockedUrlStore, filling in the search template and telling URLs apart from
 * search terms.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.common.store.BlockedUrlStore;

import java.util.Iterator;

public class UrlUtils {
    public static String normalizeUrl(String value) {
        String result = value;

        if (result != null && result.length() > 0 &&
                !result.startsWith("http://") && !result.startsWith("https://") &&
                !result.startsWith("about:blank") && !result.startsWith("about:start")) {

            result = "http://" + result;
        }

        return result;
    }

    public static boolean isBlockedUrl(Context appContext, String url) {
        boolean result = false;

        if (url != null) {
            BlockedUrlStore blockedUrlStore = BlockedUrlStore.getInstance();

            Iterator<String> it = blockedUrlStore.getBlockedUrls(appContext).iterator();
            while (it.hasNext() && !result) {
                String blockedUrl = it.next();
                // This is a plain substring match, so a blocked entry "ads" matches any URL
                // containing "uploads"; the loop stops at the first hit.
                if (url.contains(blockedUrl)) {
                    result = true;
                }
            }
        }

        return result;
    }

    public static String buildSearchUrl(Context appContext, String searchFor) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String searchUrlTemplate = pref.getString("GeneralSearchUrl", WebConstants.searchUrlTemplate);

        // The template is expected to hold one %s, and searchFor is inserted as it is, without URL
        // encoding.
        return String.format(searchUrlTemplate, searchFor);
    }

    public static boolean looksLikeUrl(String url) {
        // Any text containing a dot counts as a URL, so "foo" gives false and "foo.bar" gives
        // true; a null argument throws.
        return url.equals("about:blank") ||
                url.equals("about:start") ||
                url.contains(".");
    }
}
