/*
 * Holds layout resource ids as compile-time int constants in the nested LayoutIds class, so code
 * can refer to a layout by name. In this document only vs_main_loading is read, by
 * WxfacePayLoading, which inflates it into itself. The values are plain literals and nothing here
 * generates or checks them.
 */
package com.tencent.res;

/**
 * Generated resource ids
 */
public final class ResourceIds
{
	/**
	 * Layout resource ids
	 */
	public static final class LayoutIds
	{
		/**
		 * static final int literals are inlined into the classes that read them, so changing a
		 * value here takes effect in a caller only after that caller is recompiled.
		 */
		public static final int abc_action_bar_title_item = 0x7F090000;
		public static final int abc_action_bar_up_container = 0x7F090001;
		public static final int abc_action_bar_view_list_nav_layout = 0x7F090002;
		public static final int abc_action_menu_item_layout = 0x7F090003;
		public static final int abc_action_menu_layout = 0x7F090004;
		public static final int abc_action_mode_bar = 0x7F090005;
		public static final int abc_action_mode_close_item_material = 0x7F090006;
		public static final int abc_activity_chooser_view = 0x7F090007;
		public static final int abc_activity_chooser_view_list_item = 0x7F090008;
		public static final int abc_alert_dialog_button_bar_material = 0x7F090009;
		public static final int abc_alert_dialog_material = 0x7F09000A;
		public static final int abc_alert_dialog_title_material = 0x7F09000B;
		public static final int abc_dialog_title_material = 0x7F09000C;
		public static final int abc_expanded_menu_layout = 0x7F09000D;
		public static final int abc_list_menu_item_checkbox = 0x7F09000E;
		public static final int abc_list_menu_item_icon = 0x7F09000F;
		public static final int abc_list_menu_item_layout = 0x7F090010;
		public static final int abc_list_menu_item_radio = 0x7F090011;
		public static final int abc_popup_menu_header_item_layout = 0x7F090012;
		public static final int abc_popup_menu_item_layout = 0x7F090013;
		public static final int abc_screen_content_include = 0x7F090014;
		public static final int abc_screen_simple = 0x7F090015;
		public static final int abc_screen_simple_overlay_action_mode = 0x7F090016;
		public static final int abc_screen_toolbar = 0x7F090017;
		public static final int abc_search_dropdown_item_icons_2line = 0x7F090018;
		public static final int abc_search_view = 0x7F090019;
		public static final int abc_select_dialog_material = 0x7F09001A;
		/**
		 * The numbers are not contiguous and are not derived from position, so a new entry needs
		 * its own explicit value, distinct from every other id.
		 */
		public static final int notification_action = 0x7F090023;
		public static final int notification_action_tombstone = 0x7F090024;
		public static final int notification_media_action = 0x7F090025;
		public static final int notification_media_cancel_action = 0x7F090026;
		public static final int notification_template_big_media = 0x7F090027;
		public static final int notification_template_big_media_custom = 0x7F090028;
		public static final int notification_template_big_media_narrow = 0x7F090029;
		public static final int notification_template_big_media_narrow_custom = 0x7F09002A;
		public static final int notification_template_custom_big = 0x7F09002B;
		public static final int notification_template_icon_group = 0x7F09002C;
		public static final int notification_template_lines_media = 0x7F09002D;
		public static final int notification_template_media = 0x7F09002E;
		public static final int notification_template_media_custom = 0x7F09002F;
		public static final int notification_template_part_chronometer = 0x7F090030;
		public static final int notification_template_part_time = 0x7F090031;
		public static final int select_dialog_item_material = 0x7F090037;
		public static final int select_dialog_multichoice_material = 0x7F090038;
		public static final int select_dialog_singlechoice_material = 0x7F090039;
		public static final int support_simple_spinner_dropdown_item = 0x7F09003A;
		/**
		 * If no layout is found under this id at runtime, LayoutInflater.inflate throws
		 * Resources.NotFoundException and the WxfacePayLoading constructor fails with it.
		 */
		public static final int vs_main_loading = 0x7F09003D;
	}

}
