package com.ea.gp.bejeweledskies;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int unity_static_splash = 2131231283;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int app_icon = 2131689472;
        public static int app_icon_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886148;
        public static int game_view_content_description = 2131886311;

        private string() {
        }
    }
}
