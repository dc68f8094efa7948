/*
 * Holds named integer identifiers as static final int fields, with no methods and no state that
 * changes. The names are in character-code order, so every name starting with a capital letter
 * comes before every name starting with a lowercase letter. The values rise down the list from
 * 2131230721 to 2131230950 but are not contiguous: 21 values in that span belong to no field. No
 * value appears twice, and the range does not overlap LayoutIds or MenuIds. These are constant
 * variables, so they can serve as case labels in a switch over an int without duplicate-label
 * errors.
 */
package app.resources;

/**
 * A final class with no declared constructor, so a public no-argument constructor exists. An
 * instance holds nothing, and every member is read as ViewIds.name.
 */
public final class ViewIds
{
    /**
     * Lowest value in the class. Later fields are larger but not always by one, so code must not
     * find a neighbouring identifier by adding or subtracting from this number.
     */
    public static final int AboutActivity_CloseBtn = 2131230721;
    public static final int AboutActivity_LicenseText = 2131230722;
    public static final int AboutActivity_UrlText = 2131230723;
    public static final int AboutActivity_VersionText = 2131230724;
    public static final int ActivateDeviceAdminActivity_ActivateBtn = 2131230725;
    public static final int ActivateDeviceAdminActivity_Cancel = 2131230726;
    public static final int AdBlockerWhiteListRow_Title = 2131230727;
    public static final int AddShortcutActivity_BtnCancel = 2131230728;
    public static final int AddShortcutActivity_BtnOk = 2131230729;
    public static final int AddShortcutActivity_TitleLabel = 2131230730;
    public static final int AddShortcutActivity_TitleValue = 2131230731;
    public static final int AddtoBookmark = 2131230732;
    public static final int AddtoHomeScreen = 2131230733;
    public static final int AppsUsageActivity_CloseBtn = 2131230734;
    public static final int AutocompleteImageView = 2131230735;
    public static final int AutocompleteTitle = 2131230736;
    public static final int AutocompleteUrl = 2131230737;
    public static final int BaseSpinnerCustomPreferenceCancel = 2131230738;
    public static final int BaseSpinnerCustomPreferenceEditText = 2131230739;
    public static final int BaseSpinnerCustomPreferenceOk = 2131230740;
    public static final int BaseSpinnerCustomPreferenceSpinner = 2131230741;
    public static final int BookmarkRow_Thumbnail = 2131230742;
    public static final int BookmarkRow_Title = 2131230743;
    public static final int BookmarkRow_Url = 2131230744;
    public static final int Bookmarks = 2131230745;
    public static final int BookmarksListActivity_EmptyTextView = 2131230746;
    public static final int BookmarksListActivity_List = 2131230747;
    /**
     * Shows one of the skipped values: BookmarksListActivity_List is 2131230747, and adding one
     * gives 2131230748, which no field holds. The next field, ChangelogActivity_CloseBtn, is
     * 2131230749.
     */
    public static final int ChangelogActivity_CloseBtn = 2131230749;
    public static final int ChangelogContent = 2131230750;
    public static final int CloseTab = 2131230751;
    public static final int DeviceAdminActivity_CloseBtn = 2131230752;
    public static final int DownloadRow_FileName = 2131230753;
    public static final int DownloadRow_OpenBtn = 2131230754;
    public static final int DownloadRow_ProgressBar = 2131230755;
    public static final int DownloadRow_StopBtn = 2131230756;
    public static final int Downloads = 2131230757;
    public static final int EditBookmarkActivity_BtnCancel = 2131230758;
    public static final int EditBookmarkActivity_BtnOk = 2131230759;
    public static final int EditBookmarkActivity_TitleLabel = 2131230760;
    public static final int EditBookmarkActivity_TitleValue = 2131230761;
    public static final int EditBookmarkActivity_UrlLabel = 2131230762;
    public static final int EditBookmarkActivity_UrlValue = 2131230763;
    /**
     * Skips 2131230764. EditBookmarkActivity_UrlValue ends at 2131230763 and this field starts at
     * 2131230765.
     */
    public static final int GoBtn = 2131230765;
    public static final int HistoryRow_Title = 2131230766;
    public static final int HistoryRow_Url = 2131230767;
    public static final int HomeBtn = 2131230768;
    public static final int InstallCert = 2131230769;
    public static final int JavaScriptPromptInput = 2131230770;
    public static final int JavaScriptPromptMessage = 2131230771;
    public static final int LinearLayout01 = 2131230772;
    /**
     * Skips 2131230773 after LinearLayout01 (2131230772). This field and MainLayout, which follows
     * at 2131230775, are separate identifiers with adjacent values.
     */
    public static final int MainContainer = 2131230774;
    public static final int MainLayout = 2131230775;
    public static final int MobileViewListRow_Title = 2131230776;
    public static final int NewTab = 2131230777;
    public static final int NextBtn = 2131230778;
    public static final int PCLoginActivity_CloseBtn = 2131230779;
    public static final int PCLoginActivity_LoginBtn = 2131230780;
    public static final int PCLoginActivity_etLogin = 2131230781;
    public static final int PCLoginActivity_etPassword = 2131230782;
    public static final int PCLoginActivity_etUserName = 2131230783;
    public static final int PCRegisterActivity_CloseBtn = 2131230784;
    public static final int PCRegisterActivity_SubmitBtn = 2131230785;
    public static final int PCRegisterActivity_etEmail = 2131230786;
    public static final int PCRegisterActivity_etEmailConfirm = 2131230787;
    public static final int PCValidateActivity_CloseBtn = 2131230788;
    public static final int PCValidateActivity_LoginBtn = 2131230789;
    public static final int PCValidateActivity_etLogin = 2131230790;
    public static final int PCValidateActivity_etPassword = 2131230791;
    /**
     * Two values, 2131230792 and 2131230793, are skipped before this field. It sorts ahead of
     * Settings because '_' (code 95) is lower than 't' (code 116) at the fourth character.
     */
    public static final int Set_Default_browser = 2131230794;
    public static final int Settings = 2131230795;
    public static final int Share = 2131230796;
    public static final int ShowTabs = 2131230797;
    public static final int StopBtn = 2131230798;
    public static final int UrlText = 2131230799;
    public static final int ViewFlipper = 2131230800;
    public static final int WebViewProgress = 2131230801;
    /**
     * First name in lowercase. It follows WebViewProgress (2131230801) even though 'a' comes
     * before 'W' in the alphabet, because lowercase letters have higher character codes than
     * capitals.
     */
    public static final int action0 = 2131230802;
    public static final int action_bar = 2131230803;
    public static final int action_bar_activity_content = 2131230804;
    public static final int action_bar_container = 2131230805;
    public static final int action_bar_root = 2131230806;
    public static final int action_bar_spinner = 2131230807;
    public static final int action_bar_subtitle = 2131230808;
    public static final int action_bar_title = 2131230809;
    public static final int action_container = 2131230810;
    public static final int action_context_bar = 2131230811;
    public static final int action_divider = 2131230812;
    public static final int action_image = 2131230813;
    public static final int action_menu_divider = 2131230814;
    public static final int action_menu_presenter = 2131230815;
    public static final int action_mode_bar = 2131230816;
    public static final int action_mode_bar_stub = 2131230817;
    public static final int action_mode_close_button = 2131230818;
    public static final int action_text = 2131230819;
    public static final int actions = 2131230820;
    public static final int activity_chooser_view_content = 2131230821;
    public static final int add = 2131230822;
    public static final int adjust_height = 2131230823;
    public static final int adjust_width = 2131230824;
    public static final int alertTitle = 2131230825;
    /**
     * Skips 2131230826 after alertTitle (2131230825). Further single skips occur after auto,
     * blocking, chronometer, deviceadmin_name, edit_query and home.
     */
    public static final int appsusage_name = 2131230827;
    public static final int async = 2131230828;
    public static final int auto = 2131230829;
    public static final int blk_pkg_name = 2131230831;
    public static final int blocking = 2131230832;
    public static final int btn_block_settings = 2131230834;
    public static final int btn_change_password = 2131230835;
    public static final int btn_set_pass = 2131230836;
    public static final int btn_settings = 2131230837;
    public static final int buttonPanel = 2131230838;
    public static final int cancel_action = 2131230839;
    public static final int ceck_pass = 2131230840;
    public static final int chbox_manage_apps = 2131230841;
    public static final int checkbox = 2131230842;
    public static final int chronometer = 2131230843;
    public static final int confirm_pass = 2131230845;
    public static final int contentPanel = 2131230846;
    public static final int custom = 2131230847;
    public static final int customPanel = 2131230848;
    public static final int dark = 2131230849;
    public static final int decor_content_parent = 2131230850;
    public static final int default_activity_button = 2131230851;
    public static final int deviceadmin_name = 2131230852;
    public static final int edit_query = 2131230854;
    public static final int end_padder = 2131230856;
    public static final int expand_activities_button = 2131230857;
    public static final int expanded_menu = 2131230858;
    public static final int filter_status = 2131230859;
    public static final int forever = 2131230860;
    public static final int home = 2131230861;
    /**
     * Preceded by a skip: home is 2131230861, and this field is 2131230863, not 2131230862.
     */
    public static final int icon = 2131230863;
    public static final int icon_group = 2131230864;
    public static final int icon_only = 2131230865;
    public static final int image = 2131230867;
    public static final int info = 2131230868;
    public static final int italic = 2131230869;
    public static final int light = 2131230870;
    public static final int line1 = 2131230871;
    public static final int line3 = 2131230872;
    public static final int listMode = 2131230873;
    public static final int list_item = 2131230874;
    public static final int media_actions = 2131230875;
    public static final int message = 2131230876;
    public static final int multiply = 2131230878;
    public static final int name = 2131230879;
    public static final int none = 2131230881;
    public static final int normal = 2131230882;
    public static final int notification_background = 2131230883;
    public static final int notification_main_column = 2131230884;
    public static final int notification_main_column_container = 2131230885;
    public static final int parentPanel = 2131230886;
    public static final int pass = 2131230887;
    public static final int password_edit = 2131230888;
    public static final int progress_circular = 2131230889;
    public static final int progress_horizontal = 2131230890;
    public static final int radio = 2131230891;
    public static final int right_icon = 2131230892;
    public static final int right_side = 2131230893;
    public static final int screen = 2131230894;
    public static final int scrollIndicatorDown = 2131230895;
    public static final int scrollIndicatorUp = 2131230896;
    public static final int scrollView = 2131230897;
    public static final int search_badge = 2131230898;
    public static final int search_bar = 2131230899;
    public static final int search_button = 2131230900;
    public static final int search_close_btn = 2131230901;
    public static final int search_edit_frame = 2131230902;
    public static final int search_go_btn = 2131230903;
    public static final int search_mag_icon = 2131230904;
    public static final int search_plate = 2131230905;
    public static final int search_src_text = 2131230906;
    public static final int search_voice_btn = 2131230907;
    public static final int select_dialog_listview = 2131230908;
    public static final int shortcut = 2131230909;
    /**
     * Widest skip in the class. shortcut is 2131230909, and three values, 2131230910 to
     * 2131230912, belong to no field before this one at 2131230913.
     */
    public static final int spacer = 2131230913;
    public static final int split_action_bar = 2131230914;
    public static final int src_atop = 2131230915;
    public static final int src_in = 2131230916;
    public static final int src_over = 2131230917;
    public static final int standard = 2131230918;
    public static final int status_bar_latest_event_content = 2131230919;
    public static final int submenuarrow = 2131230920;
    public static final int submit_area = 2131230921;
    public static final int tabMode = 2131230922;
    public static final int tabs_favicon = 2131230923;
    public static final int tabs_id = 2131230924;
    public static final int tabs_title = 2131230925;
    public static final int tabs_url = 2131230926;
    /**
     * The text... names show the character-code order: text, then text2 ('2' is 50), textSpacer...
     * ('S' is 83), textView1 and textView2 ('V' is 86), then text_lock ('_' is 95). Each value is
     * one more than the one before.
     */
    public static final int text = 2131230927;
    public static final int text2 = 2131230928;
    public static final int textSpacerNoButtons = 2131230929;
    public static final int textSpacerNoTitle = 2131230930;
    public static final int textView1 = 2131230931;
    public static final int textView2 = 2131230932;
    public static final int text_lock = 2131230933;
    public static final int time = 2131230934;
    public static final int title = 2131230935;
    public static final int titleDividerNoCustom = 2131230936;
    public static final int title_template = 2131230937;
    /**
     * Skips 2131230938 after title_template (2131230937).
     */
    public static final int topPanel = 2131230939;
    public static final int uniform = 2131230940;
    public static final int up = 2131230941;
    public static final int updateBtn = 2131230942;
    /**
     * Skips 2131230943 after updateBtn (2131230942).
     */
    public static final int username_edit = 2131230944;
    /**
     * webView1, webview and webviewlayout differ only in case or suffix, but they hold three
     * distinct values: 2131230945, 2131230946 and 2131230947. webview here is not
     * LayoutIds.webview (2131361872), and both are plain int, so using the wrong one still
     * compiles.
     */
    public static final int webView1 = 2131230945;
    public static final int webview = 2131230946;
    public static final int webviewlayout = 2131230947;
    public static final int wide = 2131230948;
    /**
     * Highest value in the class, preceded by one last skip at 2131230949. The span from
     * 2131230721 to 2131230950 covers 230 values while 209 fields are declared, so 21 values in
     * the span match no field.
     */
    public static final int wrap_content = 2131230950;
}
