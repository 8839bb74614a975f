package com.galratix.games.loststories.icon;

public final class R {
    private R() {}

    public static final class mipmap {
        public static final int app_icon = 0x7f080000;
        public static final int app_icon_round = 0x7f080001;
        public static final int ic_launcher_background = 0x7f080002;
        public static final int ic_launcher_foreground = 0x7f080003;

        private mipmap() {}
    }
}
