/*
 * Holds named int constants and no behaviour; each name maps to one fixed value. Most are
 * initialised in their declarations and so are constant expressions. Six utilities_* fields are
 * instead blank finals given their values in the static block, so they are set only when the class
 * is initialised.
 */
package app.logging;

public final class ResourceIds {
	/**
	 * Initialised at declaration, so these are constant expressions that can serve as switch case
	 * labels and in other constant contexts.
	 */
	public final static int _keystorekey = 0x7f0f0001;
	public final static int abc_action_bar_home_description = 0x7f0f0002;
	public final static int abc_action_bar_up_description = 0x7f0f0003;
	public final static int abc_action_menu_overflow_description = 0x7f0f0004;
	public final static int abc_action_mode_done = 0x7f0f0005;
	public final static int abc_activity_chooser_view_see_all = 0x7f0f0006;
	public final static int abc_activitychooserview_choose_application = 0x7f0f0007;
	public final static int abc_capital_off = 0x7f0f0008;
	public final static int abc_capital_on = 0x7f0f0009;
	public final static int abc_menu_alt_shortcut_label = 0x7f0f000a;
	public final static int abc_menu_ctrl_shortcut_label = 0x7f0f000b;
	public final static int abc_menu_delete_shortcut_label = 0x7f0f000c;
	public final static int abc_menu_enter_shortcut_label = 0x7f0f000d;
	public final static int abc_menu_function_shortcut_label = 0x7f0f000e;
	public final static int abc_menu_meta_shortcut_label = 0x7f0f000f;
	public final static int abc_menu_shift_shortcut_label = 0x7f0f0010;
	public final static int abc_menu_space_shortcut_label = 0x7f0f0011;
	public final static int abc_menu_sym_shortcut_label = 0x7f0f0012;
	public final static int abc_prepend_shortcut_label = 0x7f0f0013;
	public final static int abc_search_hint = 0x7f0f0014;
	public final static int abc_searchview_description_clear = 0x7f0f0015;
	public final static int abc_searchview_description_query = 0x7f0f0016;
	public final static int abc_searchview_description_search = 0x7f0f0017;
	public final static int abc_searchview_description_submit = 0x7f0f0018;
	public final static int abc_searchview_description_voice = 0x7f0f0019;
	public final static int abc_shareactionprovider_share_with = 0x7f0f001a;
	public final static int abc_shareactionprovider_share_with_application = 0x7f0f001b;
	public final static int abc_toolbar_collapse_description = 0x7f0f001c;
	public final static int app_name = 0x7f0f0033;
	public final static int common_google_play_services_enable_button = 0x7f0f00e5;
	public final static int common_google_play_services_enable_text = 0x7f0f00e6;
	public final static int common_google_play_services_enable_title = 0x7f0f00e7;
	public final static int common_google_play_services_install_button = 0x7f0f00e8;
	public final static int common_google_play_services_install_text = 0x7f0f00e9;
	public final static int common_google_play_services_install_title = 0x7f0f00ea;
	public final static int common_google_play_services_notification_channel_name = 0x7f0f00eb;
	public final static int common_google_play_services_notification_ticker = 0x7f0f00ec;
	public final static int common_google_play_services_unknown_issue = 0x7f0f00ed;
	public final static int common_google_play_services_unsupported_text = 0x7f0f00ee;
	public final static int common_google_play_services_update_button = 0x7f0f00ef;
	public final static int common_google_play_services_update_text = 0x7f0f00f0;
	public final static int common_google_play_services_update_title = 0x7f0f00f1;
	public final static int common_google_play_services_updating_text = 0x7f0f00f2;
	public final static int common_google_play_services_wear_update_text = 0x7f0f00f3;
	public final static int common_open_on_phone = 0x7f0f00f4;
	public final static int common_signin_button_text = 0x7f0f00f5;
	public final static int common_signin_button_text_long = 0x7f0f00f6;
	public final static int common_unvalidatedServiceLocation = 0x7f0f00f7;
	public final static int dialog_cancel_button_text = 0x7f0f0115;
	public final static int dialog_default_error_message = 0x7f0f0116;
	public final static int dialog_no_button_text = 0x7f0f0118;
	public final static int dialog_ok_button_text = 0x7f0f0119;
	public final static int dialog_yes_button_text = 0x7f0f011a;
	public final static int error_initialising_trust_manager = 0x7f0f0126;
	public final static int list_item_icon_contentDescription = 0x7f0f0156;
	public final static int search_menu_title = 0x7f0f01b0;
	public final static int status_bar_notification_info_overflow = 0x7f0f01b9;
	public final static int trust_manager_initialised = 0x7f0f01d0;
	/**
	 * Blank final assigned in the static block below, so it is not a constant expression and
	 * cannot be a switch case label, unlike utilities_couldNotCreateDirectoryLog next to it.
	 */
	public final static int utilities_couldNotCreateDirectory;
	public final static int utilities_couldNotCreateDirectoryLog = 0x7f0f01d7;
	public final static int utilities_database_file_could_not_be_found;
	public final static int utilities_launch_widget_file_could_not_be_found;
	public final static int utilities_multiple_versions_of_file_exist;
	public final static int utilities_resource_file_could_not_be_found;
	public final static int utilities_working_file_does_not_exist;
	static {
		utilities_couldNotCreateDirectory = 0x7f0f01d6;
		utilities_database_file_could_not_be_found = 0x7f0f01d8;
		utilities_launch_widget_file_could_not_be_found = 0x7f0f01d9;
		utilities_multiple_versions_of_file_exist = 0x7f0f01da;
		utilities_resource_file_could_not_be_found = 0x7f0f01db;
		utilities_working_file_does_not_exist = 0x7f0f01dc;
	}
}
