package com.norveza.browser;

/**
 * Wrapper class for R.java
 */
public final class R {

    private R() {

    }

    public final static class color {

        private color() {

        }

        // colors.xml
        public final static int transparent = com.norveza.controller.ui.R.color.transparent;
    }

    public final static class string {

        private string() {

        }

        // strings.xml
        public final static int app_name = com.norveza.controller.ui.R.string.app_name;
        public final static int loading_text = com.norveza.controller.ui.R.string.loading_text;

        public final static int dialog_title_tip = com.norveza.controller.ui.R.string.dialog_title_tip;

        public final static int net_error_text = com.norveza.controller.ui.R.string.net_error_text;

    }

}
