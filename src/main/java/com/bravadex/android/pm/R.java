package com.bravadex.android.pm;

public final class R {

    public static final class color {
        private color() {
        }

        public static final int protect_mode_color = 0x7f06018b;
    }

    public static final class string {
        private string() {
        }

        public static final int meizu_tips = 0x7f10025b;

        public static final int nopermission = 0x7f1002f8;
    }
}
