/*
 * Defines constant strings, a preferences store name plus keys for the VPN config, status, current
 * session, session history, stats, device, API base URL, DNS servers and account entries.
 */
package com.taltelio;

public final class AppGroup {
    public static final String PREFS_NAME = "filter_net_app_group";
    public static final String CONFIG_KEY = "xray_config";
    public static final String STATUS_KEY = "vpn_status";
    public static final String SESSION_KEY = "current_session";
    public static final String HISTORY_KEY = "session_history";
    public static final String STATS_KEY = "vpn_stats";
    public static final String ACCOUNT_ID = "accountId";
    public static final String DEVICE_ID_KEY = "device_id";
    public static final String DEVICE_NAME_KEY = "device_name";
    public static final String API_BASE_URL_KEY = "api_base_url";
    public static final String DNS_PRIMARY_KEY = "dns_primary";
    public static final String DNS_SECONDARY_KEY = "dns_secondary";
    public static final String CURRENT_ACCOUNT_ID_KEY = "current_account_id";
    public static final String CURRENT_ACCOUNT_INFO_KEY = "current_account_info";
    
    /**
     * The private constructor blocks instances, so the class only serves its static constants.
     */
    private AppGroup() {}
}
