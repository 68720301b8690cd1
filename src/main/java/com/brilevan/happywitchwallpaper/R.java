package com.brilevan.happywitchwallpaper;

public final class R {
    private R() {}
    public static final class drawable {
        public static int ch_preview01=2131165287;
        public static int ch_preview02=2131165288;
        public static int ch_preview03=2131165289;
        public static int fon01=2131165304;
        public static int fon02=2131165305;
        public static int fon03=2131165306;
        public static int fon04=2131165307;
        public static int fon05=2131165308;
        public static int fon06=2131165309;
        public static int fon07=2131165310;
        public static int fon08=2131165311;
        public static int fon09=2131165312;
        public static int fon10=2131165313;
        public static int fon11=2131165314;
        public static int fon12=2131165315;
        public static int h_way_1=2131165318;
        public static int h_way_1_back=2131165319;
        public static int h_way_2=2131165320;
        public static int h_way_2_back=2131165321;
        public static int h_way_3=2131165322;
        public static int h_way_3_back=2131165323;
        public static int h_way_4=2131165324;
        public static int h_way_4_back=2131165325;
        public static int h_way_5=2131165326;
        public static int h_way_5_back=2131165327;
        public static int h_way_6=2131165328;
        public static int h_way_6_back=2131165329;
        public static int h_way_7=2131165330;
        public static int h_way_7_back=2131165331;
        public static int h_way_7_back_down=2131165332;
        public static int h_way_8=2131165333;
        public static int h_way_8_back=2131165334;
        public static int houses=2131165335;
        public static int ic_launcher_background=2131165341;
        public static int icon=2131165349;
        public static int preview01=2131165397;
        public static int preview02=2131165398;
        public static int preview03=2131165399;
        public static int preview04=2131165400;
        public static int preview05=2131165401;
        public static int preview06=2131165402;
        public static int preview07=2131165403;
        public static int preview08=2131165404;
        public static int preview09=2131165405;
        public static int preview10=2131165406;
        public static int preview11=2131165407;
        public static int preview12=2131165408;
        public static int sneg_1=2131165412;
        public static int sneg_2=2131165413;
        public static int trees_12=2131165423;
        public static int trees_luna=2131165424;
        public static int way_1=2131165433;
        public static int way_1_back=2131165434;
        public static int way_1_left=2131165435;
        public static int way_1_right=2131165436;
        public static int way_2=2131165437;
        public static int way_2_back=2131165438;
        public static int way_2_left=2131165439;
        public static int way_2_right=2131165440;
        public static int way_3=2131165441;
        public static int way_3_back=2131165442;
        public static int way_3_left=2131165443;
        public static int way_3_right=2131165444;
        public static int way_4=2131165445;
        public static int way_4_back=2131165446;
        public static int way_4_left=2131165447;
        public static int way_4_right=2131165448;
        public static int way_5=2131165449;
        public static int way_5_back=2131165450;
        public static int way_5_left=2131165451;
        public static int way_5_right=2131165452;
        public static int way_6=2131165453;
        public static int way_6_back=2131165454;
        public static int way_7=2131165455;
        public static int way_7_back=2131165456;
        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher=2131558400;
        public static int ic_launcher_foreground=2131558401;
        public static int ic_launcher_round=2131558402;
        private mipmap() {}
    }
    public static final class raw {
        public static int rink_rec_apps=2131689473;
        private raw() {}
    }
    public static final class string {
        public static int app_name=2131755044;
        public static int app_version=2131755045;
        public static int description=2131755058;
        public static int google_analytics_id=2131755070;
        public static int open_settings_hint=2131755158;
        public static int open_wallpaper_list_toast=2131755160;
        public static int service_name=2131755185;
        public static int service_name_helper=2131755186;
        private string() {}
    }
    public static final class style {
        public static int AppTheme=2131820552;
        private style() {}
    }
    public static final class xml {
        public static int ch_theme01=2131951616;
        public static int ch_theme02=2131951617;
        public static int ch_theme03=2131951618;
        public static int character_pack=2131951619;
        public static int default_pack=2131951620;
        public static int scale_rules=2131951622;
        public static int theme01=2131951631;
        public static int theme02=2131951632;
        public static int theme03=2131951633;
        public static int theme04=2131951634;
        public static int theme05=2131951635;
        public static int theme06=2131951636;
        public static int theme07=2131951637;
        public static int theme08=2131951638;
        public static int theme09=2131951639;
        public static int theme10=2131951640;
        public static int theme11=2131951641;
        public static int theme12=2131951642;
        public static int wallpaper=2131951643;
        private xml() {}
    }
}
