/*
 * Holds named int constants in one final class, with no methods and no state that changes. Every
 * field is a static final int set from a literal, so Java treats each one as a compile-time
 * constant. Callers can use these names as switch case labels, and the compiler copies the number
 * into each calling class. A changed value therefore reaches a caller only when that caller is
 * recompiled too. The values run from 2131492864 to 2131493254, but they are declared in name
 * groups, not in numeric order.
 */
package app.resources;

/**
 * The class is final and has only constants, so there is nothing to call, create or subclass.
 * Since each value is inlined where it is used, a rename here breaks callers at compile time. A
 * renumbering does not break them at compile time, but it leaves stale numbers in any caller that
 * was not rebuilt.
 */
public final class StringResources {

    /**
     * These two sit next to each other in value: StartPage_Search is 2131493124 and
     * StartPage_SearchButton is 2131493125, one higher. Nothing in the code requires this, so code
     * should name each constant rather than adding 1 to the first.
     */
    public static final int StartPage_Search = 2131493124;
    public static final int StartPage_SearchButton = 2131493125;

    /**
     * WarningWelcome is 2131493136. The four Welcome_Dialog_ values take the next numbers,
     * 2131493137 through 2131493140, and Wrong_password follows at 2131493141, even though those
     * are declared far below.
     */
    public static final int WarningWelcome = 2131493136;

    /**
     * Numeric neighbours are often declared far apart. Connection_Error is 2131492972, and the
     * next two numbers go to Customer_URL (2131492973) and Customer_name (2131492974), which are
     * declared many lines down. Reading the file top to bottom does not show which numbers are
     * taken.
     */
    public static final int Connection_Error = 2131492972;
    public static final int Main_MenuAddBookmark = 2131493020;
    public static final int EditBookmarkActivity_Title = 2131492993;
    public static final int EditBookmarkActivity_TitleLabel = 2131492995;
    public static final int EditBookmarkActivity_UrlLabel = 2131492996;
    public static final int BookmarksListActivity_Title = 2131492916;
    public static final int Device_Admin_warn = 2131492982;
    public static final int DecrimentInstallCountFail = 2131492980;

    /**
     * The BookmarksListActivity_ constants fill 2131492892 through 2131492916, 25 numbers with no
     * gap. AlphaSortMode holds the lowest and Title the highest.
     * BookmarksHistoryActivity_MenuCopyLinkUrl takes 2131492891 just below that run.
     */
    public static final int BookmarksListActivity_Empty = 2131492901;
    public static final int Main_MenuPreferences = 2131493033;
    public static final int Main_MenuMobileView = 2131493029;
    public static final int MobileViewListActivity_AddMessage = 2131493050;
    /**
     * Commons_Submit is 2131492965. The Commons_ constants fill 2131492921 through 2131492971, 51
     * numbers with no gap, though they are spread over the whole class. Commons_Add holds the
     * first and Commons_Yesterday the last.
     */
    public static final int Commons_Submit = 2131492965;
    public static final int MobileViewListActivity_Title = 2131493053;
    public static final int MobileViewListActivity_ClearMessage = 2131493051;
    public static final int MobileViewListActivity_ListEmpty = 2131493052;
    /**
     * Commons_Cancel (2131492926) and Commons_Clear (2131492927) are adjacent in value, while
     * Commons_Add, declared right after them, is lower at 2131492921.
     */
    public static final int Commons_Cancel = 2131492926;
    public static final int Commons_Add = 2131492921;
    public static final int Commons_Clear = 2131492927;
    /**
     * Declaration order and value order differ here. Title is declared first but holds 2131493139,
     * while Message (2131493137) and NO (2131493138) are lower and Yes (2131493140) is highest.
     * Code that sorts or compares these by value gets Message, NO, Title, Yes.
     */
    public static final int Welcome_Dialog_Title = 2131493139;
    public static final int Welcome_Dialog_Message = 2131493137;
    public static final int Welcome_Dialog_Yes = 2131493140;
    public static final int Welcome_Dialog_NO = 2131493138;
    public static final int Not_activated = 2131493057;
    /**
     * The Main_ constants fill 2131493016 through 2131493048, 33 numbers with no gap.
     * Main_DownloadErrorMsg holds the lowest and Main_VndErrorTitle the highest.
     * DownloadStartedMsg (2131493018) is one above DownloadFinishedMsg (2131493017), the reverse
     * of how they are declared.
     */
    public static final int Main_DownloadStartedMsg = 2131493018;
    public static final int Main_DownloadFinishedMsg = 2131493017;
    public static final int Commons_Continue = 2131492938;
    public static final int Main_MenuOpen = 2131493030;
    public static final int Main_MenuSendEmail = 2131493035;
    public static final int Main_MenuCopy = 2131493021;
    public static final int Main_MenuDownloadImage = 2131493027;
    public static final int Main_MenuCopyImageUrl = 2131493023;
    public static final int Main_MenuShareEmailUrl = 2131493036;
    public static final int Main_MenuOpenNewTab = 2131493031;
    public static final int Main_MenuDownload = 2131493026;
    /**
     * The Main_MenuCopy family is consecutive: MenuCopy is 2131493021, then EmailUrl 2131493022,
     * ImageUrl 2131493023 and LinkUrl 2131493024, with MenuCut at 2131493025.
     */
    public static final int Main_MenuCopyLinkUrl = 2131493024;
    public static final int Main_MenuShareLinkUrl = 2131493038;
    public static final int Main_MenuShareImageUrl = 2131493037;
    public static final int Main_MenuPaste = 2131493032;
    public static final int Main_MenuCut = 2131493025;
    public static final int Main_MenuSelectText = 2131493034;
    public static final int Main_MenuCopyEmailUrl = 2131493022;
    public static final int Main_HeaderTitle = 2131493019;
    public static final int Main_MenuSharePage = 2131493039;
    public static final int Main_MenuViewImage = 2131493043;
    /**
     * Location_Dialog_Title (2131493014) and Location_Dialog_message (2131493015) sit just below
     * the Main_ run that starts at 2131493016.
     */
    public static final int Location_Dialog_Title = 2131493014;
    public static final int Location_Dialog_message = 2131493015;
    public static final int UpdateFail = 2131493131;
    public static final int UpdateSuccess = 2131493132;
    public static final int Apps_block_message = 2131492887;
    public static final int App_allowed = 2131492881;
    public static final int App_locked = 2131492882;
    public static final int Version_error = 2131493134;
    public static final int Filter_disbale_error = 2131492998;
    public static final int Max_limit_reached = 2131493049;
    public static final int Trial_Days_Left_Message = 2131493127;
    /**
     * Customer_URL is typed int and holds 2131492973, not text. It cannot be passed where a String
     * is expected without some lookup from this number.
     */
    public static final int Customer_URL = 2131492973;
    public static final int Protectedby = 2131493122;
    public static final int file_delete_summary = 2131493209;
    public static final int rac_port_failure_msg = 2131493235;
    public static final int settingsDialogTitle = 2131493247;
    public static final int settingsDialogText = 2131493246;
    public static final int incorrect_pass = 2131493222;
    public static final int Trial_Expired_Message = 2131493128;
    public static final int Activate_Toast_Message = 2131492874;
    public static final int Wrong_password = 2131493141;
    public static final int Validate_summary = 2131493133;
    public static final int Deviceadmin_summary = 2131492984;
    public static final int da_initial_description = 2131493201;
    public static final int Appblock_msg = 2131492883;
    public static final int filter_Active = 2131493210;
    public static final int filter_InActive = 2131493211;
    public static final int DescUpdateApps = 2131492981;
    public static final int NewUserURL = 2131493054;
    public static final int ExtraLicensesURL = 2131492997;
    public static final int Commons_Proceed = 2131492954;
    public static final int Commons_ShowBookmark = 2131492958;
    public static final int Commons_Delete = 2131492940;
    public static final int Commons_Yes = 2131492970;
    public static final int Commons_Alltabs = 2131492922;
    public static final int Commons_NewTab = 2131492947;
    public static final int Commons_Forward = 2131492943;
    public static final int BookmarksListActivity_AndroidImportSource = 2131492894;
    public static final int BookmarksListActivity_SDCardExportTarget = 2131492915;
    public static final int BookmarksListActivity_ImportSource = 2131492906;
    public static final int DownloadListActivity_Title = 2131492988;
    public static final int DownloadListActivity_Finished = 2131492987;
    public static final int DownloadListActivity_Aborted = 2131492985;
    public static final int DownloadListActivity_Empty = 2131492986;
    public static final int DownloadNotification_DownloadInProgress = 2131492991;
    /**
     * The HistoryListActivity_ constants fill 2131493000 through 2131493007: LastMonth is lowest,
     * then LastSevenDays, MenuDelete, MenuOpenInTab, Older, Title and Today, with Yesterday at
     * 2131493007. These are different numbers from Commons_Today (2131492967) and
     * Commons_Yesterday (2131492971), so the two "today" names cannot be swapped for each other.
     */
    public static final int HistoryListActivity_Today = 2131493006;
    public static final int HistoryListActivity_Yesterday = 2131493007;
    public static final int Commons_DaysAgo = 2131492939;
    public static final int HistoryListActivity_LastSevenDays = 2131493001;
    public static final int HistoryListActivity_LastMonth = 2131493000;
    public static final int HistoryListActivity_Older = 2131493004;
    /**
     * DATE_FORMAT_ISO8601 is an int, 2131492975, and not a pattern string. It cannot be handed to
     * a date formatter as it stands.
     */
    public static final int DATE_FORMAT_ISO8601 = 2131492975;
    public static final int HistoryListActivity_Title = 2131493005;
    /**
     * BrowserMainClass (2131492917) and Browserpkg (2131492918) follow BookmarksListActivity_Title
     * (2131492916). BrowsingTimeLeftMessage (2131492919) and ButtonUpdateApps (2131492920) come
     * right after them, which ends just below the Commons_ run at 2131492921.
     */
    public static final int BrowserMainClass = 2131492917;
    public static final int Browserpkg = 2131492918;
    public static final int BookmarksHistoryActivity_MenuCopyLinkUrl = 2131492891;
    public static final int Commons_Close = 2131492936;
    public static final int Commons_Enable = 2131492942;
    public static final int searchEngine = 2131493241;
    public static final int startpage = 2131493250;
    public static final int settings = 2131493244;
    public static final int change_pass = 2131493180;
    public static final int loading = 2131493225;
    public static final int settings_desc = 2131493248;

    /**
     * application_folder is 2131493173, one above the last abc_ value (2131493172). authority
     * follows at 2131493174.
     */
    public static final int application_folder = 2131493173;
    public static final int ok = 2131493227;
    public static final int pass_no_matched = 2131493229;
    public static final int confirm_password = 2131493200;
    public static final int pass_min_6 = 2131493228;
    public static final int setup_pass = 2131493249;
    public static final int label_password = 2131493224;
    public static final int initializing = 2131493223;
    public static final int type_password = 2131493252;
    public static final int login_summary = 2131493226;
    public static final int Commons_Bookmark = 2131492925;

    /**
     * HomepagePreferenceActivity_Prompt is 2131493008 and HomepagePreferenceActivity_Title is
     * 2131493009. Both sit between the HistoryListActivity_ run (ending at 2131493007) and the
     * HttpAuthenticationDialog_ values starting at 2131493010.
     */
    public static final int HomepagePreferenceActivity_Prompt = 2131493008;
    public static final int Commons_Previous = 2131492953;
    public static final int Commons_Unlock = 2131492968;

    /**
     * ApplicationDescription (2131492884), ApplicationName (2131492885) and ApplicationNameUrl
     * (2131492886) are consecutive. ApplicationName is declared far below, near the filter_server_
     * constants.
     */
    public static final int ApplicationDescription = 2131492884;
    public static final int ApplicationNameUrl = 2131492886;
    public static final int BlockApplicationTitle = 2131492890;
    public static final int UninstallDesc = 2131493130;
    public static final int UninstallApplication = 2131493129;
    public static final int Commons_Downloads = 2131492941;
    public static final int Commons_History = 2131492944;
    public static final int Commons_Yesterday = 2131492971;
    public static final int Customer_name = 2131492974;
    public static final int Commons_Home = 2131492945;
    public static final int HistoryListActivity_MenuDelete = 2131493002;
    public static final int HistoryListActivity_MenuOpenInTab = 2131493003;
    public static final int Commons_ClearHistory = 2131492931;
    public static final int Commons_PleaseWait = 2131492952;
    public static final int Commons_ClearingHistory = 2131492935;
    /**
     * block_applications_Desc (2131493177) is one below block_apps (2131493178), and
     * block_settings follows at 2131493179.
     */
    public static final int block_apps = 2131493178;
    public static final int block_applications_Desc = 2131493177;
    public static final int BookmarksListActivity_MenuOpenInTab = 2131492911;
    public static final int BookmarksListActivity_MenuEditBookmark = 2131492910;
    public static final int BookmarksListActivity_MenuDeleteBookmark = 2131492909;
    public static final int BookmarksListActivity_MenuAddBookmark = 2131492908;
    public static final int BookmarksListActivity_ImportBookmarks = 2131492905;
    public static final int BookmarksListActivity_ImportingBookmarks = 2131492907;
    public static final int BookmarksListActivity_MenuSortMode = 2131492912;
    public static final int BookmarksListActivity_MostUsedSortMode = 2131492913;
    public static final int BookmarksListActivity_RecentSortMode = 2131492914;
    public static final int BookmarksListActivity_AlphaSortMode = 2131492892;
    public static final int BookmarksListActivity_ClearingBookmarks = 2131492900;
    public static final int BookmarksListActivity_ClearBookmarks = 2131492899;
    public static final int BookmarksListActivity_ExportBookmarks = 2131492902;
    public static final int BookmarksListActivity_ExportingBookmarks = 2131492904;
    public static final int BookmarksListActivity_BookmarksExportSDCardDoneTitle = 2131492896;
    public static final int BookmarksListActivity_BookmarksExportSDCardDoneMessage = 2131492895;
    public static final int BookmarksListActivity_BookmarksExportSDCardFailedTitle = 2131492898;
    public static final int BookmarksListActivity_BookmarksExportSDCardFailedMessage = 2131492897;
    public static final int BookmarksListActivity_ExportDialogTitle = 2131492903;
    public static final int BookmarksListActivity_AndroidExportTarget = 2131492893;
    public static final int Commons_UrlCopyToastMessage = 2131492969;
    public static final int Commons_TextCopyToastMessage = 2131492966;
    public static final int filter_registration = 2131493213;
    public static final int Commons_NoUndoMessage = 2131492949;
    public static final int No_Internet_Msg = 2131493055;
    public static final int Trail_Dialog_Activate = 2131493126;
    public static final int Main_ShareChooserTitle = 2131493044;

    /**
     * disable_device_admin is 2131493205 and enable_device_admin is 2131493206.
     * device_admin_disable_warn takes 2131493204, just below both.
     */
    public static final int disable_device_admin = 2131493205;
    public static final int Commons_ClearCache = 2131492928;
    public static final int Commons_ClearCookies = 2131492929;
    public static final int Commons_ClearingCache = 2131492932;
    public static final int Commons_ClearingCookies = 2131492933;
    public static final int Commons_SDCardErrorSDUnavailable = 2131492956;
    public static final int Commons_Options = 2131492951;
    public static final int Commons_ClearFormData = 2131492930;
    public static final int Commons_ClearingFormData = 2131492934;


    /**
     * The filter_ constants take 2131493210 through 2131493215: filter_Active, filter_InActive,
     * filter_block_page, filter_registration, filter_server_name, filter_server_port.
     */
    public static final int filter_block_page = 2131493212;

    public static final int properties_file_name = 2131493232;

    public static final int Main_MenuShowHistory = 2131493042;
    public static final int Main_MenuShowDownloads = 2131493041;
    public static final int Main_MenuExit = 2131493028;
    public static final int Main_MenuShowBookmarks = 2131493040;
    public static final int Main_ToastTabSwitchMessage = 2131493046;
    public static final int Main_ToastTabSwitchFullMessage = 2131493045;

    /**
     * The AboutActivity_ constants fill 2131492869 through 2131492873: LicenseText,
     * LicenseTextValue, Title, UrlTextValue, and VersionText (declared later) at 2131492873.
     */
    public static final int AboutActivity_Title = 2131492871;
    public static final int AboutActivity_LicenseText = 2131492869;
    public static final int AboutActivity_LicenseTextValue = 2131492870;
    public static final int AboutActivity_UrlTextValue = 2131492872;
    /**
     * The PreferencesActivity_ constants fill 2131493070 through 2131493121, 52 numbers with no
     * gap. In each Summary/Title pair the Summary is one lower: UninstallParentalControlSummary is
     * 2131493120 and its Title 2131493121.
     */
    public static final int PreferencesActivity_UninstallParentalControlTitle = 2131493121;
    public static final int PreferencesActivity_ClearCacheOnExitPreferenceTitle = 2131493078;
    public static final int PreferencesActivity_UninstallParentalControlSummary = 2131493120;
    public static final int PreferencesActivity_ClearCacheOnExitPreferenceSummary = 2131493077;
    public static final int PreferencesActivity_UIPreferenceTitle = 2131493119;
    public static final int PreferencesActivity_DefaultZoomMedium = 2131493081;
    public static final int PreferencesActivity_DefaultZoomFar = 2131493080;
    public static final int PreferencesActivity_DefaultZoomClose = 2131493079;
    public static final int PreferencesActivity_DefaultZoomPreferenceSummary = 2131493082;
    public static final int PreferencesActivity_HomepageCustom = 2131493101;
    public static final int PreferencesActivity_DefaultZoomPreferenceTitle = 2131493083;
    public static final int PreferencesActivity_LoadImagesPreferenceTitle = 2131493103;
    public static final int PreferencesActivity_LoadImagesPreferenceSummary = 2131493102;
    public static final int PreferencesActivity_UIPreferenceSummary = 2131493118;
    public static final int PreferencesActivity_HomePagePreferenceSummary = 2131493099;
    public static final int PreferencesActivity_HomePagePreferenceTitle = 2131493100;
    public static final int PreferencesActivity_PrivacyPreferenceSummary = 2131493110;
    public static final int PreferencesActivity_PrivacyClearFormDataTitle = 2131493108;
    public static final int PreferencesActivity_PrivacyClearCookiesTitle = 2131493107;
    public static final int PreferencesActivity_AboutPreferenceSummary = 2131493071;
    public static final int PreferencesActivity_PrivacyPreferenceTitle = 2131493111;
    public static final int PreferencesActivity_AboutPreferenceTitle = 2131493072;
    public static final int PreferencesActivity_PrivacyClearCacheTitle = 2131493106;
    public static final int PreferencesActivity_PrivacyClearHistoryTitle = 2131493109;
    public static final int PreferencesActivity_AdBlockerWhiteListPreferenceSummary = 2131493074;
    public static final int PreferencesActivity_AdBlockerWhiteListPreferenceTitle = 2131493075;
    public static final int PreferencesActivity_EnablePasswordsPreferenceTitle = 2131493095;
    public static final int PreferencesActivity_EnablePasswordsPreferenceSummary = 2131493094;
    public static final int PreferencesActivity_EnableDATitle = 2131493089;
    public static final int PreferencesActivity_EnableCookiesPreferenceTitle = 2131493087;
    public static final int PreferencesActivity_EnableDASummary = 2131493088;
    public static final int PreferencesActivity_EnableCookiesPreferenceSummary = 2131493086;
    public static final int PreferencesActivity_HistorySizePreferenceTitle = 2131493098;
    public static final int PreferencesActivity_BrowserSettingsCategoryTitle = 2131493076;
    public static final int PreferencesActivity_AdBlockerSettingsCategoryTitle = 2131493073;
    public static final int PreferencesActivity_HistorySizePreferenceSummary = 2131493097;
    public static final int PreferencesActivity_RestartDialogTitle = 2131493117;
    public static final int PreferencesActivity_EnableFormDataPreferenceTitle = 2131493093;
    public static final int PreferencesActivity_EnableFormDataPreferenceSummary = 2131493092;
    public static final int PreferencesActivity_RestartDialogMessage = 2131493116;
    public static final int PreferencesActivity_GeneralSettingsCategoryTitle = 2131493096;
    public static final int PreferencesActivity_AboutCategoryTitle = 2131493070;
    public static final int PreferencesActivity_ParentalControlSummary = 2131493104;
    public static final int PreferencesActivity_ParentalControlTitle = 2131493105;

    /**
     * APP_Block_Message holds 2131492864, the smallest value in the class. The other APP_Block_
     * constants follow at 2131492865 through 2131492868.
     */
    public static final int APP_Block_Message = 2131492864;
    public static final int APP_Block_Message_OnScreen = 2131492865;
    public static final int APP_Block_TimeLimit_Message = 2131492866;
    public static final int APP_Block_Time_Message = 2131492867;
    public static final int APP_Block_Time_Message_Suffix = 2131492868;
    public static final int Apps_usage_message = 2131492888;
    public static final int Apps_usage_warning = 2131492889;
    public static final int AdBlockerWhiteListActivity_Empty = 2131492877;
    public static final int AdBlockerWhiteListActivity_AddMessage = 2131492875;
    /**
     * GCM_Project_Sender_ID is an int constant, 2131492999, like every other field here. Any
     * caller that needs the sender text must turn this number into text first.
     */
    public static final int GCM_Project_Sender_ID = 2131492999;
    public static final int ApplicationName = 2131492885;
    public static final int filter_server_name = 2131493214;
    public static final int filter_server_port = 2131493215;
    public static final int authority = 2131493174;
    public static final int Commons_Today = 2131492967;
    /**
     * DBName is an int, 2131492979, one above DA_Warning_Title (2131492978). A caller cannot use
     * it directly as a database file name string.
     */
    public static final int DBName = 2131492979;
    public static final int AdBlockerWhiteListActivity_Title = 2131492878;
    public static final int AddShortcutActivity_TitleLabel = 2131492880;
    public static final int PCLoginActivity_Title = 2131493064;
    public static final int AboutActivity_VersionText = 2131492873;
    public static final int AddShortcutActivity_Title = 2131492879;

    /**
     * The PC_User_ constants take 2131493058 through 2131493061: Name, Password, Token, isLogedIn.
     * They are declared in a different order across several lines.
     */
    public static final int PC_User_Name = 2131493058;
    public static final int PCLoginActivity_Login = 2131493062;
    public static final int HttpAuthenticationDialog_DialogTitle = 2131493010;
    public static final int Commons_AppStatusChange = 2131492923;
    public static final int InternetConnectionCheck = 2131493013;
    /**
     * basicAuth_client_id (2131493175) and basicAuth_client_secret (2131493176) are plain int
     * constants. Like the rest, their numbers are inlined into every class that uses them.
     */
    public static final int basicAuth_client_id = 2131493175;
    public static final int basicAuth_client_secret = 2131493176;

    public static final int PC_User_Password = 2131493059;

    public static final int PCLoginActivity_Password = 2131493063;
    public static final int Commons_Ok = 2131492950;
    public static final int PC_User_isLogedIn = 2131493061;
    public static final int HttpAuthenticationDialog_UserName = 2131493012;
    public static final int Deviceadmin_desc = 2131492983;
    public static final int PCRegisterActivity_EmailConfirm = 2131493067;

    /**
     * The PCLoginActivity_ constants take 2131493062 through 2131493065 (Login, Password, Title,
     * UserName). The PCRegisterActivity_ constants continue at 2131493066 through 2131493069.
     */
    public static final int PCLoginActivity_UserName = 2131493065;
    public static final int HttpAuthenticationDialog_Password = 2131493011;
    public static final int PCRegisterActivity_EmailConfirmMismatch = 2131493068;
    /**
     * Commons_No is 2131492948, directly below Commons_NoUndoMessage (2131492949), and far from
     * Commons_Yes at 2131492970.
     */
    public static final int Commons_No = 2131492948;
    public static final int Commons_AppStatusChangeMessage = 2131492924;
    public static final int DA_Description = 2131492976;
    public static final int PC_User_Token = 2131493060;
    public static final int DA_Warning_Message = 2131492977;
    public static final int DA_Warning_Title = 2131492978;
    public static final int Commons_JavaScriptDialog = 2131492946;
    public static final int BrowsingTimeLeftMessage = 2131492919;

    public static final int password_warn_message = 2131493230;
    public static final int un_install_confirmation = 2131493253;
    public static final int PCRegisterActivity_Email = 2131493066;
    public static final int device_admin_disable_warn = 2131493204;

    public static final int PCRegisterActivity_InvalidEmailID = 2131493069;

    /**
     * The rac_ constants take 2131493233 through 2131493237: baseurl, https_port,
     * port_failure_msg, port_success_msg, service_wsdl. rac_port_failure_msg is declared near the
     * top of the class.
     */
    public static final int rac_baseurl = 2131493233;
    public static final int rac_https_port = 2131493234;

    public static final int rac_port_success_msg = 2131493236;
    public static final int rac_service_wsdl = 2131493237;
    /**
     * debug_log_name is 2131493202 and error_log_name is 2131493207. Other constants, such as the
     * device admin pair, take numbers between them.
     */
    public static final int debug_log_name = 2131493202;
    public static final int error_log_name = 2131493207;
    public static final int No_app_selector = 2131493056;

    public static final int set_as_default = 2131493243;
    public static final int runtime_settings_message = 2131493240;
    public static final int rationaleDialogTitle = 2131493238;
    public static final int rationaleText = 2131493239;

    public static final int SecurityMessage = 2131493123;

    public static final int AdBlockerWhiteListActivity_ClearMessage = 2131492876;


    public static final int update_confirmation = 2131493254;

    /**
     * fcm_fallback_notification_channel_label is 2131493208, one below file_delete_summary
     * (2131493209). common_google_play_services_notification_channel_name (2131493188) falls
     * inside the common_google_play_services_ run declared lower down.
     */
    public static final int fcm_fallback_notification_channel_label = 2131493208;
    public static final int common_google_play_services_notification_channel_name = 2131493188;
    public static final int Commons_SDCardErrorNoSDMsg = 2131492955;

    public static final int ButtonUpdateApps = 2131492920;
    public static final int Commons_CloseTab = 2131492937;
    public static final int Commons_SDCardErrorTitle = 2131492957;
    public static final int Commons_SslExpired = 2131492959;
    /**
     * The Commons_Ssl constants run from SslExpired at 2131492959 to SslWarningsHeader at
     * 2131492964, each one higher than the line above.
     */
    public static final int Commons_SslIDMismatch = 2131492960;
    public static final int Commons_SslNotYetValid = 2131492961;
    public static final int Commons_SslUntrusted = 2131492962;
    public static final int Commons_SslWarning = 2131492963;
    public static final int Commons_SslWarningsHeader = 2131492964;
    /**
     * DownloadNotification_DownloadCanceled (2131492989), DownloadComplete (2131492990),
     * DownloadInProgress (2131492991) and DownloadStart (2131492992) are consecutive.
     * DownloadInProgress is declared near the top.
     */
    public static final int DownloadNotification_DownloadCanceled = 2131492989;
    public static final int DownloadNotification_DownloadComplete = 2131492990;
    public static final int DownloadNotification_DownloadStart = 2131492992;
    public static final int EditBookmarkActivity_TitleAdd = 2131492994;
    public static final int HomepagePreferenceActivity_Title = 2131493009;
    public static final int Main_DownloadErrorMsg = 2131493016;
    public static final int Main_VndErrorMessage = 2131493047;
    public static final int Main_VndErrorTitle = 2131493048;
    public static final int PreferencesActivity_EnableAdBlockerPreferenceSummary = 2131493084;
    public static final int PreferencesActivity_EnableAdBlockerPreferenceTitle = 2131493085;
    public static final int PreferencesActivity_EnableFilterSummary = 2131493090;
    public static final int PreferencesActivity_EnableFilterTitle = 2131493091;
    public static final int PreferencesActivity_RACBlockAppsSummary = 2131493112;
    public static final int PreferencesActivity_RACBlockAppsTitle = 2131493113;
    public static final int PreferencesActivity_RACUpdateAppstoServerSummary = 2131493114;
    public static final int PreferencesActivity_RACUpdateAppstoServerTitle = 2131493115;
    public static final int VideoLoading = 2131493135;

    /**
     * The abc_ constants fill 2131493142 through 2131493172, 31 numbers with no gap, each one
     * higher than the line before. A new abc_ entry cannot take the next number, 2131493173,
     * because application_folder already holds it.
     */
    public static final int abc_action_bar_home_description = 2131493142;
    public static final int abc_action_bar_home_description_format = 2131493143;
    public static final int abc_action_bar_home_subtitle_description_format = 2131493144;
    public static final int abc_action_bar_up_description = 2131493145;
    public static final int abc_action_menu_overflow_description = 2131493146;
    public static final int abc_action_mode_done = 2131493147;
    public static final int abc_activity_chooser_view_see_all = 2131493148;
    public static final int abc_activitychooserview_choose_application = 2131493149;
    public static final int abc_capital_off = 2131493150;
    public static final int abc_capital_on = 2131493151;
    public static final int abc_font_family_body_1_material = 2131493152;
    public static final int abc_font_family_body_2_material = 2131493153;
    public static final int abc_font_family_button_material = 2131493154;
    public static final int abc_font_family_caption_material = 2131493155;
    public static final int abc_font_family_display_1_material = 2131493156;
    public static final int abc_font_family_display_2_material = 2131493157;
    public static final int abc_font_family_display_3_material = 2131493158;
    public static final int abc_font_family_display_4_material = 2131493159;
    public static final int abc_font_family_headline_material = 2131493160;
    public static final int abc_font_family_menu_material = 2131493161;
    public static final int abc_font_family_subhead_material = 2131493162;
    public static final int abc_font_family_title_material = 2131493163;
    public static final int abc_search_hint = 2131493164;
    public static final int abc_searchview_description_clear = 2131493165;
    public static final int abc_searchview_description_query = 2131493166;
    public static final int abc_searchview_description_search = 2131493167;
    public static final int abc_searchview_description_submit = 2131493168;
    public static final int abc_searchview_description_voice = 2131493169;
    public static final int abc_shareactionprovider_share_with = 2131493170;
    public static final int abc_shareactionprovider_share_with_application = 2131493171;
    public static final int abc_toolbar_collapse_description = 2131493172;

    public static final int block_settings = 2131493179;
    public static final int clear_as_default = 2131493181;
    /**
     * The common_google_play_services_ constants fill 2131493182 through 2131493196, 15 numbers.
     * That includes notification_channel_name, declared elsewhere at 2131493188.
     * common_open_on_phone follows at 2131493197 and the two signin button values at 2131493198
     * and 2131493199.
     */
    public static final int common_google_play_services_enable_button = 2131493182;
    public static final int common_google_play_services_enable_text = 2131493183;
    public static final int common_google_play_services_enable_title = 2131493184;
    public static final int common_google_play_services_install_button = 2131493185;
    public static final int common_google_play_services_install_text = 2131493186;
    public static final int common_google_play_services_install_title = 2131493187;
    public static final int common_google_play_services_notification_ticker = 2131493189;
    public static final int common_google_play_services_unknown_issue = 2131493190;
    public static final int common_google_play_services_unsupported_text = 2131493191;
    public static final int common_google_play_services_update_button = 2131493192;
    public static final int common_google_play_services_update_text = 2131493193;
    public static final int common_google_play_services_update_title = 2131493194;
    public static final int common_google_play_services_updating_text = 2131493195;
    public static final int common_google_play_services_wear_update_text = 2131493196;
    public static final int common_open_on_phone = 2131493197;
    public static final int common_signin_button_text = 2131493198;
    public static final int common_signin_button_text_long = 2131493199;
    public static final int enable_device_admin = 2131493206;
    public static final int search_menu_title = 2131493242;
    public static final int settings_ApplicationTitle = 2131493245;
    /**
     * status_bar_notification_info_overflow is 2131493251. type_password (2131493252),
     * un_install_confirmation (2131493253) and update_confirmation (2131493254) sit above it.
     * 2131493254 is the largest value here, still 15990393 below Integer.MAX_VALUE, so every
     * constant fits in a positive int.
     */
    public static final int status_bar_notification_info_overflow = 2131493251;


}
