package com.albeno;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f020044;
        public static final int ic_launcher=0x7f020045;
    }
    public static final class string {
        public static final int app_name=0x7f0b0000;
    }
    public static final class style {
        public static final int AppTheme=0x7f0c0003;
    }
}
