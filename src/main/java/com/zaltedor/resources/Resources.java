/*
 * Maps resource names to int identifiers, with one nested holder class per kind of resource, so
 * other code can refer to drawables, view ids, layouts, a menu, raw files, strings, attribute sets
 * and XML files by name instead of by number. In every holder except Styleable, all values share
 * the same upper 16 bits. The lower 16 bits rise in the order the names are declared, and that
 * order is ASCII-sorted. Styleable instead pairs int arrays of attribute identifiers with index
 * constants that pick positions in those arrays.
 */
package com.zaltedor.resources;

/**
 * Resource identifiers of the application, grouped by resource type.
 */
public final class Resources {
    /**
     * Identifiers of drawables, all with upper half 0x7f06. The lower half counts from 0x0000 to
     * 0x0032 with no gaps, so there are 51 entries.
     */
    public static final class Drawable {
        /**
         * Each plain static final int set from a literal is a compile-time constant, so the Java
         * compiler copies its value into every class that reads it. Changing a number here has no
         * effect on those classes until they are recompiled too.
         */
        public static final int btn_default_disabled_focused_holo_dark = 0x7f060000;
        public static final int btn_default_disabled_holo_dark = 0x7f060001;
        public static final int btn_default_focused_holo_dark = 0x7f060002;
        public static final int btn_default_holo_dark = 0x7f060003;
        public static final int btn_default_normal_holo_dark = 0x7f060004;
        public static final int btn_default_pressed_holo_dark = 0x7f060005;
        public static final int default_video = 0x7f060006;
        public static final int ic_btn_a = 0x7f060007;
        public static final int ic_btn_audio_track = 0x7f060008;
        public static final int ic_btn_b = 0x7f060009;
        public static final int ic_btn_subtitle_track = 0x7f06000a;
        public static final int ic_launcher = 0x7f06000b;
        public static final int ic_media_ff = 0x7f06000c;
        public static final int ic_media_next = 0x7f06000d;
        public static final int ic_media_pause = 0x7f06000e;
        public static final int ic_media_play = 0x7f06000f;
        public static final int ic_media_previous = 0x7f060010;
        public static final int ic_media_repeat_off_btn = 0x7f060011;
        public static final int ic_media_repeat_once_btn = 0x7f060012;
        public static final int ic_media_rew = 0x7f060013;
        public static final int ic_menu_refresh = 0x7f060014;
        public static final int ic_mp_sd_card = 0x7f060015;
        public static final int ic_stat_notify_play = 0x7f060016;
        public static final int ic_volume_off_small = 0x7f060017;
        public static final int ic_volume_small = 0x7f060018;
        public static final int jog_bg = 0x7f060019;
        public static final int jog_rotor = 0x7f06001a;
        public static final int notification_action_background = 0x7f06001b;
        public static final int notification_bg = 0x7f06001c;
        public static final int notification_bg_low = 0x7f06001d;
        public static final int notification_bg_low_normal = 0x7f06001e;
        public static final int notification_bg_low_pressed = 0x7f06001f;
        public static final int notification_bg_normal = 0x7f060020;
        public static final int notification_bg_normal_pressed = 0x7f060021;
        public static final int notification_icon_background = 0x7f060022;
        public static final int notification_template_icon_bg = 0x7f060023;
        public static final int notification_template_icon_low_bg = 0x7f060024;
        public static final int notification_tile_bg = 0x7f060025;
        public static final int notify_panel_notification_icon_bg = 0x7f060026;
        /**
         * The pos_a and pos_b indicator drawables get adjacent values, 0x7f060027 and 0x7f060028,
         * only because their names sort next to each other.
         */
        public static final int pos_a_indicator = 0x7f060027;
        public static final int pos_b_indicator = 0x7f060028;
        /**
         * The plain scrubber_control comes before the scrubber_control_*_holo names because it is
         * a prefix of them, so the whole family stays together in the sorted order.
         */
        public static final int scrubber_control = 0x7f060029;
        public static final int scrubber_control_disabled_holo = 0x7f06002a;
        public static final int scrubber_control_focused_holo = 0x7f06002b;
        public static final int scrubber_control_normal_holo = 0x7f06002c;
        public static final int scrubber_control_pressed_holo = 0x7f06002d;
        public static final int scrubber_primary_holo = 0x7f06002e;
        public static final int scrubber_progress_horizontal_holo_dark = 0x7f06002f;
        public static final int scrubber_secondary_holo = 0x7f060030;
        public static final int scrubber_track_holo_dark = 0x7f060031;
        public static final int volume_level_image = 0x7f060032;
    }
    /**
     * Identifiers of individual views and menu items, with upper half 0x7f07. The lower half runs
     * without gaps from 0x0000 to 0x0046, giving 71 entries. The differing upper half keeps these
     * numbers apart from layouts, whose upper half is 0x7f09.
     */
    public static final class Id {
        /**
         * Capitalised names sort ahead of lowercase ones in ASCII order. That is why LinearLayout1
         * and LinearLayout2 take the first two values instead of falling among the l-names.
         */
        public static final int LinearLayout1 = 0x7f070000;
        public static final int LinearLayout2 = 0x7f070001;
        public static final int action0 = 0x7f070002;
        public static final int action_container = 0x7f070003;
        public static final int action_divider = 0x7f070004;
        public static final int action_image = 0x7f070005;
        public static final int action_text = 0x7f070006;
        public static final int actions = 0x7f070007;
        public static final int artistalbum = 0x7f070008;
        public static final int async = 0x7f070009;
        public static final int audio_track = 0x7f07000a;
        public static final int blocking = 0x7f07000b;
        public static final int cancel_action = 0x7f07000c;
        public static final int chronometer = 0x7f07000d;
        public static final int controll_root = 0x7f07000e;
        public static final int end_padder = 0x7f07000f;
        public static final int ffwd = 0x7f070010;
        public static final int file_name = 0x7f070011;
        public static final int forever = 0x7f070012;
        public static final int glsurfaceview = 0x7f070013;
        public static final int icon = 0x7f070014;
        public static final int icon_group = 0x7f070015;
        public static final int info = 0x7f070016;
        public static final int italic = 0x7f070017;
        public static final int jog = 0x7f070018;
        public static final int jog_frame = 0x7f070019;
        public static final int line1 = 0x7f07001a;
        public static final int line3 = 0x7f07001b;
        public static final int list_excluded_file_path_name = 0x7f07001c;
        public static final int list_excluded_file_title = 0x7f07001d;
        public static final int media_actions = 0x7f07001e;
        public static final int mediacontroller_progress = 0x7f07001f;
        /**
         * The three menu_item_* ids sit side by side here. Code that compares an incoming item id
         * against them has to use these fields, because the literal numbers only reflect where
         * each name falls in the sorted list.
         */
        public static final int menu_item_details = 0x7f070020;
        public static final int menu_item_exclude = 0x7f070021;
        public static final int menu_item_share = 0x7f070022;
        public static final int next = 0x7f070023;
        public static final int normal = 0x7f070024;
        public static final int notification_background = 0x7f070025;
        public static final int notification_main_column = 0x7f070026;
        public static final int notification_main_column_container = 0x7f070027;
        public static final int pause = 0x7f070028;
        public static final int prev = 0x7f070029;
        public static final int progress_indicator = 0x7f07002a;
        public static final int realtabcontent = 0x7f07002b;
        public static final int repeat = 0x7f07002c;
        public static final int rew = 0x7f07002d;
        public static final int right_icon = 0x7f07002e;
        public static final int right_side = 0x7f07002f;
        public static final int root = 0x7f070030;
        public static final int sd_icon = 0x7f070031;
        public static final int sd_message = 0x7f070032;
        public static final int set_a = 0x7f070033;
        public static final int set_b = 0x7f070034;
        public static final int space1 = 0x7f070035;
        public static final int space2 = 0x7f070036;
        public static final int status_bar_latest_event_content = 0x7f070037;
        public static final int status_bar_stop_button = 0x7f070038;
        public static final int subtitle_track = 0x7f070039;
        public static final int surface_view = 0x7f07003a;
        public static final int text = 0x7f07003b;
        public static final int text2 = 0x7f07003c;
        public static final int thumbnail = 0x7f07003d;
        public static final int time = 0x7f07003e;
        public static final int time_current = 0x7f07003f;
        public static final int title = 0x7f070040;
        public static final int total_duration = 0x7f070041;
        public static final int trackname = 0x7f070042;
        public static final int video_view_root = 0x7f070043;
        public static final int vol_controll_root = 0x7f070044;
        public static final int volume_image = 0x7f070045;
        public static final int volume_seekbar = 0x7f070046;
    }
    /**
     * Layout identifiers with upper half 0x7f09, lower half 0x0000 through 0x0016 with no gaps, 23
     * entries.
     */
    public static final class Layout {
        public static final int custom_video_view = 0x7f090000;
        public static final int excluded_file_list_item = 0x7f090001;
        public static final int fragment_tabs = 0x7f090002;
        public static final int media_controller = 0x7f090003;
        public static final int notification_action = 0x7f090004;
        public static final int notification_action_tombstone = 0x7f090005;
        public static final int notification_media_action = 0x7f090006;
        public static final int notification_media_cancel_action = 0x7f090007;
        public static final int notification_template_big_media = 0x7f090008;
        public static final int notification_template_big_media_custom = 0x7f090009;
        public static final int notification_template_big_media_narrow = 0x7f09000a;
        public static final int notification_template_big_media_narrow_custom = 0x7f09000b;
        public static final int notification_template_custom_big = 0x7f09000c;
        public static final int notification_template_icon_group = 0x7f09000d;
        public static final int notification_template_lines_media = 0x7f09000e;
        public static final int notification_template_media = 0x7f09000f;
        public static final int notification_template_media_custom = 0x7f090010;
        public static final int notification_template_part_chronometer = 0x7f090011;
        public static final int notification_template_part_time = 0x7f090012;
        public static final int sd_error = 0x7f090013;
        public static final int statusbar = 0x7f090014;
        public static final int std_video_view = 0x7f090015;
        public static final int video_list_item = 0x7f090016;
    }
    /**
     * Holds a single menu identifier. Its lower half is 0x0000, the same as the first entry of
     * other holders, so only the upper half 0x7f0a separates it from, for example,
     * Drawable.btn_default_disabled_focused_holo_dark at 0x7f060000.
     */
    public static final class Menu {
        public static final int list_floating_menu = 0x7f0a0000;
    }
    /**
     * Raw identifiers in three numbered pairs. Within each pair the armeabi_v7a entry comes first
     * and gets the even lower half, and the x86 entry gets the odd one, because 'a' sorts before
     * 'x'. For example, l2_armeabi_v7a is 0x7f0b0002 and l2_x86 is 0x7f0b0003.
     */
    public static final class Raw {
        public static final int l1_armeabi_v7a = 0x7f0b0000;
        public static final int l1_x86 = 0x7f0b0001;
        public static final int l2_armeabi_v7a = 0x7f0b0002;
        public static final int l2_x86 = 0x7f0b0003;
        public static final int l3_armeabi_v7a = 0x7f0b0004;
        public static final int l3_x86 = 0x7f0b0005;
    }
    /**
     * Inside Resources and its nested classes, the simple name String means this class, not
     * java.lang.String. Any text-typed field or method added in here must therefore write
     * java.lang.String in full. Outside, callers write Resources.String.app_name, which is an int
     * id, not text.
     */
    public static final class String {
        /**
         * These values are not contiguous, unlike the other holders: 0x7f0c0002 is followed by
         * 0x7f0c0004. The lower halves 0x0003, 0x0007, 0x0020, 0x0021, 0x0026 and 0x0037 do not
         * appear, so code must not step from one string id to the next by adding one.
         */
        public static final int activity_settings_title = 0x7f0c0000;
        public static final int advanced_settings_title = 0x7f0c0001;
        public static final int app_name = 0x7f0c0002;
        public static final int audio_track_title = 0x7f0c0004;
        public static final int camera_tab_indicator = 0x7f0c0005;
        public static final int cancel_msg = 0x7f0c0006;
        public static final int cpu_not_supported_msg = 0x7f0c0008;
        public static final int details_hms = 0x7f0c0009;
        public static final int details_ms = 0x7f0c000a;
        public static final int empty_message = 0x7f0c000b;
        /**
         * Names ending in _key, _summary and _title come in groups that share a prefix. Sorting
         * puts each group side by side in the order key, summary, title, so
         * enable_background_play_* runs from 0x7f0c000c to 0x7f0c000e. Some groups, such as
         * fullscreen_mode_*, have only a key and a title.
         */
        public static final int enable_background_play_key = 0x7f0c000c;
        public static final int enable_background_play_summary = 0x7f0c000d;
        public static final int enable_background_play_title = 0x7f0c000e;
        public static final int enable_equalizer_app_key = 0x7f0c000f;
        public static final int enable_equalizer_app_summary = 0x7f0c0010;
        public static final int enable_equalizer_app_title = 0x7f0c0011;
        public static final int enable_software_src_key = 0x7f0c0012;
        public static final int enable_software_src_summary = 0x7f0c0013;
        public static final int enable_software_src_title = 0x7f0c0014;
        public static final int error_dialog_title = 0x7f0c0015;
        public static final int exclude_file_dialog_msg = 0x7f0c0016;
        public static final int exclude_file_dialog_title = 0x7f0c0017;
        public static final int exclude_menu_item = 0x7f0c0018;
        public static final int excluded_file_list_summary = 0x7f0c0019;
        public static final int excluded_file_list_title = 0x7f0c001a;
        public static final int force_close_msg = 0x7f0c001b;
        public static final int fullscreen_mode_key = 0x7f0c001c;
        public static final int fullscreen_mode_title = 0x7f0c001d;
        public static final int general_settings_key = 0x7f0c001e;
        public static final int general_settings_title = 0x7f0c001f;
        public static final int loading_video = 0x7f0c0022;
        public static final int menu_refresh = 0x7f0c0023;
        public static final int menu_settings = 0x7f0c0024;
        public static final int no_excluded_files_message = 0x7f0c0025;
        public static final int ok_msg = 0x7f0c0027;
        public static final int pkg_name = 0x7f0c0028;
        public static final int playback_channel_name = 0x7f0c0029;
        public static final int playback_failed = 0x7f0c002a;
        public static final int playing_after_screen_off_key = 0x7f0c002b;
        public static final int playing_after_screen_off_summary = 0x7f0c002c;
        public static final int playing_after_screen_off_title = 0x7f0c002d;
        public static final int playing_video_msg = 0x7f0c002e;
        public static final int pref_playback_comp_action_key = 0x7f0c002f;
        public static final int pref_playback_comp_action_title = 0x7f0c0030;
        public static final int pref_seek_time_key = 0x7f0c0031;
        public static final int pref_seek_time_title = 0x7f0c0032;
        public static final int resume_playing_message = 0x7f0c0033;
        public static final int resume_playing_restart = 0x7f0c0034;
        public static final int resume_playing_resume = 0x7f0c0035;
        public static final int resume_playing_title = 0x7f0c0036;
        public static final int sdcard_missing_message = 0x7f0c0038;
        public static final int share_chooser_title = 0x7f0c0039;
        public static final int share_menu_item = 0x7f0c003a;
        public static final int show_details_dialog_msg = 0x7f0c003b;
        public static final int show_details_menu_item = 0x7f0c003c;
        public static final int show_status_bar_key = 0x7f0c003d;
        public static final int show_status_bar_title = 0x7f0c003e;
        public static final int status_bar_notification_info_overflow = 0x7f0c003f;
        public static final int stop_msg = 0x7f0c0040;
        public static final int subtitle_track_title = 0x7f0c0041;
        public static final int video_tab_indicator = 0x7f0c0042;
    }
    /**
     * Each int[] here lists attribute identifiers with upper half 0x7f02. Each Name_attr constant
     * after it is a position in that array, not an identifier. For example,
     * CustomSeekBar_posBindicatorOffset is 3, so CustomSeekBar[3] gives 0x7f02000c.
     */
    public static final class Styleable {
        /**
         * Unlike the int fields, an array field is not a compile-time constant, so it is not
         * copied into callers. The order of its four entries fixes what indexes 0 to 3 below refer
         * to.
         */
        public static final int[] CustomSeekBar = { 0x7f020009, 0x7f02000a, 0x7f02000b, 0x7f02000c };
        /**
         * The posA and posB entries each have a Drawable index and an Offset index, alternating in
         * that order from 0 to 3.
         */
        public static final int CustomSeekBar_posAindicatorDrawable = 0;
        public static final int CustomSeekBar_posAindicatorOffset = 1;
        public static final int CustomSeekBar_posBindicatorDrawable = 2;
        public static final int CustomSeekBar_posBindicatorOffset = 3;
        /**
         * The six FontFamily indexes, 0 to 5, follow the array order. For example,
         * FontFamily_fontProviderFetchTimeout is 3 and selects 0x7f020004.
         */
        public static final int[] FontFamily = { 0x7f020001, 0x7f020002, 0x7f020003, 0x7f020004, 0x7f020005, 0x7f020006 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Here the attribute ids do not follow the index: index 0 holds 0x7f020000, while indexes
         * 1 and 2 hold 0x7f020007 and 0x7f020008. An id must therefore be read from the array, not
         * computed from its index. Across the three arrays, each value from 0x7f020000 to
         * 0x7f02000c appears exactly once.
         */
        public static final int[] FontFamilyFont = { 0x7f020000, 0x7f020007, 0x7f020008 };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
    }
    /**
     * XML identifiers with upper half 0x7f0f. preferences sorts ahead of preferences1 because it
     * is a prefix of it, so it takes lower half 0x0000.
     */
    public static final class Xml {
        public static final int preferences = 0x7f0f0000;
        public static final int preferences1 = 0x7f0f0001;
    }
}
