package com.uc.tinker.upgrade;

public final class R {
    private R() {}

    public static final class dimen {
        public static final int fab_margin = 0x7f0700bc;
        private dimen() {}
    }

    public static final class id {
        public static final int cancel_button = 0x7f09014a;
        public static final int deploy_info_textView = 0x7f0901b7;
        public static final int deploy_result_textView = 0x7f0901b8;
        public static final int item_info_textView = 0x7f090309;
        public static final int item_result_textView = 0x7f09030d;
        public static final int result_finish_button = 0x7f09052f;
        public static final int result_layout = 0x7f090530;
        public static final int update_progress = 0x7f0907ff;
        public static final int update_tips = 0x7f090800;
        private id() {}
    }

    public static final class layout {
        public static final int activity_tinker_upgrade = 0x7f0c003f;
        public static final int upgrade_result = 0x7f0c01b8;
        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f100078;
        public static final int title_activity_tinker_upgrade = 0x7f1004ae;
        private string() {}
    }
}
