package com.norveza.netchecker;

public final class R {

    public final static class string {
        public static final int netcheck_dns_error = 2131755739;

        public static final int netcheck_host_exception = 2131755740;

        public static final int netcheck_is_running = 2131755741;

        public static final int netcheck_network_exception = 2131755743;

        public static final int netcheck_network_not_found = 2131755744;

        public static final int netcheck_proxy_error = 2131755745;

        public static final int netcheck_unknown_error = 2131755747;

        public static final int netcheck_url_error = 2131755749;

        public static final int app_name = 2131755128;

        private string() {
        }
    }

}
