/*
 * Non-final static defaults: the browser's user-agent string and the search URL template, whose %s
 * receives the query.
 */
package app.util;

public class WebConstants {

    public static String userAgent =
            "Mozilla/5.0 (Linux; Android 4.1.2; Nexus S Build/JZO54K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.89 Mobile Safari/537.36";

    public static String searchUrlTemplate = "http://www.google.com/search?ie=UTF-8&sourceid=navclient&q=%s";
}
