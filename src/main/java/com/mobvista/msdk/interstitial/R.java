package com.mobvista.msdk.interstitial;

public final class R {
    private R() {}

    public static final class layout {

        private layout() {}
        public static final int mobvista_interstitial_activity = 0x7f0a0021;
    }

    public static final class id {

        private id() {}
        public static final int mobvista_interstitial_iv_close = 0x7f080079;
        public static final int mobvista_interstitial_pb = 0x7f08007a;
        public static final int mobvista_interstitial_rl_close = 0x7f08007b;
        public static final int mobvista_interstitial_wv = 0x7f08007c;
    }

    public static final class drawable {

        private drawable() {}
        public static final int mobvista_interstitial_close = 0x7f070094;
        public static final int mobvista_interstitial_over = 0x7f070095;
    }

    public static final class color {
        private color() {}
        public static final int mobvista_interstitial_black = 0x7f050050;
        public static final int mobvista_interstitial_white = 0x7f050051;
    }
}
