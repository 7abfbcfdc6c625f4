/*
 * Holds a flat table of named int constants with no methods and no state beyond the values
 * themselves. Each field is a static final int set from a literal, so it is a compile-time
 * constant: javac copies the number into any class that names it, and changing a value here leaves
 * already compiled callers holding the old number until they are rebuilt. All values in the table
 * are distinct. Sorting the names by character code puts them in the same order as their values,
 * with unused numbers between some neighbours. Blank lines split the constants into groups that
 * share a name prefix.
 */
package app.resources2;

/**
 * Being final, the class cannot be subclassed, so a reference such as StringIds.app_name resolves
 * only to the field declared here and never to a same-named field in a subclass.
 */
public final class StringIds {

    /**
     * The abc_ group runs from 2131689474 here to 2131689500 at abc_toolbar_collapse_description,
     * rising by one at each step, so its 27 constants fill that range with no gaps. Because these
     * are compile-time constants they can serve as case labels in a switch, where two equal values
     * would be rejected, so keeping values distinct matters beyond this file.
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
     * _keystorekey holds 2131689473, the smallest value in the table and one below
     * abc_action_bar_home_description. Its leading underscore has character code 95, below every
     * lowercase letter (97 to 122), so it sorts first by name even though it is declared after the
     * abc_ group. The name order and value order stay matched only while its value stays below the
     * abc_ range.
     */
    public static final int _keystorekey = 2131689473;

    /**
     * Numbering jumps from 2131689500 to 2131689503, so no constant here holds 2131689501 or
     * 2131689502. The four additional-verification values then run without a break to 2131689506.
     */
    public static final int activity_additional_verification_enter_code = 2131689503;
    public static final int activity_additional_verification_message = 2131689504;
    public static final int activity_additional_verification_resend = 2131689505;
    public static final int activity_additional_verification_submit_code = 2131689506;

    /**
     * The authenticator keys continue from 2131689507 to 2131689521 with no gaps. Mixed-case
     * suffixes sort by character code: noServices (513) precedes noUserNameError (514) because 'S'
     * (83) is lower than 'U' (85).
     */
    public static final int activity_authenticator_authenticating = 2131689507;
    public static final int activity_authenticator_errorAuthenticating = 2131689508;
    public static final int activity_authenticator_loginButton = 2131689509;
    public static final int activity_authenticator_messageConfirm = 2131689510;
    public static final int activity_authenticator_messageCreate = 2131689511;
    public static final int activity_authenticator_messageUpdate = 2131689512;
    public static final int activity_authenticator_noServices = 2131689513;
    public static final int activity_authenticator_noUserNameError = 2131689514;
    public static final int activity_authenticator_passwordLabel = 2131689515;
    public static final int activity_authenticator_reconfigureButton = 2131689516;
    public static final int activity_authenticator_settingsError = 2131689517;
    public static final int activity_authenticator_titleConfirm = 2131689518;
    public static final int activity_authenticator_titleCreate = 2131689519;
    public static final int activity_authenticator_titleUpdate = 2131689520;
    public static final int activity_authenticator_usernameLabel = 2131689521;

    /**
     * app_name stands alone at 2131689523, and neither 2131689522 nor 2131689524 belongs to any
     * constant here.
     */
    public static final int app_name = 2131689523;

    /**
     * The four auth_failure values are contiguous from 2131689525 to 2131689528. The prefix key
     * comes first, then the reasons comms, rejected and unknown, in both name order and number
     * order.
     */
    public static final int auth_failure_prefix = 2131689525;
    public static final int auth_failure_reason_comms = 2131689526;
    public static final int auth_failure_reason_rejected = 2131689527;
    public static final int auth_failure_reason_unknown = 2131689528;
    /**
     * The business_ group is the largest block, with 156 constants covering 2131689530 to
     * 2131689685 with no gaps (685 - 530 + 1 = 156). Underscore (95) sorts after uppercase letters
     * (65 to 90) but before lowercase ones. So business_errorReadingUserCredentials (569) comes
     * before business_error_identifying_reference_update_files (570), and business_failed (579)
     * comes before business_failedToLocateService (580), which comes before
     * business_failed_to_download_file (581).
     */
    public static final int business_acknowledge_messages = 2131689530;
    public static final int business_acknowledging_notification = 2131689531;
    public static final int business_acknowledging_tasks = 2131689532;
    public static final int business_all_files_up_to_date = 2131689533;
    public static final int business_authenticating = 2131689534;
    public static final int business_authenticator_authTokenNotSupported = 2131689535;
    public static final int business_awaiting_restart = 2131689536;
    public static final int business_awaiting_retry = 2131689537;
    public static final int business_awaiting_retry_to_authenticate = 2131689538;
    public static final int business_cancelled = 2131689539;
    public static final int business_cannot_process_write_instruction = 2131689540;
    public static final int business_check_client_failed_title = 2131689541;
    public static final int business_check_client_failed_update_link = 2131689542;
    public static final int business_checking_connectivity = 2131689543;
    public static final int business_closed_log_file = 2131689544;
    public static final int business_comms_error = 2131689545;
    public static final int business_couldNotCreateConfigDirectory = 2131689546;
    public static final int business_couldNotCreateDirectory = 2131689547;
    public static final int business_created_instruction = 2131689548;
    public static final int business_creating_instruction = 2131689549;
    public static final int business_current_database_files = 2131689550;
    public static final int business_current_launch_widget_files = 2131689551;
    public static final int business_current_resource_files = 2131689552;
    public static final int business_defaultDiscoveryLocation = 2131689553;
    public static final int business_delete_download_directory_failed = 2131689554;
    public static final int business_deleting_download_directory = 2131689555;
    public static final int business_deployed = 2131689556;
    public static final int business_deploying = 2131689557;
    public static final int business_download_data_failed = 2131689558;
    public static final int business_download_failed_exception_message = 2131689559;
    public static final int business_download_task_resource_failed_notification = 2131689560;
    public static final int business_downloaded_file_length_mismatch = 2131689561;
    public static final int business_downloaded_invalid_file_content = 2131689562;
    /**
     * A name that is a prefix of a longer one sorts first, so business_downloading (563) is
     * followed by business_downloading_complete (564) and then
     * business_downloading_reference_data_item (565) and its _block variant (566).
     */
    public static final int business_downloading = 2131689563;
    public static final int business_downloading_complete = 2131689564;
    public static final int business_downloading_reference_data_item = 2131689565;
    public static final int business_downloading_reference_data_item_block = 2131689566;
    public static final int business_downloading_task = 2131689567;
    public static final int business_downloading_task_resource = 2131689568;
    public static final int business_errorReadingUserCredentials = 2131689569;
    public static final int business_error_identifying_reference_update_files = 2131689570;
    public static final int business_error_initialising_encryption = 2131689571;
    public static final int business_error_loading_event = 2131689572;
    public static final int business_error_loading_form_definition_from_file = 2131689573;
    public static final int business_error_ref_update = 2131689574;
    public static final int business_error_retrieving_file = 2131689575;
    public static final int business_error_saving_event = 2131689576;
    public static final int business_error_saving_event_update = 2131689577;
    public static final int business_executing_instruction = 2131689578;
    public static final int business_failed = 2131689579;
    public static final int business_failedToLocateService = 2131689580;
    public static final int business_failed_to_download_file = 2131689581;
    public static final int business_failed_to_download_task_resource = 2131689582;
    public static final int business_failed_to_load_quarantined_task = 2131689583;
    public static final int business_failed_to_load_task_event = 2131689584;
    public static final int business_file_update_cancelled = 2131689585;
    public static final int business_files_in_use = 2131689586;
    public static final int business_form_definition_not_found = 2131689587;
    public static final int business_form_type_unknown = 2131689588;
    public static final int business_get_message_updates = 2131689589;
    public static final int business_get_messages = 2131689590;
    public static final int business_get_outstanding_notifications = 2131689591;
    public static final int business_identifying_tasks = 2131689592;
    public static final int business_identifying_updates = 2131689593;
    public static final int business_instruction_already_done = 2131689594;
    public static final int business_instruction_could_not_delete_file = 2131689595;
    public static final int business_instruction_could_not_overwrite_file = 2131689596;
    public static final int business_instruction_could_not_source_file = 2131689597;
    public static final int business_instruction_execution_failed = 2131689598;
    public static final int business_instruction_failed_exception_message = 2131689599;
    /**
     * business_instructions_file_access (600) follows
     * business_instruction_failed_exception_message (599) because, after the shared "instruction",
     * '_' (95) is lower than 's' (115). Every business_instruction_ key therefore sorts ahead of
     * the business_instructions_ keys.
     */
    public static final int business_instructions_file_access = 2131689600;
    public static final int business_instructions_file_directory_does_not_exist = 2131689601;
    public static final int business_instructions_file_does_not_exist = 2131689602;
    public static final int business_invalid_credentials = 2131689603;
    public static final int business_invalid_instruction = 2131689604;
    public static final int business_invalid_instruction_type = 2131689605;
    public static final int business_lastUserCredentialsDoNotExist = 2131689606;
    public static final int business_load_task_failed_notification = 2131689607;
    public static final int business_load_task_quarantined_notification = 2131689608;
    public static final int business_log_instruction_message = 2131689609;
    public static final int business_manifest_item = 2131689610;
    public static final int business_marking_message_as_deleted = 2131689611;
    public static final int business_marking_message_as_read = 2131689612;
    public static final int business_missing_command = 2131689613;
    public static final int business_missing_instruction = 2131689614;
    public static final int business_missing_source_file = 2131689615;
    public static final int business_missing_target_file = 2131689616;
    public static final int business_monitoring = 2131689617;
    public static final int business_multiple_errors_occurred = 2131689618;
    public static final int business_new_tasks_received_text = 2131689619;
    public static final int business_new_tasks_received_ticker = 2131689620;
    public static final int business_new_tasks_received_title = 2131689621;
    public static final int business_noLocalCredentialsFmt = 2131689622;
    public static final int business_no_notification_pending = 2131689623;
    public static final int business_non_critical_instruction_failed = 2131689624;
    public static final int business_notification = 2131689625;
    public static final int business_opened_log_file = 2131689626;
    public static final int business_opening_instruction_file = 2131689627;
    public static final int business_pending_reset = 2131689628;
    public static final int business_process_request = 2131689629;
    public static final int business_processing_instructions = 2131689630;
    public static final int business_quarantine_event_failed = 2131689631;
    public static final int business_quarantined_previous_event = 2131689632;
    public static final int business_read_instruction = 2131689633;
    public static final int business_ref_update_completed = 2131689634;
    public static final int business_ref_update_not_checked = 2131689635;
    public static final int business_ref_update_progress_content_text = 2131689636;
    public static final int business_ref_update_progress_ticker_text = 2131689637;
    public static final int business_ref_updated_failed_content_text = 2131689638;
    public static final int business_ref_updated_failed_content_title = 2131689639;
    public static final int business_ref_updated_failed_ticker_text = 2131689640;
    public static final int business_refreshing_working_directory = 2131689641;
    public static final int business_registering_external_notification_client = 2131689642;
    public static final int business_removing_old_files = 2131689643;
    public static final int business_requesting_reference_updates = 2131689644;
    public static final int business_response_received = 2131689645;
    public static final int business_restarting = 2131689646;
    public static final int business_sending_event = 2131689647;
    public static final int business_sending_request = 2131689648;
    public static final int business_serverUnavailable = 2131689649;
    public static final int business_serviceAddressUnavailable = 2131689650;
    public static final int business_starting = 2131689651;
    public static final int business_starting_instructions = 2131689652;
    public static final int business_starting_ref_update = 2131689653;
    public static final int business_stopped = 2131689654;
    public static final int business_stopping = 2131689655;
    public static final int business_successfully_deployed_updates = 2131689656;
    public static final int business_synchronise_ref_data = 2131689657;
    public static final int business_task_event_failed_to_send = 2131689658;
    /**
     * The six task-status values are contiguous from 2131689659 to 2131689664 in spelling order:
     * abandoned, complete, deleted, inProgress, new, notStarted. Their numeric order follows the
     * names alone, so comparing two of these ints says nothing about how far a task has
     * progressed.
     */
    public static final int business_task_status_abandoned = 2131689659;
    public static final int business_task_status_complete = 2131689660;
    public static final int business_task_status_deleted = 2131689661;
    public static final int business_task_status_inProgress = 2131689662;
    public static final int business_task_status_new = 2131689663;
    public static final int business_task_status_notStarted = 2131689664;
    public static final int business_task_update_cancelled = 2131689665;
    public static final int business_task_update_failed_ticker = 2131689666;
    public static final int business_task_update_failed_title = 2131689667;
    public static final int business_task_update_partial_success_ticker = 2131689668;
    public static final int business_task_update_partial_success_title = 2131689669;
    public static final int business_timeout = 2131689670;
    public static final int business_unexpected_authentication_error = 2131689671;
    public static final int business_unhandled_reference_update_error = 2131689672;
    public static final int business_unknown_form_type = 2131689673;
    public static final int business_unscheduled_task = 2131689674;
    public static final int business_unscheduled_task_event = 2131689675;
    public static final int business_update_cancelled = 2131689676;
    public static final int business_update_succeeded = 2131689677;
    public static final int business_updating_reference_files = 2131689678;
    public static final int business_verifying_integrity = 2131689679;
    public static final int business_versioned_file_name = 2131689680;
    public static final int business_wait_cancelled = 2131689681;
    public static final int business_writing_completed_instructions = 2131689682;
    public static final int business_writing_remaining_instructions = 2131689683;
    public static final int business_writing_success_marker_file = 2131689684;
    public static final int business_wrong_number_of_arguments = 2131689685;

    /**
     * The business_ block ends at 2131689685 and this common_ block starts at 2131689701, so the
     * 15 numbers from 2131689686 to 2131689700 belong to no constant here. From here to
     * common_unvalidatedServiceLocation the 19 values run without a break to 2131689719. Inside
     * the block, update_ keys come before updating_text because '_' is lower than 'i'.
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
     * The 20 connection_state values run with no gaps from 2131689722 to 2131689741: nine banner
     * keys, then eleven description keys. For each suffix both lists share, the description value
     * is the banner value plus 10 (auth_conflict 722 gives 732, offline_after_error 729 gives
     * 739). That offset covers only the shared suffixes: offline_bad_auth has no description
     * counterpart, and active, online and unknown have no banner counterpart.
     */
    public static final int connection_state_banner_auth_conflict = 2131689722;
    public static final int connection_state_banner_client_management = 2131689723;
    public static final int connection_state_banner_connecting = 2131689724;
    public static final int connection_state_banner_disrupted = 2131689725;
    public static final int connection_state_banner_missing_creds = 2131689726;
    public static final int connection_state_banner_missing_service = 2131689727;
    public static final int connection_state_banner_no_network = 2131689728;
    public static final int connection_state_banner_offline_after_error = 2131689729;
    public static final int connection_state_banner_offline_bad_auth = 2131689730;
    public static final int connection_state_description_active = 2131689731;
    public static final int connection_state_description_auth_conflict = 2131689732;
    public static final int connection_state_description_client_management = 2131689733;
    public static final int connection_state_description_connecting = 2131689734;
    public static final int connection_state_description_disrupted = 2131689735;
    public static final int connection_state_description_missing_creds = 2131689736;
    public static final int connection_state_description_missing_service = 2131689737;
    public static final int connection_state_description_no_network = 2131689738;
    public static final int connection_state_description_offline_after_error = 2131689739;
    public static final int connection_state_description_online = 2131689740;
    public static final int connection_state_description_unknown = 2131689741;

    /**
     * The dialog values are 2131689749, 2131689750, 2131689752, 2131689753 and 2131689754, so
     * 2131689751 belongs to no constant here. These button-text keys are separate from the
     * standalone no and yes constants further down.
     */
    public static final int dialog_cancel_button_text = 2131689749;
    public static final int dialog_default_error_message = 2131689750;
    public static final int dialog_no_button_text = 2131689752;
    public static final int dialog_ok_button_text = 2131689753;
    public static final int dialog_yes_button_text = 2131689754;

    /**
     * The error_ values are not contiguous: 760, 761, 763, 766, 770 and 771 (each preceded by
     * 2131689), leaving 762, 764, 765 and 767 to 769 unused. error_emailing_logs comes before
     * error_emailing_logs_no_files because a shorter name that is a prefix of a longer one sorts
     * first.
     */
    public static final int error_emailing_logs = 2131689760;
    public static final int error_emailing_logs_no_files = 2131689761;
    public static final int error_getting_log_data = 2131689763;
    public static final int error_initialising_trust_manager = 2131689766;
    public static final int error_uploading_log = 2131689770;
    public static final int error_uploading_log_attachments = 2131689771;

    /**
     * fcm_fallback_notification_channel_label sits alone at 2131689775, between the error_ block
     * ending at 2131689771 and the forms_ block starting at 2131689781.
     */
    public static final int fcm_fallback_notification_channel_label = 2131689775;

    /**
     * The seven forms_ values are contiguous from 2131689781 to 2131689787. forms_no_datasource
     * (786) comes immediately before forms_no_datasource_defined (787), which extends its name.
     */
    public static final int forms_datasource_error = 2131689781;
    public static final int forms_datasource_not_found = 2131689782;
    public static final int forms_double_format_error = 2131689783;
    public static final int forms_failed_to_load_datasource = 2131689784;
    public static final int forms_integer_format_error = 2131689785;
    public static final int forms_no_datasource = 2131689786;
    public static final int forms_no_datasource_defined = 2131689787;

    /**
     * identity_showPassword (2131689800) and list_item_icon_contentDescription (2131689814) are
     * single keys with wide unused ranges around them. The values that follow keep rising with the
     * names.
     */
    public static final int identity_showPassword = 2131689800;
    public static final int list_item_icon_contentDescription = 2131689814;

    /**
     * no holds 2131689882. It is a different constant from dialog_no_button_text (2131689752), so
     * using one in place of the other selects a different entry even though the names look
     * related.
     */
    public static final int no = 2131689882;

    /**
     * search_menu_title (2131689904) is distinct from abc_search_hint (2131689492) and the
     * abc_searchview_ keys. status_bar_notification_info_overflow follows at 2131689913.
     */
    public static final int search_menu_title = 2131689904;
    public static final int status_bar_notification_info_overflow = 2131689913;

    /**
     * trust_manager_initialised (2131689936) and error_initialising_trust_manager (2131689766) are
     * separate keys with unrelated values.
     */
    public static final int trust_manager_initialised = 2131689936;

    /**
     * From uploading_log at 2131689940 through the utilities_ keys to yes at 2131689949, the
     * values rise by one with no gaps. uploading_log (940) sorts before uploading_log_attachment
     * (941) because it is the shorter prefix.
     */
    public static final int uploading_log = 2131689940;
    public static final int uploading_log_attachment = 2131689941;
    /**
     * utilities_couldNotCreateDirectory (2131689942) shares its suffix with
     * business_couldNotCreateDirectory (2131689547) but is a separate constant.
     * utilities_couldNotCreateDirectoryLog (943) follows it as the longer name.
     */
    public static final int utilities_couldNotCreateDirectory = 2131689942;
    public static final int utilities_couldNotCreateDirectoryLog = 2131689943;
    public static final int utilities_database_file_could_not_be_found = 2131689944;
    public static final int utilities_launch_widget_file_could_not_be_found = 2131689945;
    public static final int utilities_multiple_versions_of_file_exist = 2131689946;
    public static final int utilities_resource_file_could_not_be_found = 2131689947;
    public static final int utilities_working_file_does_not_exist = 2131689948;

    /**
     * yes holds 2131689949, the largest value in the table, and its name is also last in
     * character-code order. No constant in the table holds a number above it.
     */
    public static final int yes = 2131689949;

}
