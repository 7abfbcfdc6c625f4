/*
 * Declares only static final int constants with literal values, so the compiler copies each value
 * into every class that reads it, and changing one means rebuilding those classes. Values rise
 * strictly in declaration order, with gaps between some neighbours.
 */
package app.services.trust;

public final class StringIds {
    /**
     * Lowest value in the table, one below the first abc_ constant.
     */
    public static final int _keystorekey = 2131689473;

    /**
     * The abc_ run is contiguous: each value is one more than the previous, from 2131689474
     * through 2131689500.
     */
    public static final int abc_action_bar_home_description = 2131689474;

    public static final int abc_action_bar_up_description = 2131689475;

    public static final int abc_action_menu_overflow_description = 2131689476;

    public static final int abc_action_mode_done = 2131689477;

    public static final int abc_activity_chooser_view_see_all = 2131689478;

    public static final int abc_activitychooserview_choose_application = 2131689479;

    public static final int abc_capital_off = 2131689480;

    public static final int abc_capital_on = 2131689481;

    public static final int abc_menu_alt_shortcut_label = 2131689482;

    public static final int abc_menu_ctrl_shortcut_label = 2131689483;

    public static final int abc_menu_delete_shortcut_label = 2131689484;

    public static final int abc_menu_enter_shortcut_label = 2131689485;

    public static final int abc_menu_function_shortcut_label = 2131689486;

    public static final int abc_menu_meta_shortcut_label = 2131689487;

    public static final int abc_menu_shift_shortcut_label = 2131689488;

    public static final int abc_menu_space_shortcut_label = 2131689489;

    public static final int abc_menu_sym_shortcut_label = 2131689490;

    public static final int abc_prepend_shortcut_label = 2131689491;

    public static final int abc_search_hint = 2131689492;

    public static final int abc_searchview_description_clear = 2131689493;

    public static final int abc_searchview_description_query = 2131689494;

    public static final int abc_searchview_description_search = 2131689495;

    public static final int abc_searchview_description_submit = 2131689496;

    public static final int abc_searchview_description_voice = 2131689497;

    public static final int abc_shareactionprovider_share_with = 2131689498;

    public static final int abc_shareactionprovider_share_with_application = 2131689499;

    public static final int abc_toolbar_collapse_description = 2131689500;

    /**
     * Jumps 23 past the end of the abc_ run.
     */
    public static final int app_name = 2131689523;

    /**
     * The common_ run is contiguous from 2131689701 through 2131689719, nineteen values.
     */
    public static final int common_google_play_services_enable_button = 2131689701;

    public static final int common_google_play_services_enable_text = 2131689702;

    public static final int common_google_play_services_enable_title = 2131689703;

    public static final int common_google_play_services_install_button = 2131689704;

    public static final int common_google_play_services_install_text = 2131689705;

    public static final int common_google_play_services_install_title = 2131689706;

    public static final int common_google_play_services_notification_channel_name = 2131689707;

    public static final int common_google_play_services_notification_ticker = 2131689708;

    public static final int common_google_play_services_unknown_issue = 2131689709;

    public static final int common_google_play_services_unsupported_text = 2131689710;

    public static final int common_google_play_services_update_button = 2131689711;

    public static final int common_google_play_services_update_text = 2131689712;

    public static final int common_google_play_services_update_title = 2131689713;

    public static final int common_google_play_services_updating_text = 2131689714;

    public static final int common_google_play_services_wear_update_text = 2131689715;

    public static final int common_open_on_phone = 2131689716;

    public static final int common_signin_button_text = 2131689717;

    public static final int common_signin_button_text_long = 2131689718;

    public static final int common_unvalidatedServiceLocation = 2131689719;

    /**
     * The dialog values start at 2131689749; 2131689751 is skipped, so dialog_no_button_text is
     * 2131689752.
     */
    public static final int dialog_cancel_button_text = 2131689749;

    public static final int dialog_default_error_message = 2131689750;

    public static final int dialog_no_button_text = 2131689752;

    public static final int dialog_ok_button_text = 2131689753;

    public static final int dialog_yes_button_text = 2131689754;

    /**
     * The remaining constants stand apart, with gaps of 9 to 90 between neighbours.
     */
    public static final int error_initialising_trust_manager = 2131689766;

    public static final int list_item_icon_contentDescription = 2131689814;

    public static final int search_menu_title = 2131689904;

    public static final int status_bar_notification_info_overflow = 2131689913;

    /**
     * Highest value in the table.
     */
    public static final int trust_manager_initialised = 2131689936;
}
