package com.zenbevio.purchasing;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_banner=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int icon_module_vod_detail_active_pause=0x7f020002;
        public static final int notify=0x7f020003;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f040000;
    }
    public static final class raw {
        public static final int app=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int UnityThemeSelector=0x7f060000;
    }
}
