package com.brilevan.clockrecommendedappslib;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int pref_icon = 2130903790;
    }
    public static final class bool {
        private bool() {}

        public static int scale_select_background = 2130968585;
    }
    public static final class color {
        private color() {}

        public static int page_indicator_fill_color = 2131034690;
        public static int page_indicator_stroke_color = 2131034691;
    }
    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131099727;
        public static int activity_vertical_margin = 2131099728;
    }
    public static final class drawable {
        private drawable() {}

        public static int android_market_icon = 2131165276;
        public static int default_apps = 2131165290;
        public static int default_rec_icon1 = 2131165291;
        public static int default_rec_icon2 = 2131165292;
        public static int default_rec_icon3 = 2131165293;
        public static int default_rec_icon4 = 2131165294;
        public static int dotty = 2131165300;
        public static int facebook_icon = 2131165301;
        public static int fairyparty72 = 2131165302;
        public static int flowerclock_small = 2131165303;
        public static int generic_activity_background = 2131165316;
        public static int google_plus_icon = 2131165317;
        public static int ic_action_buy = 2131165336;
        public static int ic_action_sale = 2131165337;
        public static int ic_action_select = 2131165338;
        public static int icon_push = 2131165350;
        public static int icon_push_logo = 2131165351;
        public static int icon_push_warning = 2131165352;
        public static int kerala72i = 2131165353;
        public static int logo = 2131165354;
        public static int nice_background = 2131165384;
        public static int select_theme_background = 2131165409;
        public static int skatingrink_icon_hdpi = 2131165411;
        public static int treasurecave = 2131165422;
        public static int valentinesrink_icon_hdpi = 2131165425;
    }
    public static final class id {
        private id() {}

        public static int action_report_error = 2131230784;
        public static int action_sale = 2131230785;
        public static int action_select_theme = 2131230786;
        public static int background_img_view = 2131230805;
        public static int btn_choose = 2131230813;
        public static int email_us = 2131230885;
        public static int email_us_icon = 2131230886;
        public static int email_us_text_view = 2131230887;
        public static int icon = 2131230924;
        public static int iv_pic = 2131230935;
        public static int page_indicator = 2131231021;
        public static int select_theme_top_layout = 2131231069;
        public static int theme_pager = 2131231139;
        public static int view_privacy = 2131231165;
        public static int view_privacy_icon = 2131231166;
        public static int view_privacy_text_view = 2131231167;
        public static int visit_website = 2131231170;
        public static int visit_website_icon = 2131231171;
        public static int visit_website_text_view = 2131231172;
    }
    public static final class layout {
        private layout() {}

        public static int about_studio = 2131427356;
        public static int custom_notificator = 2131427358;
        public static int image_picker = 2131427375;
        public static int preference_icon = 2131427434;
        public static int select_theme = 2131427438;
    }
    public static final class menu {
        private menu() {}

        public static int about_menu = 2131492864;
        public static int select_theme_menu = 2131492865;
    }
    public static final class raw {
        private raw() {}

        public static int default_rec_apps = 2131689472;
    }
    public static final class string {
        private string() {}

        public static int about_our_company = 2131755035;
        public static int about_pref_title = 2131755036;
        public static int about_studio_title = 2131755037;
        public static int about_title = 2131755038;
        public static int action_report_error = 2131755039;
        public static int action_sale = 2131755040;
        public static int advanced_settings_pref_title = 2131755041;
        public static int android_market_apps_item_summary = 2131755042;
        public static int android_market_apps_item_title = 2131755043;
        public static int app_name = 2131755044;
        public static int app_version = 2131755045;
        public static int buy_button = 2131755049;
        public static int callerid_settings_summary = 2131755050;
        public static int callerid_settings_title = 2131755051;
        public static int custom_image_description = 2131755057;
        public static int description = 2131755058;
        public static int display_settings_pref_title = 2131755059;
        public static int email_us_link_text = 2131755060;
        public static int eula_big = 2131755062;
        public static int eula_small = 2131755063;
        public static int eula_title = 2131755064;
        public static int facebook_item_summary = 2131755068;
        public static int facebook_item_title = 2131755069;
        public static int google_analytics_id = 2131755070;
        public static int googleplus_item_summary = 2131755071;
        public static int googleplus_item_title = 2131755072;
        public static int image_picker_summary = 2131755076;
        public static int image_picker_title = 2131755077;
        public static int info_text_short = 2131755078;
        public static int next_button = 2131755155;
        public static int open_prefs_doubletap_summary = 2131755156;
        public static int open_prefs_doubletap_title = 2131755157;
        public static int open_settings_hint = 2131755158;
        public static int open_wallpaper_list_title = 2131755159;
        public static int open_wallpaper_list_toast = 2131755160;
        public static int preferences_title = 2131755166;
        public static int prev_button = 2131755173;
        public static int propaganda_eula_accept = 2131755174;
        public static int propaganda_eula_deny = 2131755175;
        public static int propaganda_eula_text = 2131755176;
        public static int purchasing_button = 2131755177;
        public static int rate_app_item_summary = 2131755178;
        public static int rate_app_item_title = 2131755179;
        public static int recommended_category_pref_title = 2131755180;
        public static int select_button = 2131755182;
        public static int select_clock_activity_title = 2131755183;
        public static int select_theme_title = 2131755184;
        public static int service_name = 2131755185;
        public static int show_clock_pref_summary = 2131755187;
        public static int show_clock_pref_title = 2131755188;
        public static int show_push_notifications_summary = 2131755189;
        public static int show_push_notifications_title = 2131755190;
        public static int smooth_seconds_summary = 2131755191;
        public static int smooth_seconds_title = 2131755192;
        public static int social_category_title = 2131755193;
        public static int swipe_hint = 2131755195;
        public static int terms_of_use_title = 2131755197;
        public static int theme_category_pref_title = 2131755198;
        public static int ticktock_category_title = 2131755199;
        public static int ticktock_sound_on_tick_summary = 2131755200;
        public static int ticktock_sound_on_tick_title = 2131755201;
        public static int ticktock_vibrate_on_tick_summary = 2131755202;
        public static int ticktock_vibrate_on_tick_title = 2131755203;
        public static int toggle_fireflies_summary = 2131755206;
        public static int toggle_fireflies_title = 2131755207;
        public static int toggle_rain_summary = 2131755210;
        public static int toggle_rain_title = 2131755211;
        public static int toggle_snow_summary = 2131755212;
        public static int toggle_snow_title = 2131755213;
        public static int upload_image = 2131755218;
        public static int view_privacy_link_text = 2131755219;
        public static int visit_website_link_text = 2131755220;
    }
    public static final class style {
        private style() {}

        public static int AppTheme = 2131820552;
        public static int SevenArtActivity = 2131820868;
        public static int Theme_My_Transparent = 2131821254;
        public static int Theme_Transparent = 2131821153;
    }
    public static final class styleable {
        private styleable() {}

        public static int[] IconPreferenceScreen = {2130903790};
        public static int IconPreferenceScreen_pref_icon = 0;
    }
    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131951621;
        public static int settings_hint = 2131951624;
        public static int settings_layout = 2131951625;
        public static int wallpaper = 2131951643;
    }
}
