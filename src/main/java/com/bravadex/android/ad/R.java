package com.bravadex.android.ad;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int ad_element_view = 0x7f090066;

        private id() {
        }
    }

    public static final class layout {
        public static final int layout_img_ad_view = 0x7f0c00c9;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f100078;

        private string() {
        }
    }
}
