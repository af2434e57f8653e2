package com.teldarix.stravazpot;

public final class R {
    public static final class id {
        public final static int action0 = 0x7f090006;
        public final static int action_bar = 0x7f090007;
        public final static int action_bar_activity_content = 0x7f090008;
        public final static int action_bar_container = 0x7f090009;
        public final static int action_bar_root = 0x7f09000a;
        public final static int action_bar_spinner = 0x7f09000b;
        public final static int action_bar_subtitle = 0x7f09000c;
        public final static int action_bar_title = 0x7f09000d;
        public final static int action_container = 0x7f09000e;
        public final static int action_context_bar = 0x7f09000f;
        public final static int action_divider = 0x7f090010;
        public final static int action_image = 0x7f090011;
        public final static int action_menu_divider = 0x7f090012;
        public final static int action_menu_presenter = 0x7f090013;
        public final static int action_mode_bar = 0x7f090014;
        public final static int action_mode_bar_stub = 0x7f090015;
        public final static int action_mode_close_button = 0x7f090016;
        public final static int action_text = 0x7f090017;
        public final static int actions = 0x7f090018;
        public final static int activity_chooser_view_content = 0x7f090019;
        public final static int add = 0x7f09001c;
        public final static int alertTitle = 0x7f09001f;
        public final static int always = 0x7f090021;
        public final static int beginning = 0x7f090027;
        public final static int bottom = 0x7f090029;
        public final static int buttonPanel = 0x7f090054;
        public final static int cancel_action = 0x7f090063;
        public final static int checkbox = 0x7f09006d;
        public final static int chronometer = 0x7f090070;
        public final static int collapseActionView = 0x7f090073;
        public final static int contentPanel = 0x7f090082;
        public final static int custom = 0x7f090086;
        public final static int customPanel = 0x7f090087;
        public final static int decor_content_parent = 0x7f09008a;
        public final static int default_activity_button = 0x7f09008c;
        public final static int disableHome = 0x7f090095;
        public final static int edit_query = 0x7f0900ad;
        public final static int end = 0x7f0900ba;
        public final static int end_padder = 0x7f0900bb;
        public final static int expand_activities_button = 0x7f0900c1;
        public final static int expanded_menu = 0x7f0900c3;
        public final static int home = 0x7f0900e5;
        public final static int homeAsUp = 0x7f0900e6;
        public final static int icon = 0x7f0900e9;
        public final static int icon_group = 0x7f0900ea;
        public final static int ifRoom = 0x7f0900ec;
        public final static int image = 0x7f0900ed;
        public final static int info = 0x7f09014b;
        public final static int light = 0x7f0901ce;
        public final static int line1 = 0x7f0901cf;
        public final static int line3 = 0x7f0901d0;
        public final static int listMode = 0x7f0901d1;
        public final static int list_item = 0x7f0901d7;
        public final static int login_webview;
        public final static int media_actions = 0x7f0901e3;
        public final static int middle = 0x7f0901ed;
        public final static int multiply = 0x7f0901f1;
        public final static int never = 0x7f0901f3;
        public final static int none = 0x7f0901f5;
        public final static int normal = 0x7f0901f6;
        public final static int notification_background = 0x7f0901f7;
        public final static int notification_main_column = 0x7f0901f8;
        public final static int notification_main_column_container = 0x7f0901f9;
        public final static int orange = 0x7f090201;
        public final static int parentPanel = 0x7f09020a;
        public final static int progress_circular = 0x7f09021f;
        public final static int progress_horizontal = 0x7f090222;
        public final static int radio = 0x7f090225;
        public final static int right_icon = 0x7f090247;
        public final static int right_side = 0x7f090248;
        public final static int screen = 0x7f090254;
        public final static int scrollIndicatorDown = 0x7f090256;
        public final static int scrollIndicatorUp = 0x7f090257;
        public final static int scrollView = 0x7f090258;
        public final static int search_badge = 0x7f09025e;
        public final static int search_bar = 0x7f09025f;
        public final static int search_button = 0x7f090260;
        public final static int search_close_btn = 0x7f090261;
        public final static int search_edit_frame = 0x7f090262;
        public final static int search_go_btn = 0x7f090263;
        public final static int search_mag_icon = 0x7f090264;
        public final static int search_plate = 0x7f090265;
        public final static int search_src_text = 0x7f090266;
        public final static int search_voice_btn = 0x7f090267;
        public final static int select_dialog_listview = 0x7f090269;
        public final static int shortcut = 0x7f09026a;
        public final static int showCustom = 0x7f09026b;
        public final static int showHome = 0x7f09026c;
        public final static int showTitle = 0x7f09026d;
        public final static int spacer = 0x7f090274;
        public final static int split_action_bar = 0x7f090275;
        public final static int src_atop = 0x7f090278;
        public final static int src_in = 0x7f090279;
        public final static int src_over = 0x7f09027a;
        public final static int status_bar_latest_event_content = 0x7f09027d;
        public final static int submenuarrow = 0x7f09027e;
        public final static int submit_area = 0x7f09027f;
        public final static int tabMode = 0x7f090289;
        public final static int text = 0x7f090290;
        public final static int text2 = 0x7f090291;
        public final static int textSpacerNoButtons = 0x7f090292;
        public final static int textSpacerNoTitle = 0x7f090293;
        public final static int time = 0x7f090377;
        public final static int title = 0x7f09037a;
        public final static int titleDividerNoCustom = 0x7f09037b;
        public final static int title_template = 0x7f09037c;
        public final static int top = 0x7f090385;
        public final static int topPanel = 0x7f090386;
        public final static int up = 0x7f090393;
        public final static int useLogo = 0x7f090394;
        public final static int withText = 0x7f0903b2;
        public final static int wrap_content = 0x7f0903b7;

        static {
            login_webview = 0x7f0901de;
        }
    }

    public static final class layout {
        /** Layout used by the activity that opens up to authorize with Strava
         */
        public final static int activity_strava_login;

        public final static int abc_action_bar_title_item = 0x7f0b0000;
        public final static int abc_action_bar_up_container = 0x7f0b0001;
        public final static int abc_action_menu_item_layout = 0x7f0b0002;
        public final static int abc_action_menu_layout = 0x7f0b0003;
        public final static int abc_action_mode_bar = 0x7f0b0004;
        public final static int abc_action_mode_close_item_material = 0x7f0b0005;
        public final static int abc_activity_chooser_view = 0x7f0b0006;
        public final static int abc_activity_chooser_view_list_item = 0x7f0b0007;
        public final static int abc_alert_dialog_button_bar_material = 0x7f0b0008;
        public final static int abc_alert_dialog_material = 0x7f0b0009;
        public final static int abc_alert_dialog_title_material = 0x7f0b000a;
        public final static int abc_dialog_title_material = 0x7f0b000b;
        public final static int abc_expanded_menu_layout = 0x7f0b000c;
        public final static int abc_list_menu_item_checkbox = 0x7f0b000d;
        public final static int abc_list_menu_item_icon = 0x7f0b000e;
        public final static int abc_list_menu_item_layout = 0x7f0b000f;
        public final static int abc_list_menu_item_radio = 0x7f0b0010;
        public final static int abc_popup_menu_header_item_layout = 0x7f0b0011;
        public final static int abc_popup_menu_item_layout = 0x7f0b0012;
        public final static int abc_screen_content_include = 0x7f0b0013;
        public final static int abc_screen_simple = 0x7f0b0014;
        public final static int abc_screen_simple_overlay_action_mode = 0x7f0b0015;
        public final static int abc_screen_toolbar = 0x7f0b0016;
        public final static int abc_search_dropdown_item_icons_2line = 0x7f0b0017;
        public final static int abc_search_view = 0x7f0b0018;
        public final static int abc_select_dialog_material = 0x7f0b0019;
        public final static int notification_action = 0x7f0b00a2;
        public final static int notification_action_tombstone = 0x7f0b00a3;
        public final static int notification_media_action = 0x7f0b00a4;
        public final static int notification_media_cancel_action = 0x7f0b00a5;
        public final static int notification_template_big_media = 0x7f0b00a7;
        public final static int notification_template_big_media_custom = 0x7f0b00a8;
        public final static int notification_template_big_media_narrow = 0x7f0b00a9;
        public final static int notification_template_big_media_narrow_custom = 0x7f0b00aa;
        public final static int notification_template_custom_big = 0x7f0b00ab;
        public final static int notification_template_icon_group = 0x7f0b00ac;
        public final static int notification_template_lines_media = 0x7f0b00ad;
        public final static int notification_template_media = 0x7f0b00ae;
        public final static int notification_template_media_custom = 0x7f0b00af;
        public final static int notification_template_part_chronometer = 0x7f0b00b0;
        public final static int notification_template_part_time = 0x7f0b00b1;
        public final static int select_dialog_item_material = 0x7f0b00c8;
        public final static int select_dialog_multichoice_material = 0x7f0b00c9;
        public final static int select_dialog_singlechoice_material = 0x7f0b00ca;
        public final static int support_simple_spinner_dropdown_item = 0x7f0b00cd;

        static {
            activity_strava_login = 0x7f0b003f;
        }
    }
}
