package com.norveza.controller.prebuild;

public final class R {

    public static final class color {
        private color() {
        }

        public static final int black = 2131099702;
        public static final int purple_200 = 2131100044;
        public static final int purple_500 = 2131100045;
        public static final int purple_700 = 2131100046;
        public static final int teal_200 = 2131100208;
        public static final int teal_700 = 2131100209;
        public static final int white = 2131100326;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755128;
    }

    public static final class xml {
        private xml() {
        }

        public static final int bd_file_paths = 2131951619;
        public static final int kj_file_paths = 2131951622;
        public static final int ksad_file_paths = 2131951623;
        public static final int pxpath = 2131951629;
    }
}
