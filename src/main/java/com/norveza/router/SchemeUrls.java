package com.norveza.router;

public final class SchemeUrls {

    /**
     * Builds strings such as "<scheme>://page=qrcodescan". The fields read SchemeConfig.scheme
     * once, when this class loads.
     */
    private static String buildSchemeUrl(String page) {
        return SchemeConfig.scheme + "://" + page;
    }

    public static final class FeatureUrls {
        public static final String sampleFeatureUrl = buildSchemeUrl("page=sample_feature");
        public static final String listenTtsFeatureUrl = buildSchemeUrl("page=listen_tts_feature");
    }

    public static final class DeveloperUrls {
        public static final String developerMainUrl = buildSchemeUrl("page=developermain");
    }

    public static final class QrCodeUrls {
        public static final String qrCodeScanUrl = buildSchemeUrl("page=qrcodescan");
    }
}
