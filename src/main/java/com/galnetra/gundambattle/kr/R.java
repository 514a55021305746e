package com.galnetra.gundambattle.kr;

public final class R {
    private R() {}

    public static final class color {
        public static int colorAccent = 2131034160;

        public static int colorPrimary = 2131034161;

        public static int colorPrimaryDark = 2131034162;

        public static int ic_launcher_background = 2131034201;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;

        public static int ic_launcher_foreground = 2131492865;

        public static int ic_launcher_round = 2131492866;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131623984;

        public static int facebook_app_id = 2131624030;

        public static int facebook_client_token = 2131624031;

        public static int fb_login_protocol_scheme = 2131624032;

        public static int module_characters = 2131624041;

        public static int module_initial = 2131624042;

        public static int module_ui_common = 2131624043;

        public static int module_ui_hcn = 2131624044;

        public static int module_ui_kr = 2131624045;

        public static int module_ui_others = 2131624046;

        public static int module_ui_tcn = 2131624047;

        public static int module_videos = 2131624048;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131689477;

        private style() {}
    }
}
