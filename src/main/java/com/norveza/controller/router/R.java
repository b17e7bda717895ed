package com.norveza.controller.router;

public final class R {

    public static final class anim {
        private anim() {
        }

        public static final int anim_push_fade_in = 2130771995;
        public static final int anim_push_fade_out = 2130771996;
        public static final int anim_push_left_in = 2130771997;
        public static final int anim_push_left_out = 2130771998;
        public static final int anim_push_right_in = 2130771999;
        public static final int anim_push_right_out = 2130772000;
        public static final int push_bottom_in = 2130772029;
        public static final int push_bottom_out = 2130772030;
    }

    public static final class integer {
        private integer() {
        }

        public static final int activity_anim_duration = 2131361794;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755128;
    }
}
