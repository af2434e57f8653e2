package co.alreza.bluetooth;

public final class R {
    public static final class string{
        public static final int please_turn_on_bluebooth = 2131690117;
        public static final int abc_action_bar_home_description = 2131689947;
        public static final int abc_action_bar_up_description = 2131689948;
        public static final int abc_action_menu_overflow_description = 2131689949;
        public static final int abc_action_mode_done = 2131689950;
        public static final int abc_activity_chooser_view_see_all = 2131689951;
        public static final int abc_activitychooserview_choose_application = 2131689952;
        public static final int abc_capital_off = 2131689953;
        public static final int abc_capital_on = 2131689954;
        public static final int abc_font_family_body_1_material = 2131689955;
        public static final int abc_font_family_body_2_material = 2131689956;
        public static final int abc_font_family_button_material = 2131689957;
        public static final int abc_font_family_caption_material = 2131689958;
        public static final int abc_font_family_display_1_material = 2131689959;
        public static final int abc_font_family_display_2_material = 2131689960;
        public static final int abc_font_family_display_3_material = 2131689961;
        public static final int abc_font_family_display_4_material = 2131689962;
        public static final int abc_font_family_headline_material = 2131689963;
        public static final int abc_font_family_menu_material = 2131689964;
        public static final int abc_font_family_subhead_material = 2131689965;
        public static final int abc_font_family_title_material = 2131689966;
        public static final int abc_search_hint = 2131689967;
        public static final int abc_searchview_description_clear = 2131689968;
        public static final int abc_searchview_description_query = 2131689969;
        public static final int abc_searchview_description_search = 2131689970;
        public static final int abc_searchview_description_submit = 2131689971;
        public static final int abc_searchview_description_voice = 2131689972;
        public static final int abc_shareactionprovider_share_with = 2131689973;
        public static final int abc_shareactionprovider_share_with_application = 2131689974;
        public static final int abc_toolbar_collapse_description = 2131689975;
        public static final int app_name = 2131689977;
        public static final int search_menu_title = 2131690187;
        public static final int status_bar_notification_info_overflow = 2131690188;
    }
}
