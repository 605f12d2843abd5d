package com.dorrimex.SolitaireSpider;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;
        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f100022;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f10006b;
        public static int com_google_firebase_crashlytics_version_control_info = 0x7f10006c;
        public static int facebook_app_id = 0x7f1000b2;
        public static int facebook_client_token = 0x7f1000b3;
        public static int fb_login_protocol_scheme = 0x7f1000b7;
        public static int game_view_content_description = 0x7f1000b9;
        public static int gcm_defaultSenderId = 0x7f1000ba;
        public static int google_api_key = 0x7f1000bb;
        public static int google_app_id = 0x7f1000bc;
        public static int google_crash_reporting_api_key = 0x7f1000bd;
        public static int google_play_app_id = 0x7f1000be;
        public static int google_storage_bucket = 0x7f1000bf;
        public static int project_id = 0x7f100105;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int app_icon = 0x7f0e0000;
    }

    public static final class drawable {
        private drawable() {}

        public static int app_adaptive_icon = 0x7f08005c;
        public static int app_notification_icon = 0x7f08005d;
        public static int unity_static_splash = 0x7f0802a7;
    }

    public static final class style {
        private style() {}

        public static int BaseUnityTheme = 0x7f1100a3;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 0x7f130004;
        public static int provider_paths = 0x7f130006;
    }
}
