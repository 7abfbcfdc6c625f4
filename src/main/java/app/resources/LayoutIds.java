/*
 * Holds layout resource ids as public static final int constants read by name, with no methods, no
 * mutable state and no required call order. Each literal is inlined by the Java compiler into the
 * classes that read it, so a changed value reaches them only when they are recompiled. The 39
 * values rise in declaration order from 2131427328 to 2131427464 and are all distinct.
 */
package app.resources;

/**
 * Resource ids for layouts.
 */
public final class LayoutIds
{
	// @formatter:off
	public static final int abc_action_bar_title_item                     = 2131427328;
	/**
	 * The first 28 fields step by exactly 1, from 2131427328 to 2131427355 at abc_tooltip.
	 */
	public static final int abc_action_bar_up_container                   = 2131427329;
	public static final int abc_action_menu_item_layout                   = 2131427330;
	public static final int abc_action_menu_layout                        = 2131427331;
	public static final int abc_action_mode_bar                           = 2131427332;
	public static final int abc_action_mode_close_item_material           = 2131427333;
	public static final int abc_activity_chooser_view                     = 2131427334;
	public static final int abc_activity_chooser_view_list_item           = 2131427335;
	public static final int abc_alert_dialog_button_bar_material          = 2131427336;
	public static final int abc_alert_dialog_material                     = 2131427337;
	public static final int abc_alert_dialog_title_material               = 2131427338;
	public static final int abc_cascading_menu_item_layout                = 2131427339;
	public static final int abc_dialog_title_material                     = 2131427340;
	public static final int abc_expanded_menu_layout                      = 2131427341;
	public static final int abc_list_menu_item_checkbox                   = 2131427342;
	public static final int abc_list_menu_item_icon                       = 2131427343;
	public static final int abc_list_menu_item_layout                     = 2131427344;
	public static final int abc_list_menu_item_radio                      = 2131427345;
	public static final int abc_popup_menu_header_item_layout             = 2131427346;
	public static final int abc_popup_menu_item_layout                    = 2131427347;
	public static final int abc_screen_content_include                    = 2131427348;
	public static final int abc_screen_simple                             = 2131427349;
	public static final int abc_screen_simple_overlay_action_mode         = 2131427350;
	public static final int abc_screen_toolbar                            = 2131427351;
	public static final int abc_search_dropdown_item_icons_2line          = 2131427352;
	public static final int abc_search_view                               = 2131427353;
	public static final int abc_select_dialog_material                    = 2131427354;
	public static final int abc_tooltip                                   = 2131427355;
	/**
	 * After abc_tooltip the order holds but the steps widen: 2131427355 to 2131427373 is a jump of
	 * 18.
	 */
	public static final int custom_dialog                                 = 2131427373;
	/**
	 * From here values come in short consecutive groups separated by jumps, such as 2131427442 and
	 * 2131427443, then 2131427451 and 2131427452, then 2131427456 and 2131427457.
	 */
	public static final int notification_action                           = 2131427442;
	public static final int notification_action_tombstone                 = 2131427443;
	public static final int notification_template_custom_big              = 2131427451;
	public static final int notification_template_icon_group              = 2131427452;
	public static final int notification_template_part_chronometer        = 2131427456;
	public static final int notification_template_part_time               = 2131427457;
	/**
	 * These three select_dialog fields form the only consecutive triple in this later part,
	 * 2131427460 through 2131427462.
	 */
	public static final int select_dialog_item_material                   = 2131427460;
	public static final int select_dialog_multichoice_material            = 2131427461;
	public static final int select_dialog_singlechoice_material           = 2131427462;
	/**
	 * 2131427464 is the largest layout value, and every layout value lies above the largest
	 * drawable value, 2131165393, so the two classes share no id.
	 */
	public static final int support_simple_spinner_dropdown_item          = 2131427464;
	// @formatter:on
}
