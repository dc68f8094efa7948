/*
 * Holds named integer identifiers as static final int fields, with no methods and no state that
 * changes. The values form one unbroken run from 2131361792 to 2131361872, each one greater than
 * the one before. The names are in character-code order, so an entry's value depends on where its
 * name falls in that order. The run never overlaps the ranges used in ViewIds (2131230721 to
 * 2131230950) or the single MenuIds value (2131427328), so a value from here never equals one from
 * those classes.
 */
package app.resources;

/**
 * A final class with no declared constructor, so Java gives it a public no-argument one. It has no
 * instance fields, so a new instance carries nothing and the fields are read only as
 * LayoutIds.name.
 */
public final class LayoutIds
{
    /**
     * Each later field is this value plus its distance down the list. The 81 fields run to
     * 2131361872, which is 2131361792 + 80, so no value is skipped. A value between the two ends
     * is therefore always one of these fields.
     */
    public static final int abc_action_bar_title_item = 2131361792;
    public static final int abc_action_bar_up_container = 2131361793;
    public static final int abc_action_bar_view_list_nav_layout = 2131361794;
    public static final int abc_action_menu_item_layout = 2131361795;
    public static final int abc_action_menu_layout = 2131361796;
    public static final int abc_action_mode_bar = 2131361797;
    public static final int abc_action_mode_close_item_material = 2131361798;
    public static final int abc_activity_chooser_view = 2131361799;
    public static final int abc_activity_chooser_view_list_item = 2131361800;
    public static final int abc_alert_dialog_button_bar_material = 2131361801;
    public static final int abc_alert_dialog_material = 2131361802;
    public static final int abc_alert_dialog_title_material = 2131361803;
    public static final int abc_dialog_title_material = 2131361804;
    public static final int abc_expanded_menu_layout = 2131361805;
    public static final int abc_list_menu_item_checkbox = 2131361806;
    public static final int abc_list_menu_item_icon = 2131361807;
    public static final int abc_list_menu_item_layout = 2131361808;
    public static final int abc_list_menu_item_radio = 2131361809;
    public static final int abc_popup_menu_header_item_layout = 2131361810;
    public static final int abc_popup_menu_item_layout = 2131361811;
    public static final int abc_screen_content_include = 2131361812;
    public static final int abc_screen_simple = 2131361813;
    public static final int abc_screen_simple_overlay_action_mode = 2131361814;
    public static final int abc_screen_toolbar = 2131361815;
    public static final int abc_search_dropdown_item_icons_2line = 2131361816;
    public static final int abc_search_view = 2131361817;
    public static final int abc_select_dialog_material = 2131361818;
    /**
     * Comes right after the abc_ block because names are compared character by character: both
     * start with "ab", and 'c' sorts before 'o'.
     */
    public static final int aboutactivity = 2131361819;
    public static final int action_bar_main = 2131361820;
    public static final int activatedeviceadminactivity = 2131361821;
    public static final int adblockerwhitelistactivity = 2131361822;
    public static final int adblockerwhitelistrow = 2131361823;
    public static final int addshortcutactivity = 2131361824;
    public static final int application_locker_main = 2131361825;
    public static final int application_locker_settings = 2131361826;
    public static final int appsusageactivateactivity = 2131361827;
    public static final int base_spinner_custom_preference_activity = 2131361828;
    public static final int bookmarkrow = 2131361829;
    public static final int bookmarkshistoryactivity = 2131361830;
    public static final int bookmarkslistactivity = 2131361831;
    public static final int changelogactivity = 2131361832;
    public static final int deviceadminactivateactivity = 2131361833;
    public static final int dialog_set_password = 2131361834;
    public static final int downloadrow = 2131361835;
    public static final int downloadslistactivity = 2131361836;
    public static final int editbookmarkactivity = 2131361837;
    public static final int historyrow = 2131361838;
    public static final int http_auth_dialog = 2131361839;
    public static final int javascriptpromptdialog = 2131361840;
    public static final int list_item_app = 2131361841;
    /**
     * Java treats a static final int with a constant initializer as a constant variable. Each
     * class that reads it gets its own copy of the value when that class is built, so changing a
     * number here reaches other code only after that code is rebuilt.
     */
    public static final int main = 2131361842;
    public static final int mobile_view_list_activity = 2131361843;
    public static final int mobile_view_list_row = 2131361844;
    public static final int notification_action = 2131361845;
    public static final int notification_action_tombstone = 2131361846;
    public static final int notification_media_action = 2131361847;
    public static final int notification_media_cancel_action = 2131361848;
    public static final int notification_template_big_media = 2131361849;
    public static final int notification_template_big_media_custom = 2131361850;
    public static final int notification_template_big_media_narrow = 2131361851;
    public static final int notification_template_big_media_narrow_custom = 2131361852;
    public static final int notification_template_custom_big = 2131361853;
    public static final int notification_template_icon_group = 2131361854;
    public static final int notification_template_lines_media = 2131361855;
    public static final int notification_template_media = 2131361856;
    public static final int notification_template_media_custom = 2131361857;
    public static final int notification_template_part_chronometer = 2131361858;
    public static final int notification_template_part_time = 2131361859;
    public static final int pc_register_avtivity = 2131361860;
    public static final int pc_settings_activity = 2131361861;
    public static final int pcloginactivity = 2131361862;
    public static final int pcvalidateactivity = 2131361863;
    public static final int preferencesactivity = 2131361864;
    public static final int select_dialog_item_material = 2131361865;
    public static final int select_dialog_multichoice_material = 2131361866;
    public static final int select_dialog_singlechoice_material = 2131361867;
    public static final int support_simple_spinner_dropdown_item = 2131361868;
    public static final int tab_row_layout = 2131361869;
    public static final int tooltip = 2131361870;
    public static final int url_autocomplete_line = 2131361871;
    /**
     * Has the same name as ViewIds.webview but a different value (2131361872 against 2131230946).
     * Both are plain int, so passing one where the other belongs compiles without complaint.
     */
    public static final int webview = 2131361872;
}
