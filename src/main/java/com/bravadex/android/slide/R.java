package com.bravadex.android.slide;

public final class R {

    public static final class anim {
        private anim() {
        }

        public static final int anim_alpha_0_0 = 0x7f01000c;
        public static final int anim_alpha_1_1 = 0x7f01000d;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int sliding_back_shadow = 0x7f08042f;
    }
}
