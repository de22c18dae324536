/*
 * Maps each string name to the int resource ID that Context.getString or Resources.getString takes
 * to fetch the matching text. The text can differ by device locale while the ID stays fixed. Only
 * public static final int constants are held, listed by name rather than by value. The 120 fields
 * fill exactly the 120 numbers from 2131361825 to 2131361944, each used once, with no gap. As
 * compile-time constants, the values are copied into readers when those are compiled.
 */
package se.lanteno.dynapp;

/**
 * The class is final with static fields only; nothing here creates or extends it.
 */
public final class R$string {
    /**
     * Because the listing is by name, values jump about: the first field is 2131361845, while the
     * lowest, app_name, is 2131361825 further down.
     */
    public static final int abc_action_bar_home_description = 2131361845;
    public static final int abc_action_bar_home_description_format = 2131361846;
    public static final int abc_action_bar_home_subtitle_description_format = 2131361847;
    public static final int abc_action_bar_up_description = 2131361848;
    public static final int abc_action_menu_overflow_description = 2131361849;
    public static final int abc_action_mode_done = 2131361850;
    public static final int abc_activity_chooser_view_see_all = 2131361851;
    public static final int abc_activitychooserview_choose_application = 2131361852;
    public static final int abc_capital_off = 2131361853;
    public static final int abc_capital_on = 2131361854;
    /**
     * The abc_font_family_ entries hold 2131361866 to 2131361877, yet they are listed before
     * abc_search_hint at 2131361855 because fields follow name order, not value order.
     */
    public static final int abc_font_family_body_1_material = 2131361866;
    public static final int abc_font_family_body_2_material = 2131361867;
    public static final int abc_font_family_button_material = 2131361868;
    public static final int abc_font_family_caption_material = 2131361869;
    public static final int abc_font_family_display_1_material = 2131361870;
    public static final int abc_font_family_display_2_material = 2131361871;
    public static final int abc_font_family_display_3_material = 2131361872;
    public static final int abc_font_family_display_4_material = 2131361873;
    public static final int abc_font_family_headline_material = 2131361874;
    public static final int abc_font_family_menu_material = 2131361875;
    public static final int abc_font_family_subhead_material = 2131361876;
    public static final int abc_font_family_title_material = 2131361877;
    public static final int abc_search_hint = 2131361855;
    public static final int abc_searchview_description_clear = 2131361856;
    public static final int abc_searchview_description_query = 2131361857;
    public static final int abc_searchview_description_search = 2131361858;
    public static final int abc_searchview_description_submit = 2131361859;
    public static final int abc_searchview_description_voice = 2131361860;
    public static final int abc_shareactionprovider_share_with = 2131361861;
    public static final int abc_shareactionprovider_share_with_application = 2131361862;
    public static final int abc_toolbar_collapse_description = 2131361863;
    /**
     * The six acra_ IDs fill 2131361889 to 2131361894, but by name they appear with last digits
     * 94, 89, 93, 91, 92, 90.
     */
    public static final int acra_dialog_text = 2131361894;
    public static final int acra_email = 2131361889;
    public static final int acra_notif_text = 2131361893;
    public static final int acra_notif_ticker_text = 2131361891;
    public static final int acra_notif_title = 2131361892;
    public static final int acra_toast_text = 2131361890;
    public static final int add_booking = 2131361917;
    public static final int add_contact = 2131361916;
    public static final int address = 2131361911;
    /**
     * This is the lowest ID in the class. Every other string ID is app_name plus 1 to 119; for
     * example, dynapp_interface_legacy_warning_message is 2131361825 + 119 = 2131361944.
     */
    public static final int app_name = 2131361825;
    public static final int app_scheme = 2131361938;
    public static final int appbar_scrolling_view_behavior = 2131361878;
    public static final int application_restarted = 2131361888;
    public static final int authorization = 2131361927;
    public static final int bottom_sheet_behavior = 2131361879;
    public static final int camera = 2131361924;
    public static final int can_not_open_file = 2131361886;
    public static final int cancel = 2131361928;
    public static final int change_font_size = 2131361897;
    public static final int character_counter_pattern = 2131361880;
    public static final int confirm_title = 2131361934;
    public static final int do_not_show_this_again = 2131361933;
    public static final int domain = 2131361931;
    public static final int download_message = 2131361895;
    public static final int drawer_close = 2131361919;
    public static final int drawer_open = 2131361918;
    public static final int dynapp_audio = 2131361932;
    /**
     * The dynapp_ names cover every number from 2131361829 to 2131361843, plus 2131361932,
     * 2131361943 and 2131361944, so names sharing a prefix need not share a block.
     */
    public static final int dynapp_download_button = 2131361831;
    public static final int dynapp_force_upgrade_message = 2131361829;
    public static final int dynapp_force_upgrade_title = 2131361830;
    public static final int dynapp_install_upgrade = 2131361837;
    public static final int dynapp_install_upgrade_button = 2131361836;
    public static final int dynapp_interface_legacy_warning_message = 2131361944;
    public static final int dynapp_interface_legacy_warning_title = 2131361943;
    public static final int dynapp_later_button = 2131361840;
    public static final int dynapp_retry_button = 2131361835;
    public static final int dynapp_upgrade_available = 2131361838;
    public static final int dynapp_upgrade_available_message = 2131361839;
    public static final int dynapp_upgrade_available_title = 2131361832;
    public static final int dynapp_upgrade_download_ready_message = 2131361834;
    public static final int dynapp_upgrade_fail = 2131361841;
    public static final int dynapp_upgrade_fail_button = 2131361843;
    public static final int dynapp_upgrade_fail_title = 2131361842;
    public static final int dynapp_upgrade_ready_message = 2131361833;
    public static final int email = 2131361912;
    public static final int empty_message = 2131361937;
    public static final int failed_to_start_camera = 2131361925;
    public static final int file_provider_suffix = 2131361844;
    public static final int gallery = 2131361923;
    public static final int high_format = 2131361899;
    public static final int install_youtube = 2131361898;
    public static final int internet_error = 2131361935;
    public static final int last_updated_format = 2131361901;
    public static final int loading_content = 2131361827;
    /**
     * If the text behind this ID holds format specifiers, getString(int, Object...) fills them
     * through String.format, while getString(int) returns the text with them unfilled.
     */
    public static final int loading_content_format = 2131361828;
    public static final int low_format = 2131361900;
    public static final int message = 2131361902;
    public static final int mobile = 2131361913;
    public static final int not_used = 2131361826;
    public static final int ok = 2131361903;
    public static final int oops = 2131361887;
    public static final int opening_format = 2131361906;
    public static final int password = 2131361930;
    public static final int password_toggle_content_description = 2131361881;
    /**
     * The four path_password_ IDs run 2131361882 to 2131361885, directly after
     * password_toggle_content_description at 2131361881.
     */
    public static final int path_password_eye = 2131361882;
    public static final int path_password_eye_mask_strike_through = 2131361883;
    public static final int path_password_eye_mask_visible = 2131361884;
    public static final int path_password_strike_through = 2131361885;
    /**
     * permission_denied_title is 2131361939, below its two message IDs 2131361940 and 2131361941,
     * even though title sorts after message by name.
     */
    public static final int permission_denied_message_camera = 2131361940;
    public static final int permission_denied_message_location = 2131361941;
    public static final int permission_denied_title = 2131361939;
    public static final int phone = 2131361914;
    public static final int remove = 2131361926;
    public static final int resource_not_found = 2131361896;
    public static final int search = 2131361904;
    public static final int search_menu_title = 2131361864;
    public static final int section_fallback_value = 2131361936;
    public static final int select_image_source = 2131361922;
    /**
     * settings, at 2131361942, fills the single number between the permission_denied IDs and the
     * two dynapp_interface_legacy_warning IDs.
     */
    public static final int settings = 2131361942;
    public static final int share = 2131361908;
    public static final int share_image = 2131361910;
    public static final int share_with = 2131361909;
    public static final int source = 2131361921;
    public static final int status_bar_notification_info_overflow = 2131361865;
    public static final int toggle_drawer = 2131361920;
    public static final int unable_to_open_document = 2131361905;
    public static final int username = 2131361929;
    public static final int web = 2131361915;
    /**
     * This is last by name but not by value, at 2131361907. A stale or mismatched ID passed to
     * getString either returns another entry's text or throws Resources.NotFoundException.
     */
    public static final int wrong_code = 2131361907;
}
