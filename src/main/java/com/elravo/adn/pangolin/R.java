package com.elravo.adn.pangolin;

public final class R {
    public final static class drawable {
        public static final int sdk_default_bg_btn_normal = com.elravo.build.R.drawable.sdk_default_bg_btn_normal;
        public static final int sdk_default_bg_btn_press = com.elravo.build.R.drawable.sdk_default_bg_btn_press;
        public static final int splash_shake_circle = com.elravo.build.R.drawable.splash_shake_circle;
        public static final int sdk_default_selector_btn_common = com.elravo.build.R.drawable.sdk_default_selector_btn_common;
        public static final int noah_pangolin_logo = com.elravo.build.R.drawable.noah_pangolin_logo;
        public static final int sdk_native_default_close = com.elravo.build.R.drawable.sdk_native_default_close;
        public static final int sdk_native_delete = com.elravo.build.R.drawable.sdk_native_delete;
        public static final int sdk_native_download = com.elravo.build.R.drawable.sdk_native_download;
        public static final int sdk_inact_ad_title_bg = com.elravo.build.R.drawable.sdk_inact_ad_title_bg;
        public static final int sdk_inact_delete = com.elravo.build.R.drawable.sdk_inact_delete;
        public static final int sdk_inact_browser_back = com.elravo.build.R.drawable.sdk_inact_browser_back;
        public static final int sdk_inact_native_bg = com.elravo.build.R.drawable.sdk_inact_native_bg;
        public static final int sdk_inact_loading_bg = com.elravo.build.R.drawable.sdk_inact_loading_bg;
        public static final int sdk_inact_loading_progress = com.elravo.build.R.drawable.sdk_inact_loading_progress;
        public static final int sdk_inact_native_light = com.elravo.build.R.drawable.sdk_inact_native_light;
        public static final int sdk_inact_ad_border_bg = com.elravo.build.R.drawable.sdk_inact_ad_border_bg;
        public static final int hc_splash_shake_layout_bg = com.elravo.build.R.drawable.hc_splash_shake_layout_bg;
        public static final int shape_shake_phone = com.elravo.build.R.drawable.shape_shake_phone;
    }
    public final static class layout {
        public static final int sdk_native_default_layout = com.elravo.build.R.layout.sdk_native_default_layout;
        public static final int view_splash_ad_view = com.elravo.build.R.layout.view_splash_ad_view;
        public static final int sdk_inact_ad_layout = com.elravo.build.R.layout.sdk_inact_ad_layout;
        public static final int sdk_inact_browser_layout = com.elravo.build.R.layout.sdk_inact_browser_layout;
        public static final int sdk_inact_loading_layout = com.elravo.build.R.layout.sdk_inact_loading_layout;
        public static final int activity_open_log_file = com.elravo.build.R.layout.activity_open_log_file;
        public static final int sdk_native_footer_layout = com.elravo.build.R.layout.sdk_native_footer_layout;
        public static final int sdk_native_small_image_download_layout = com.elravo.build.R.layout.sdk_native_small_image_download_layout;
        public static final int sdk_native_small_image_browser_layout = com.elravo.build.R.layout.sdk_native_small_image_browser_layout;
        public static final int sdk_native_integra_media_download_layout = com.elravo.build.R.layout.sdk_native_integra_media_download_layout;
        public static final int sdk_native_integra_media_browser_layout = com.elravo.build.R.layout.sdk_native_integra_media_browser_layout;
        public static final int sdk_native_download_creative_layout = com.elravo.build.R.layout.sdk_native_download_creative_layout;
    }

    public final static class id {
        public static final int native_ad_title = com.elravo.build.R.id.native_ad_title;
        public static final int native_ad_description = com.elravo.build.R.id.native_ad_description;
        public static final int native_ad_tab = com.elravo.build.R.id.native_ad_tab;
        public static final int native_ad_close = com.elravo.build.R.id.native_ad_close;
        public static final int native_ad_media_view = com.elravo.build.R.id.native_ad_media_view;
        public static final int native_ad_icon = com.elravo.build.R.id.native_ad_icon;
        public static final int native_ad_call_to_action = com.elravo.build.R.id.native_ad_call_to_action;
        public static final int native_ad_content = com.elravo.build.R.id.native_ad_content;
        public static final int native_ad_download_source = com.elravo.build.R.id.native_ad_download_source;
        public static final int native_ad_source = com.elravo.build.R.id.native_ad_source;
        public static final int sdk_inact_loading_text = com.elravo.build.R.id.sdk_inact_loading_text;
        public static final int sdk_inact_titleView = com.elravo.build.R.id.sdk_inact_titleView;
        public static final int sdk_inact_back_icon = com.elravo.build.R.id.sdk_inact_back_icon;
        public static final int line = com.elravo.build.R.id.line;
        public static final int sdk_inact_webview = com.elravo.build.R.id.sdk_inact_webview;
        public static final int sdk_inact_ad_container = com.elravo.build.R.id.sdk_inact_ad_container;
        public static final int sdk_inact_loading_bg = com.elravo.build.R.id.sdk_inact_loading_bg;
        public static final int sdk_inact_loading_bar = com.elravo.build.R.id.sdk_inact_loading_bar;
        public static final int open_logfile_webview = com.elravo.build.R.id.open_logfile_webview;
        public static final int hc_ad_desc = com.elravo.build.R.id.hc_ad_desc;
        public static final int hc_app_logo = com.elravo.build.R.id.hc_app_logo;
        public static final int hc_ad_title = com.elravo.build.R.id.hc_ad_title;
        public static final int left = com.elravo.build.R.id.left;
        public static final int right = com.elravo.build.R.id.right;
        public static final int top = com.elravo.build.R.id.top;
        public static final int bottom = com.elravo.build.R.id.bottom;
        public static final int start = com.elravo.build.R.id.start;
        public static final int end = com.elravo.build.R.id.end;
    }
    public final static class string {
        public static final int pg_play = com.elravo.build.R.string.pg_play;
        public static final int pg_detail = com.elravo.build.R.string.pg_detail;
        public static final int sdk_native_ad_tab = com.elravo.build.R.string.sdk_native_ad_tab;
        public static final int sdk_native_default_source_name = com.elravo.build.R.string.sdk_native_default_source_name;
        public static final int sdk_native_ad_download_now = com.elravo.build.R.string.sdk_native_ad_download_now;
    }
    public final static class style {
        public static final int SdkInteractAdDialogTheme = com.elravo.build.R.style.SdkInteractAdDialogTheme;
        public static final int SdkInteractLoadingDialogTheme = com.elravo.build.R.style.SdkInteractLoadingDialogTheme;
        public static final int SdkAdTitleStyle = com.elravo.build.R.style.SdkAdTitleStyle;
        public static final int SdkAdSubTextStyle = com.elravo.build.R.style.SdkAdSubTextStyle;
        public static final int SdkAdDownloadActionTextStyle = com.elravo.build.R.style.SdkAdDownloadActionTextStyle;
        public static final int SdkAdDownloadSourceTextStyle = com.elravo.build.R.style.SdkAdDownloadSourceTextStyle;
    }
    public final static class dimen {
        public static final int ad_close_width = com.elravo.build.R.dimen.ad_close_width;
        public static final int ad_close_height = com.elravo.build.R.dimen.ad_close_height;
        public static final int title_textview_textsize = com.elravo.build.R.dimen.title_textview_textsize;
        public static final int subtext_textview_textsize = com.elravo.build.R.dimen.subtext_textview_textsize;
        public static final int title_vertical_margin = com.elravo.build.R.dimen.title_vertical_margin;
        public static final int subtext_common_horizontal_margin = com.elravo.build.R.dimen.subtext_common_horizontal_margin;
        public static final int small_text_area_right_margin = com.elravo.build.R.dimen.small_text_area_right_margin;
        public static final int native_footer_ver_margin = com.elravo.build.R.dimen.native_footer_ver_margin;
        public static final int small_mediaview_width = com.elravo.build.R.dimen.small_mediaview_width;
        public static final int sdk_inct_layout_width = com.elravo.build.R.dimen.sdk_inct_layout_width;
        public static final int sdk_inct_layout_height = com.elravo.build.R.dimen.sdk_inct_layout_height;
        public static final int sdk_inct_close_width = com.elravo.build.R.dimen.sdk_inct_close_width;
        public static final int sdk_inct_close_height = com.elravo.build.R.dimen.sdk_inct_close_height;
        public static final int sdk_inct_close_mar_top = com.elravo.build.R.dimen.sdk_inct_close_mar_top;
        public static final int sdk_inct_title_width = com.elravo.build.R.dimen.sdk_inct_title_width;
        public static final int sdk_inct_title_height = com.elravo.build.R.dimen.sdk_inct_title_height;
        public static final int sdk_inct_title_mar_top = com.elravo.build.R.dimen.sdk_inct_title_mar_top;
        public static final int sdk_inct_border_mar_top = com.elravo.build.R.dimen.sdk_inct_border_mar_top;
        public static final int sdk_inct_native_border_width = com.elravo.build.R.dimen.sdk_inct_native_border_width;
        public static final int sdk_inct_native_border_height = com.elravo.build.R.dimen.sdk_inct_native_border_height;
        public static final int sdk_inct_native_width = com.elravo.build.R.dimen.sdk_inct_native_width;
        public static final int sdk_inct_native_height = com.elravo.build.R.dimen.sdk_inct_native_height;
        public static final int download_creative_cta_textsize = com.elravo.build.R.dimen.download_creative_cta_textsize;
        public static final int download_creative_sourcetext_textsize = com.elravo.build.R.dimen.download_creative_sourcetext_textsize;
        public static final int download_creative_image_size = com.elravo.build.R.dimen.download_creative_image_size;
        public static final int download_creative_hor_padding = com.elravo.build.R.dimen.download_creative_hor_padding;
        public static final int download_creative_top_padding = com.elravo.build.R.dimen.download_creative_top_padding;
        public static final int download_creative_bottom_padding = com.elravo.build.R.dimen.download_creative_bottom_padding;
    }

    public final static class xml {
        public static final int pg_file_paths = com.elravo.build.R.xml.pg_file_paths;
    }

    public final static class anim {
        public static final int sdk_inact_anim_loading_progress = com.elravo.build.R.anim.sdk_inact_anim_loading_progress;
    }
}
