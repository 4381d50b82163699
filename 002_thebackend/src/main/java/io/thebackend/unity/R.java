package io.thebackend.unity;

public final class R {
    private R() {}

    public static final class color {
        public static int background_color=0x7f06003b;
        public static int black=0x7f060040;
        public static int button_color=0x7f06004c;
        public static int button_text_color=0x7f06004f;
        public static int content_color=0x7f060070;
        public static int indate_color=0x7f06008e;
        public static int indate_text_color=0x7f06008f;
        public static int list_dividing_line_color=0x7f060094;
        public static int list_row_color=0x7f060095;
        public static int none=0x7f0600de;
        public static int pre_indate_color=0x7f0600e2;
        public static int title_color=0x7f0600f9;
        public static int top_color=0x7f0600fc;
        public static int top_text_color=0x7f0600fd;
        public static int white=0x7f06010f;

        private color() {}
    }

    public static final class drawable {
        public static int app_icon=0x7f080096;
        public static int notification=0x7f08022d;

        private drawable() {}
    }

    public static final class string {
        public static int app_name=0x7f120058;
        public static int facebook_app_id=0x7f1200e7;

        private string() {}
    }
}
