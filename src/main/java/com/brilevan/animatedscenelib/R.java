package com.brilevan.animatedscenelib;

public final class R {

    private R() {}

    public static final class drawable {
	   	private drawable() {}

            public static int snow_1 = 2131165414;
            public static int snow_2 = 2131165415;
            public static int snow_3 = 2131165416;
            public static int snow_4 = 2131165417;
            public static int snow_5 = 2131165418;
        }

    public static final class id {
            
        private id() {}

           
            public static int text_hint = 2131231129;
        }

    public static final class layout {
            
        private layout() {}

            public static int info = 2131427376;
            public static int main = 2131427382;
        }

    public static final class string {
            
        private string() {}

            public static int app_name = 2131755044;
            public static int description = 2131755058;
            public static int hello = 2131755073;
            public static int install_info_text = 2131755079;
            public static int service_name = 2131755185;
            public static int tap_here = 2131755196;
        }

    public static final class xml {
            
        private xml() {}

            public static int scene = 2131951623;
            public static int wallpaper = 2131951643;
        }
}
