package com.obdero.subscriber;

public final class R {
    private R() {}

    public static final class drawable {
        public static int button_danger_outline = 2131165271;
        public static int button_outline = 2131165272;
        public static int button_primary = 2131165273;
        public static int card = 2131165274;
        public static int detail_tile = 2131165294;
        public static int ic_isp = 2131165303;
        public static int ic_launcher_foreground = 2131165304;
        public static int ic_notification = 2131165305;
        public static int ic_notification_rmnet = 2131165306;
        public static int inbox_card = 2131165307;
        public static int input_light = 2131165308;
        public static int launcher_artwork = 2131165309;
        public static int main_container = 2131165310;
        public static int mangjuan_launcher = 2131165311;
        public static int pill_green = 2131165325;
        public static int protection_box = 2131165326;
        public static int rmnet_launcher = 2131165327;
        public static int rmnet_launcher_foreground = 2131165328;
        public static int screen_gradient = 2131165329;
        public static int status_card = 2131165330;

        private drawable() {}
    }

    public static final class id {
        public static int account = 2131230759;
        public static int accountInput = 2131230760;
        public static int company = 2131230797;
        public static int greeting = 2131230814;
        public static int homePanel = 2131230819;
        public static int inboxHeading = 2131230825;
        public static int inboxNote = 2131230826;
        public static int inboxRows = 2131230827;
        public static int internetStatus = 2131230829;
        public static int ispLogo = 2131230830;
        public static int loadingText = 2131230837;
        public static int mainContainer = 2131230838;
        public static int message = 2131230839;
        public static int notificationButton = 2131230845;
        public static int notificationStatus = 2131230846;
        public static int portalButton = 2131230853;
        public static int portalNote = 2131230854;
        public static int progress = 2131230855;
        public static int refreshButton = 2131230859;
        public static int root = 2131230863;
        public static int statusDot = 2131230890;
        public static int surnameInput = 2131230893;
        public static int unlinkBeforeUninstallNote = 2131230920;
        public static int unlinkButton = 2131230921;
        public static int verificationPanel = 2131230924;
        public static int verifyButton = 2131230925;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;

        private mipmap() {}
    }

    public static final class color {
        public static int active = 2131034139;
        public static int active_dark = 2131034140;
        public static int active_soft = 2131034141;
        public static int background = 2131034144;
        public static int border = 2131034149;
        public static int button_text = 2131034158;
        public static int container = 2131034172;
        public static int danger = 2131034173;
        public static int gradient_end = 2131034182;
        public static int ic_launcher_background = 2131034185;
        public static int ink = 2131034186;
        public static int launcher_green = 2131034187;
        public static int link = 2131034188;
        public static int muted = 2131034201;
        public static int primary = 2131034204;
        public static int status_card = 2131034219;
        public static int surface = 2131034220;
        public static int tile = 2131034227;
        public static int warning = 2131034230;

        private color() {}
    }

    public static final class dimen {
        public static int body_text = 2131099729;
        public static int button_text = 2131099730;
        public static int card_padding = 2131099731;
        public static int company_text = 2131099732;
        public static int greeting_text = 2131099742;
        public static int logo_height = 2131099750;
        public static int logo_width = 2131099751;
        public static int page_side = 2131099767;
        public static int page_vertical = 2131099768;
        public static int section_gap = 2131099769;
        public static int status_text = 2131099770;
        public static int touch_height = 2131099779;
        public static int welcome_text = 2131099780;

        private dimen() {}
    }

    public static final class string {
        public static int account_already_linked = 2131623963;
        public static int account_number = 2131623964;
        public static int account_value = 2131623965;
        public static int android_subtitle = 2131623966;
        public static int app_name = 2131623968;
        public static int auth_expired = 2131623969;
        public static int bill_generation_day = 2131623970;
        public static int browser_unavailable = 2131623971;
        public static int cancel = 2131623979;
        public static int connect_failed = 2131623998;
        public static int cutoff_value = 2131623999;
        public static int device_rule_android = 2131624000;
        public static int due_date = 2131624001;
        public static int due_value = 2131624002;
        public static int enable_notifications = 2131624003;
        public static int gcm_defaultSenderId = 2131624005;
        public static int google_api_key = 2131624006;
        public static int google_app_id = 2131624007;
        public static int google_crash_reporting_api_key = 2131624008;
        public static int google_storage_bucket = 2131624009;
        public static int greeting = 2131624010;
        public static int inbox_dismiss = 2131624011;
        public static int inbox_empty = 2131624012;
        public static int inbox_heading = 2131624013;
        public static int inbox_hint = 2131624014;
        public static int inbox_retry = 2131624015;
        public static int installed = 2131624016;
        public static int internet_status = 2131624017;
        public static int last_name = 2131624018;
        public static int launcher_name = 2131624019;
        public static int logo_description = 2131624020;
        public static int monthly_plan = 2131624021;
        public static int my_account = 2131624022;
        public static int new_update = 2131624023;
        public static int notifications_enabled = 2131624024;
        public static int notifications_label = 2131624025;
        public static int open_portal = 2131624026;
        public static int please_wait = 2131624027;
        public static int portal_note = 2131624028;
        public static int privacy_note = 2131624029;
        public static int project_id = 2131624030;
        public static int push_denied = 2131624031;
        public static int push_failed = 2131624032;
        public static int push_pending = 2131624033;
        public static int push_ready = 2131624034;
        public static int rate_limit = 2131624035;
        public static int refresh = 2131624036;
        public static int refresh_account = 2131624037;
        public static int refresh_failed = 2131624038;
        public static int refreshing = 2131624039;
        public static int server = 2131624041;
        public static int server_failed = 2131624042;
        public static int status_dot = 2131624044;
        public static int status_note = 2131624045;
        public static int storage_failed = 2131624046;
        public static int subscriber_updates = 2131624047;
        public static int unavailable = 2131624048;
        public static int unlink_before_uninstall_note = 2131624049;
        public static int unlink_device = 2131624050;
        public static int unlink_explanation = 2131624051;
        public static int unlink_failed = 2131624052;
        public static int unlink_this_android = 2131624053;
        public static int unlink_title = 2131624054;
        public static int verification_failed = 2131624055;
        public static int verify_account = 2131624056;
        public static int verify_description = 2131624057;
        public static int welcome = 2131624058;

        private string() {}
    }

    public static final class style {
        public static int ActionButton = 2131689472;
        public static int FieldLabel = 2131689634;
        public static int OutlineButton = 2131689635;
        public static int Theme_YbsSubscriber = 2131689741;

        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 2131820544;
        public static int network_security_config = 2131820545;

        private xml() {}
    }
}
