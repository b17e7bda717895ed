package com.elravo.adn.kaijia;

public final class R {

    public static final class anim {
        public static final int sdk_inact_anim_loading_progress = com.elravo.build.R.anim.sdk_inact_anim_loading_progress;
    }

    public static final class attr {
        public static final int constraintSet = com.elravo.build.R.attr.constraintSet;
        public static final int layout_constraintBaseline_creator = com.elravo.build.R.attr.layout_constraintBaseline_creator;
        public static final int layout_constraintBaseline_toBaselineOf = com.elravo.build.R.attr.layout_constraintBaseline_toBaselineOf;
        public static final int layout_constraintBottom_creator = com.elravo.build.R.attr.layout_constraintBottom_creator;
        public static final int layout_constraintBottom_toBottomOf = com.elravo.build.R.attr.layout_constraintBottom_toBottomOf;
        public static final int layout_constraintBottom_toTopOf = com.elravo.build.R.attr.layout_constraintBottom_toTopOf;
        public static final int layout_constraintDimensionRatio = com.elravo.build.R.attr.layout_constraintDimensionRatio;
        public static final int layout_constraintEnd_toEndOf = com.elravo.build.R.attr.layout_constraintEnd_toEndOf;
        public static final int layout_constraintEnd_toStartOf = com.elravo.build.R.attr.layout_constraintEnd_toStartOf;
        public static final int layout_constraintGuide_begin = com.elravo.build.R.attr.layout_constraintGuide_begin;
        public static final int layout_constraintGuide_end = com.elravo.build.R.attr.layout_constraintGuide_end;
        public static final int layout_constraintGuide_percent = com.elravo.build.R.attr.layout_constraintGuide_percent;
        public static final int layout_constraintHeight_default = com.elravo.build.R.attr.layout_constraintHeight_default;
        public static final int layout_constraintHeight_max = com.elravo.build.R.attr.layout_constraintHeight_max;
        public static final int layout_constraintHeight_min = com.elravo.build.R.attr.layout_constraintHeight_min;
        public static final int layout_constraintHorizontal_bias = com.elravo.build.R.attr.layout_constraintHorizontal_bias;
        public static final int layout_constraintHorizontal_chainStyle = com.elravo.build.R.attr.layout_constraintHorizontal_chainStyle;
        public static final int layout_constraintHorizontal_weight = com.elravo.build.R.attr.layout_constraintHorizontal_weight;
        public static final int layout_constraintLeft_creator = com.elravo.build.R.attr.layout_constraintLeft_creator;
        public static final int layout_constraintLeft_toLeftOf = com.elravo.build.R.attr.layout_constraintLeft_toLeftOf;
        public static final int layout_constraintLeft_toRightOf = com.elravo.build.R.attr.layout_constraintLeft_toRightOf;
        public static final int layout_constraintRight_creator = com.elravo.build.R.attr.layout_constraintRight_creator;
        public static final int layout_constraintRight_toLeftOf = com.elravo.build.R.attr.layout_constraintRight_toLeftOf;
        public static final int layout_constraintRight_toRightOf = com.elravo.build.R.attr.layout_constraintRight_toRightOf;
        public static final int layout_constraintStart_toEndOf = com.elravo.build.R.attr.layout_constraintStart_toEndOf;
        public static final int layout_constraintStart_toStartOf = com.elravo.build.R.attr.layout_constraintStart_toStartOf;
        public static final int layout_constraintTop_creator = com.elravo.build.R.attr.layout_constraintTop_creator;
        public static final int layout_constraintTop_toBottomOf = com.elravo.build.R.attr.layout_constraintTop_toBottomOf;
        public static final int layout_constraintTop_toTopOf = com.elravo.build.R.attr.layout_constraintTop_toTopOf;
        public static final int layout_constraintVertical_bias = com.elravo.build.R.attr.layout_constraintVertical_bias;
        public static final int layout_constraintVertical_chainStyle = com.elravo.build.R.attr.layout_constraintVertical_chainStyle;
        public static final int layout_constraintVertical_weight = com.elravo.build.R.attr.layout_constraintVertical_weight;
        public static final int layout_constraintWidth_default = com.elravo.build.R.attr.layout_constraintWidth_default;
        public static final int layout_constraintWidth_max = com.elravo.build.R.attr.layout_constraintWidth_max;
        public static final int layout_constraintWidth_min = com.elravo.build.R.attr.layout_constraintWidth_min;
        public static final int layout_editor_absoluteX = com.elravo.build.R.attr.layout_editor_absoluteX;
        public static final int layout_editor_absoluteY = com.elravo.build.R.attr.layout_editor_absoluteY;
        public static final int layout_goneMarginBottom = com.elravo.build.R.attr.layout_goneMarginBottom;
        public static final int layout_goneMarginEnd = com.elravo.build.R.attr.layout_goneMarginEnd;
        public static final int layout_goneMarginLeft = com.elravo.build.R.attr.layout_goneMarginLeft;
        public static final int layout_goneMarginRight = com.elravo.build.R.attr.layout_goneMarginRight;
        public static final int layout_goneMarginStart = com.elravo.build.R.attr.layout_goneMarginStart;
        public static final int layout_goneMarginTop = com.elravo.build.R.attr.layout_goneMarginTop;
        public static final int layout_optimizationLevel = com.elravo.build.R.attr.layout_optimizationLevel;
    }

    public static final class dimen {
        public static final int ad_close_height = com.elravo.build.R.dimen.ad_close_height;
        public static final int ad_close_width = com.elravo.build.R.dimen.ad_close_width;
        public static final int download_creative_bottom_padding = com.elravo.build.R.dimen.download_creative_bottom_padding;
        public static final int download_creative_cta_textsize = com.elravo.build.R.dimen.download_creative_cta_textsize;
        public static final int download_creative_hor_padding = com.elravo.build.R.dimen.download_creative_hor_padding;
        public static final int download_creative_image_size = com.elravo.build.R.dimen.download_creative_image_size;
        public static final int download_creative_sourcetext_textsize = com.elravo.build.R.dimen.download_creative_sourcetext_textsize;
        public static final int download_creative_top_padding = com.elravo.build.R.dimen.download_creative_top_padding;
        public static final int native_footer_ver_margin = com.elravo.build.R.dimen.native_footer_ver_margin;
        public static final int sdk_inct_border_mar_top = com.elravo.build.R.dimen.sdk_inct_border_mar_top;
        public static final int sdk_inct_close_height = com.elravo.build.R.dimen.sdk_inct_close_height;
        public static final int sdk_inct_close_mar_top = com.elravo.build.R.dimen.sdk_inct_close_mar_top;
        public static final int sdk_inct_close_width = com.elravo.build.R.dimen.sdk_inct_close_width;
        public static final int sdk_inct_layout_height = com.elravo.build.R.dimen.sdk_inct_layout_height;
        public static final int sdk_inct_layout_width = com.elravo.build.R.dimen.sdk_inct_layout_width;
        public static final int sdk_inct_native_border_height = com.elravo.build.R.dimen.sdk_inct_native_border_height;
        public static final int sdk_inct_native_border_width = com.elravo.build.R.dimen.sdk_inct_native_border_width;
        public static final int sdk_inct_native_height = com.elravo.build.R.dimen.sdk_inct_native_height;
        public static final int sdk_inct_native_width = com.elravo.build.R.dimen.sdk_inct_native_width;
        public static final int sdk_inct_title_height = com.elravo.build.R.dimen.sdk_inct_title_height;
        public static final int sdk_inct_title_mar_top = com.elravo.build.R.dimen.sdk_inct_title_mar_top;
        public static final int sdk_inct_title_width = com.elravo.build.R.dimen.sdk_inct_title_width;
        public static final int small_mediaview_width = com.elravo.build.R.dimen.small_mediaview_width;
        public static final int small_text_area_right_margin = com.elravo.build.R.dimen.small_text_area_right_margin;
        public static final int subtext_common_horizontal_margin = com.elravo.build.R.dimen.subtext_common_horizontal_margin;
        public static final int subtext_textview_textsize = com.elravo.build.R.dimen.subtext_textview_textsize;
        public static final int title_textview_textsize = com.elravo.build.R.dimen.title_textview_textsize;
        public static final int title_vertical_margin = com.elravo.build.R.dimen.title_vertical_margin;
    }

    public static final class drawable {
        public static final int hc_splash_shake_layout_bg = com.elravo.build.R.drawable.hc_splash_shake_layout_bg;
        public static final int noah_sdk_kj_ad_logo = com.elravo.build.R.drawable.noah_sdk_kj_ad_logo;
        public static final int sdk_default_bg_btn_normal = com.elravo.build.R.drawable.sdk_default_bg_btn_normal;
        public static final int sdk_default_bg_btn_press = com.elravo.build.R.drawable.sdk_default_bg_btn_press;
        public static final int sdk_default_selector_btn_common = com.elravo.build.R.drawable.sdk_default_selector_btn_common;
        public static final int sdk_inact_ad_border_bg = com.elravo.build.R.drawable.sdk_inact_ad_border_bg;
        public static final int sdk_inact_ad_title_bg = com.elravo.build.R.drawable.sdk_inact_ad_title_bg;
        public static final int sdk_inact_browser_back = com.elravo.build.R.drawable.sdk_inact_browser_back;
        public static final int sdk_inact_delete = com.elravo.build.R.drawable.sdk_inact_delete;
        public static final int sdk_inact_loading_bg = com.elravo.build.R.drawable.sdk_inact_loading_bg;
        public static final int sdk_inact_loading_progress = com.elravo.build.R.drawable.sdk_inact_loading_progress;
        public static final int sdk_inact_native_bg = com.elravo.build.R.drawable.sdk_inact_native_bg;
        public static final int sdk_inact_native_light = com.elravo.build.R.drawable.sdk_inact_native_light;
        public static final int sdk_native_default_close = com.elravo.build.R.drawable.sdk_native_default_close;
        public static final int sdk_native_delete = com.elravo.build.R.drawable.sdk_native_delete;
        public static final int sdk_native_download = com.elravo.build.R.drawable.sdk_native_download;
        public static final int shape_shake_phone = com.elravo.build.R.drawable.shape_shake_phone;
        public static final int splash_shake_circle = com.elravo.build.R.drawable.splash_shake_circle;
    }

    public static final class id {
        public static final int bottom = com.elravo.build.R.id.bottom;
        public static final int end = com.elravo.build.R.id.end;
        public static final int hc_ad_desc = com.elravo.build.R.id.hc_ad_desc;
        public static final int hc_ad_title = com.elravo.build.R.id.hc_ad_title;
        public static final int hc_app_logo = com.elravo.build.R.id.hc_app_logo;
        public static final int left = com.elravo.build.R.id.left;
        public static final int line = com.elravo.build.R.id.line;
        public static final int native_ad_call_to_action = com.elravo.build.R.id.native_ad_call_to_action;
        public static final int native_ad_close = com.elravo.build.R.id.native_ad_close;
        public static final int native_ad_content = com.elravo.build.R.id.native_ad_content;
        public static final int native_ad_description = com.elravo.build.R.id.native_ad_description;
        public static final int native_ad_download_source = com.elravo.build.R.id.native_ad_download_source;
        public static final int native_ad_icon = com.elravo.build.R.id.native_ad_icon;
        public static final int native_ad_media_view = com.elravo.build.R.id.native_ad_media_view;
        public static final int native_ad_source = com.elravo.build.R.id.native_ad_source;
        public static final int native_ad_tab = com.elravo.build.R.id.native_ad_tab;
        public static final int native_ad_title = com.elravo.build.R.id.native_ad_title;
        public static final int open_logfile_webview = com.elravo.build.R.id.open_logfile_webview;
        public static final int packed = com.elravo.build.R.id.packed;
        public static final int parent = com.elravo.build.R.id.parent;
        public static final int right = com.elravo.build.R.id.right;
        public static final int sdk_inact_ad_container = com.elravo.build.R.id.sdk_inact_ad_container;
        public static final int sdk_inact_back_icon = com.elravo.build.R.id.sdk_inact_back_icon;
        public static final int sdk_inact_loading_bar = com.elravo.build.R.id.sdk_inact_loading_bar;
        public static final int sdk_inact_loading_bg = com.elravo.build.R.id.sdk_inact_loading_bg;
        public static final int sdk_inact_loading_text = com.elravo.build.R.id.sdk_inact_loading_text;
        public static final int sdk_inact_titleView = com.elravo.build.R.id.sdk_inact_titleView;
        public static final int sdk_inact_webview = com.elravo.build.R.id.sdk_inact_webview;
        public static final int spread = com.elravo.build.R.id.spread;
        public static final int spread_inside = com.elravo.build.R.id.spread_inside;
        public static final int start = com.elravo.build.R.id.start;
        public static final int top = com.elravo.build.R.id.top;
        public static final int wrap = com.elravo.build.R.id.wrap;
    }

    public static final class layout {
        public static final int activity_open_log_file = com.elravo.build.R.layout.activity_open_log_file;
        public static final int sdk_inact_ad_layout = com.elravo.build.R.layout.sdk_inact_ad_layout;
        public static final int sdk_inact_browser_layout = com.elravo.build.R.layout.sdk_inact_browser_layout;
        public static final int sdk_inact_loading_layout = com.elravo.build.R.layout.sdk_inact_loading_layout;
        public static final int sdk_native_default_layout = com.elravo.build.R.layout.sdk_native_default_layout;
        public static final int sdk_native_download_creative_layout = com.elravo.build.R.layout.sdk_native_download_creative_layout;
        public static final int sdk_native_footer_layout = com.elravo.build.R.layout.sdk_native_footer_layout;
        public static final int sdk_native_integra_media_browser_layout = com.elravo.build.R.layout.sdk_native_integra_media_browser_layout;
        public static final int sdk_native_integra_media_download_layout = com.elravo.build.R.layout.sdk_native_integra_media_download_layout;
        public static final int sdk_native_small_image_browser_layout = com.elravo.build.R.layout.sdk_native_small_image_browser_layout;
        public static final int sdk_native_small_image_download_layout = com.elravo.build.R.layout.sdk_native_small_image_download_layout;
        public static final int view_splash_ad_view = com.elravo.build.R.layout.view_splash_ad_view;
    }

    public static final class string {
        public static final int kj_detail = com.elravo.build.R.string.kj_detail;
        public static final int kj_play = com.elravo.build.R.string.kj_play;
        public static final int sdk_native_ad_download_now = com.elravo.build.R.string.sdk_native_ad_download_now;
        public static final int sdk_native_ad_tab = com.elravo.build.R.string.sdk_native_ad_tab;
        public static final int sdk_native_default_source_name = com.elravo.build.R.string.sdk_native_default_source_name;
    }

    public static final class style {
        public static final int SdkAdDownloadActionTextStyle = com.elravo.build.R.style.SdkAdDownloadActionTextStyle;
        public static final int SdkAdDownloadSourceTextStyle = com.elravo.build.R.style.SdkAdDownloadSourceTextStyle;
        public static final int SdkAdSubTextStyle = com.elravo.build.R.style.SdkAdSubTextStyle;
        public static final int SdkAdTitleStyle = com.elravo.build.R.style.SdkAdTitleStyle;
        public static final int SdkInteractAdDialogTheme = com.elravo.build.R.style.SdkInteractAdDialogTheme;
        public static final int SdkInteractLoadingDialogTheme = com.elravo.build.R.style.SdkInteractLoadingDialogTheme;
    }

    public static final class styleable {
        public static final int[] ConstraintLayout_Layout = com.elravo.build.R.styleable.ConstraintLayout_Layout;
        public static final int ConstraintLayout_Layout_android_maxHeight = com.elravo.build.R.styleable.ConstraintLayout_Layout_android_maxHeight;
        public static final int ConstraintLayout_Layout_android_maxWidth = com.elravo.build.R.styleable.ConstraintLayout_Layout_android_maxWidth;
        public static final int ConstraintLayout_Layout_android_minHeight = com.elravo.build.R.styleable.ConstraintLayout_Layout_android_minHeight;
        public static final int ConstraintLayout_Layout_android_minWidth = com.elravo.build.R.styleable.ConstraintLayout_Layout_android_minWidth;
        public static final int ConstraintLayout_Layout_android_orientation = com.elravo.build.R.styleable.ConstraintLayout_Layout_android_orientation;
        public static final int ConstraintLayout_Layout_constraintSet = com.elravo.build.R.styleable.ConstraintLayout_Layout_constraintSet;
        public static final int ConstraintLayout_Layout_layout_constraintBaseline_creator = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintBaseline_creator;
        public static final int ConstraintLayout_Layout_layout_constraintBaseline_toBaselineOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintBaseline_toBaselineOf;
        public static final int ConstraintLayout_Layout_layout_constraintBottom_creator = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintBottom_creator;
        public static final int ConstraintLayout_Layout_layout_constraintBottom_toBottomOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintBottom_toBottomOf;
        public static final int ConstraintLayout_Layout_layout_constraintBottom_toTopOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintBottom_toTopOf;
        public static final int ConstraintLayout_Layout_layout_constraintDimensionRatio = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintDimensionRatio;
        public static final int ConstraintLayout_Layout_layout_constraintEnd_toEndOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintEnd_toEndOf;
        public static final int ConstraintLayout_Layout_layout_constraintEnd_toStartOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintEnd_toStartOf;
        public static final int ConstraintLayout_Layout_layout_constraintGuide_begin = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintGuide_begin;
        public static final int ConstraintLayout_Layout_layout_constraintGuide_end = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintGuide_end;
        public static final int ConstraintLayout_Layout_layout_constraintGuide_percent = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintGuide_percent;
        public static final int ConstraintLayout_Layout_layout_constraintHeight_default = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintHeight_default;
        public static final int ConstraintLayout_Layout_layout_constraintHeight_max = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintHeight_max;
        public static final int ConstraintLayout_Layout_layout_constraintHeight_min = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintHeight_min;
        public static final int ConstraintLayout_Layout_layout_constraintHorizontal_bias = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintHorizontal_bias;
        public static final int ConstraintLayout_Layout_layout_constraintHorizontal_chainStyle = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintHorizontal_chainStyle;
        public static final int ConstraintLayout_Layout_layout_constraintHorizontal_weight = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintHorizontal_weight;
        public static final int ConstraintLayout_Layout_layout_constraintLeft_creator = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintLeft_creator;
        public static final int ConstraintLayout_Layout_layout_constraintLeft_toLeftOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintLeft_toLeftOf;
        public static final int ConstraintLayout_Layout_layout_constraintLeft_toRightOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintLeft_toRightOf;
        public static final int ConstraintLayout_Layout_layout_constraintRight_creator = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintRight_creator;
        public static final int ConstraintLayout_Layout_layout_constraintRight_toLeftOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintRight_toLeftOf;
        public static final int ConstraintLayout_Layout_layout_constraintRight_toRightOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintRight_toRightOf;
        public static final int ConstraintLayout_Layout_layout_constraintStart_toEndOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintStart_toEndOf;
        public static final int ConstraintLayout_Layout_layout_constraintStart_toStartOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintStart_toStartOf;
        public static final int ConstraintLayout_Layout_layout_constraintTop_creator = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintTop_creator;
        public static final int ConstraintLayout_Layout_layout_constraintTop_toBottomOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintTop_toBottomOf;
        public static final int ConstraintLayout_Layout_layout_constraintTop_toTopOf = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintTop_toTopOf;
        public static final int ConstraintLayout_Layout_layout_constraintVertical_bias = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintVertical_bias;
        public static final int ConstraintLayout_Layout_layout_constraintVertical_chainStyle = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintVertical_chainStyle;
        public static final int ConstraintLayout_Layout_layout_constraintVertical_weight = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintVertical_weight;
        public static final int ConstraintLayout_Layout_layout_constraintWidth_default = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintWidth_default;
        public static final int ConstraintLayout_Layout_layout_constraintWidth_max = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintWidth_max;
        public static final int ConstraintLayout_Layout_layout_constraintWidth_min = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_constraintWidth_min;
        public static final int ConstraintLayout_Layout_layout_editor_absoluteX = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_editor_absoluteX;
        public static final int ConstraintLayout_Layout_layout_editor_absoluteY = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_editor_absoluteY;
        public static final int ConstraintLayout_Layout_layout_goneMarginBottom = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_goneMarginBottom;
        public static final int ConstraintLayout_Layout_layout_goneMarginEnd = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_goneMarginEnd;
        public static final int ConstraintLayout_Layout_layout_goneMarginLeft = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_goneMarginLeft;
        public static final int ConstraintLayout_Layout_layout_goneMarginRight = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_goneMarginRight;
        public static final int ConstraintLayout_Layout_layout_goneMarginStart = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_goneMarginStart;
        public static final int ConstraintLayout_Layout_layout_goneMarginTop = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_goneMarginTop;
        public static final int ConstraintLayout_Layout_layout_optimizationLevel = com.elravo.build.R.styleable.ConstraintLayout_Layout_layout_optimizationLevel;
        public static final int[] ConstraintSet = com.elravo.build.R.styleable.ConstraintSet;
        public static final int ConstraintSet_android_alpha = com.elravo.build.R.styleable.ConstraintSet_android_alpha;
        public static final int ConstraintSet_android_elevation = com.elravo.build.R.styleable.ConstraintSet_android_elevation;
        public static final int ConstraintSet_android_id = com.elravo.build.R.styleable.ConstraintSet_android_id;
        public static final int ConstraintSet_android_layout_height = com.elravo.build.R.styleable.ConstraintSet_android_layout_height;
        public static final int ConstraintSet_android_layout_marginBottom = com.elravo.build.R.styleable.ConstraintSet_android_layout_marginBottom;
        public static final int ConstraintSet_android_layout_marginEnd = com.elravo.build.R.styleable.ConstraintSet_android_layout_marginEnd;
        public static final int ConstraintSet_android_layout_marginLeft = com.elravo.build.R.styleable.ConstraintSet_android_layout_marginLeft;
        public static final int ConstraintSet_android_layout_marginRight = com.elravo.build.R.styleable.ConstraintSet_android_layout_marginRight;
        public static final int ConstraintSet_android_layout_marginStart = com.elravo.build.R.styleable.ConstraintSet_android_layout_marginStart;
        public static final int ConstraintSet_android_layout_marginTop = com.elravo.build.R.styleable.ConstraintSet_android_layout_marginTop;
        public static final int ConstraintSet_android_layout_width = com.elravo.build.R.styleable.ConstraintSet_android_layout_width;
        public static final int ConstraintSet_android_orientation = com.elravo.build.R.styleable.ConstraintSet_android_orientation;
        public static final int ConstraintSet_android_rotationX = com.elravo.build.R.styleable.ConstraintSet_android_rotationX;
        public static final int ConstraintSet_android_rotationY = com.elravo.build.R.styleable.ConstraintSet_android_rotationY;
        public static final int ConstraintSet_android_scaleX = com.elravo.build.R.styleable.ConstraintSet_android_scaleX;
        public static final int ConstraintSet_android_scaleY = com.elravo.build.R.styleable.ConstraintSet_android_scaleY;
        public static final int ConstraintSet_android_transformPivotX = com.elravo.build.R.styleable.ConstraintSet_android_transformPivotX;
        public static final int ConstraintSet_android_transformPivotY = com.elravo.build.R.styleable.ConstraintSet_android_transformPivotY;
        public static final int ConstraintSet_android_translationX = com.elravo.build.R.styleable.ConstraintSet_android_translationX;
        public static final int ConstraintSet_android_translationY = com.elravo.build.R.styleable.ConstraintSet_android_translationY;
        public static final int ConstraintSet_android_translationZ = com.elravo.build.R.styleable.ConstraintSet_android_translationZ;
        public static final int ConstraintSet_android_visibility = com.elravo.build.R.styleable.ConstraintSet_android_visibility;
        public static final int ConstraintSet_layout_constraintBaseline_creator = com.elravo.build.R.styleable.ConstraintSet_layout_constraintBaseline_creator;
        public static final int ConstraintSet_layout_constraintBaseline_toBaselineOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintBaseline_toBaselineOf;
        public static final int ConstraintSet_layout_constraintBottom_creator = com.elravo.build.R.styleable.ConstraintSet_layout_constraintBottom_creator;
        public static final int ConstraintSet_layout_constraintBottom_toBottomOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintBottom_toBottomOf;
        public static final int ConstraintSet_layout_constraintBottom_toTopOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintBottom_toTopOf;
        public static final int ConstraintSet_layout_constraintDimensionRatio = com.elravo.build.R.styleable.ConstraintSet_layout_constraintDimensionRatio;
        public static final int ConstraintSet_layout_constraintEnd_toEndOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintEnd_toEndOf;
        public static final int ConstraintSet_layout_constraintEnd_toStartOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintEnd_toStartOf;
        public static final int ConstraintSet_layout_constraintGuide_begin = com.elravo.build.R.styleable.ConstraintSet_layout_constraintGuide_begin;
        public static final int ConstraintSet_layout_constraintGuide_end = com.elravo.build.R.styleable.ConstraintSet_layout_constraintGuide_end;
        public static final int ConstraintSet_layout_constraintGuide_percent = com.elravo.build.R.styleable.ConstraintSet_layout_constraintGuide_percent;
        public static final int ConstraintSet_layout_constraintHeight_default = com.elravo.build.R.styleable.ConstraintSet_layout_constraintHeight_default;
        public static final int ConstraintSet_layout_constraintHeight_max = com.elravo.build.R.styleable.ConstraintSet_layout_constraintHeight_max;
        public static final int ConstraintSet_layout_constraintHeight_min = com.elravo.build.R.styleable.ConstraintSet_layout_constraintHeight_min;
        public static final int ConstraintSet_layout_constraintHorizontal_bias = com.elravo.build.R.styleable.ConstraintSet_layout_constraintHorizontal_bias;
        public static final int ConstraintSet_layout_constraintHorizontal_chainStyle = com.elravo.build.R.styleable.ConstraintSet_layout_constraintHorizontal_chainStyle;
        public static final int ConstraintSet_layout_constraintHorizontal_weight = com.elravo.build.R.styleable.ConstraintSet_layout_constraintHorizontal_weight;
        public static final int ConstraintSet_layout_constraintLeft_creator = com.elravo.build.R.styleable.ConstraintSet_layout_constraintLeft_creator;
        public static final int ConstraintSet_layout_constraintLeft_toLeftOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintLeft_toLeftOf;
        public static final int ConstraintSet_layout_constraintLeft_toRightOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintLeft_toRightOf;
        public static final int ConstraintSet_layout_constraintRight_creator = com.elravo.build.R.styleable.ConstraintSet_layout_constraintRight_creator;
        public static final int ConstraintSet_layout_constraintRight_toLeftOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintRight_toLeftOf;
        public static final int ConstraintSet_layout_constraintRight_toRightOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintRight_toRightOf;
        public static final int ConstraintSet_layout_constraintStart_toEndOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintStart_toEndOf;
        public static final int ConstraintSet_layout_constraintStart_toStartOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintStart_toStartOf;
        public static final int ConstraintSet_layout_constraintTop_creator = com.elravo.build.R.styleable.ConstraintSet_layout_constraintTop_creator;
        public static final int ConstraintSet_layout_constraintTop_toBottomOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintTop_toBottomOf;
        public static final int ConstraintSet_layout_constraintTop_toTopOf = com.elravo.build.R.styleable.ConstraintSet_layout_constraintTop_toTopOf;
        public static final int ConstraintSet_layout_constraintVertical_bias = com.elravo.build.R.styleable.ConstraintSet_layout_constraintVertical_bias;
        public static final int ConstraintSet_layout_constraintVertical_chainStyle = com.elravo.build.R.styleable.ConstraintSet_layout_constraintVertical_chainStyle;
        public static final int ConstraintSet_layout_constraintVertical_weight = com.elravo.build.R.styleable.ConstraintSet_layout_constraintVertical_weight;
        public static final int ConstraintSet_layout_constraintWidth_default = com.elravo.build.R.styleable.ConstraintSet_layout_constraintWidth_default;
        public static final int ConstraintSet_layout_constraintWidth_max = com.elravo.build.R.styleable.ConstraintSet_layout_constraintWidth_max;
        public static final int ConstraintSet_layout_constraintWidth_min = com.elravo.build.R.styleable.ConstraintSet_layout_constraintWidth_min;
        public static final int ConstraintSet_layout_editor_absoluteX = com.elravo.build.R.styleable.ConstraintSet_layout_editor_absoluteX;
        public static final int ConstraintSet_layout_editor_absoluteY = com.elravo.build.R.styleable.ConstraintSet_layout_editor_absoluteY;
        public static final int ConstraintSet_layout_goneMarginBottom = com.elravo.build.R.styleable.ConstraintSet_layout_goneMarginBottom;
        public static final int ConstraintSet_layout_goneMarginEnd = com.elravo.build.R.styleable.ConstraintSet_layout_goneMarginEnd;
        public static final int ConstraintSet_layout_goneMarginLeft = com.elravo.build.R.styleable.ConstraintSet_layout_goneMarginLeft;
        public static final int ConstraintSet_layout_goneMarginRight = com.elravo.build.R.styleable.ConstraintSet_layout_goneMarginRight;
        public static final int ConstraintSet_layout_goneMarginStart = com.elravo.build.R.styleable.ConstraintSet_layout_goneMarginStart;
        public static final int ConstraintSet_layout_goneMarginTop = com.elravo.build.R.styleable.ConstraintSet_layout_goneMarginTop;
        public static final int[] LinearConstraintLayout = com.elravo.build.R.styleable.LinearConstraintLayout;
        public static final int LinearConstraintLayout_android_orientation = com.elravo.build.R.styleable.LinearConstraintLayout_android_orientation;
    }

    public static final class xml {
        public static final int kj_file_paths = com.elravo.build.R.xml.kj_file_paths;
    }
}
