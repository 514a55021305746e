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

        public static int module_characters;

        public static int module_initial;

        public static int module_ui_common;

        public static int module_ui_hcn;

        public static int module_ui_kr;

        public static int module_ui_others;

        public static int module_ui_tcn;

        public static int module_videos;

        private string() {}

        static {
            module_characters = 2131624041;
            module_initial = 2131624042;
            module_ui_common = 2131624043;
            module_ui_hcn = 2131624044;
            module_ui_kr = 2131624045;
            module_ui_others = 2131624046;
            module_ui_tcn = 2131624047;
            module_videos = 2131624048;
        }
    }

    public static final class style {
        public static int AppTheme = 2131689477;

        private style() {}
    }
}
