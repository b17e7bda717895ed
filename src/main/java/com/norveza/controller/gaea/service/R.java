package com.norveza.controller.gaea.service;

public final class R {
    public static final class string {

        public static final int app_name = 2131755128;

        private string() {
        }
    }
}
