package org.vellemex.checkdriverlicense;

public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static final int editMid = 2131230897;
        public static final int radioFahrer = 2131231066;
        public static final int radioWkz = 2131231068;
        public static final int radioGroupMode = 2131231067;
        public static final int buttonStart = 2131230819;
        public static final int webview = 2131231203;
        public static final int menu_url_fuehrerschein = 2131230989;
        public static final int menu_url_wechselkennzeichen = 2131230990;
    }

    public static final class style {
        private style() {}
        public static final int Theme_CheckDriverLicense = 2131755534;
    }

    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher_background = 2131165287;
        public static final int ic_launcher_foreground = 2131165288;
    }

    public static final class color {
        private color() {}
        public static final int black = 2131034145;
        public static final int purple_700 = 2131034692;
        public static final int white = 2131034713;
        public static final int purple_200 = 2131034690;
        public static final int purple_500 = 2131034691;
        public static final int teal_200 = 2131034706;
        public static final int teal_700 = 2131034707;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 2131689500;
    }

    public static final class layout {
        private layout() {}
        public static final int activity_main = 2131427356;
        public static final int dialog_url_selection = 2131427373;
    }

    public static final class menu {
        private menu() {}
        public static final int menu_urls = 2131492864;
    }

    public static final class xml {
        private xml() {}
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;
    }

    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;
    }
}
