package com.solmera.data;

public final class R {
    private R() {}

    public static final class color {
        public static int staticSplashScreenBackgroundColor = 2131034231;

        private color() {}
    }

    public static final class id {
        public static int unitySurfaceView = 2131230935;

        private id() {}
    }

    public static final class string {
        public static int FreeformWindowOrientation_landscape = 2131623943;

        public static int FreeformWindowOrientation_portrait = 2131623944;

        public static int FreeformWindowSize_maximize = 2131623945;

        public static int FreeformWindowSize_phone = 2131623946;

        public static int FreeformWindowSize_tablet = 2131623947;

        public static int app_name = 2131623984;

        public static int game_view_content_description = 2131624033;

        private string() {}
    }

    public static final class style {
        public static int BaseUnityTheme = 2131689635;

        public static int UnityThemeSelector = 2131689771;

        public static int UnityThemeSelector_Translucent = 2131689772;

        private style() {}
    }
}
