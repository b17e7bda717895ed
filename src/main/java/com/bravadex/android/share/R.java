package com.bravadex.android.share;

public final class R {
    public static final class anim {
        public static final int anim_loading_progress = 2130771990;

        public static final int anim_push_fade_in = 2130771995;

        public static final int anim_push_fade_out = 2130771996;

        public static final int umeng_socialize_fade_in = 2130772037;

        public static final int umeng_socialize_fade_out = 2130772038;

        public static final int umeng_socialize_shareboard_animation_in = 2130772039;

        public static final int umeng_socialize_shareboard_animation_out = 2130772040;

        public static final int umeng_socialize_slide_in_from_bottom = 2130772041;

        public static final int umeng_socialize_slide_out_from_bottom = 2130772042;

        private anim() {
        }
    }

    public static final class color {
        public static final int c2 = 2131099743;

        public static final int c7 = 2131099751;

        public static final int c_nightlayer_final = 2131099757;

        public static final int color_share_text = 2131099783;

        public static final int color_toast_bg = 2131099784;

        public static final int color_toast_bg_night = 2131099785;

        public static final int color_toast_text = 2131099786;

        public static final int color_toast_text_night = 2131099787;

        public static final int common_white = 2131099802;

        public static final int icon_press_mask = 2131099878;

        public static final int icon_press_mask_night = 2131099879;

        public static final int icon_press_mask_press_night = 2131099880;

        public static final int line = 2131099882;

        public static final int transparent = 2131100221;

        public static final int umeng_socialize_color_group = 2131100294;

        public static final int umeng_socialize_comments_bg = 2131100295;

        public static final int umeng_socialize_divider = 2131100296;

        public static final int umeng_socialize_edit_bg = 2131100297;

        public static final int umeng_socialize_grid_divider_line = 2131100298;

        public static final int umeng_socialize_list_item_bgcolor = 2131100299;

        public static final int umeng_socialize_list_item_textcolor = 2131100300;

        public static final int umeng_socialize_share_bg = 2131100301;

        public static final int umeng_socialize_share_bg_night = 2131100302;

        public static final int umeng_socialize_shareactivity = 2131100303;

        public static final int umeng_socialize_shareactivitydefault = 2131100304;

        public static final int umeng_socialize_text_color = 2131100305;

        public static final int umeng_socialize_text_color_night = 2131100306;

        public static final int umeng_socialize_text_friends_list = 2131100307;

        public static final int umeng_socialize_text_share_content = 2131100308;

        public static final int umeng_socialize_text_time = 2131100309;

        public static final int umeng_socialize_text_title = 2131100310;

        public static final int umeng_socialize_text_ucenter = 2131100311;

        public static final int umeng_socialize_ucenter_bg = 2131100312;

        public static final int umeng_socialize_web_bg = 2131100313;

        private color() {
        }
    }

    public static final class dimen {
        public static final int alphabet_size = 2131165284;

        public static final int umeng_socialize_pad_window_height = 2131165762;

        public static final int umeng_socialize_pad_window_width = 2131165763;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int icon_code = 2131231224;

        public static final int img_app = 2131231362;

        public static final int img_loading_progress = 2131231378;

        public static final int shape_icon_mask = 2131231776;

        public static final int share_item_selector = 2131231787;

        public static final int shortcut_dialog_bg = 2131231788;

        public static final int shortcut_dialog_mask = 2131231789;

        public static final int toast_bg_shape = 2131231802;

        public static final int toast_bg_shape_night = 2131231803;

        public static final int umeng_socialize_back_icon = 2131231964;

        public static final int umeng_socialize_btn_bg = 2131231965;

        public static final int umeng_socialize_copy = 2131231966;

        public static final int umeng_socialize_copyurl = 2131231967;

        public static final int umeng_socialize_delete = 2131231968;

        public static final int umeng_socialize_edit_bg = 2131231969;

        public static final int umeng_socialize_fav = 2131231970;

        public static final int umeng_socialize_menu_default = 2131231971;

        public static final int umeng_socialize_more = 2131231972;

        public static final int umeng_socialize_qq = 2131231973;

        public static final int umeng_socialize_qq_night = 2131231974;

        public static final int umeng_socialize_qzone = 2131231975;

        public static final int umeng_socialize_qzone_night = 2131231976;

        public static final int umeng_socialize_share_bg = 2131231977;

        public static final int umeng_socialize_share_bg_night = 2131231978;

        public static final int umeng_socialize_share_music = 2131231979;

        public static final int umeng_socialize_share_video = 2131231980;

        public static final int umeng_socialize_share_web = 2131231981;

        public static final int umeng_socialize_shareboard_item_background = 2131231982;

        public static final int umeng_socialize_sina = 2131231983;

        public static final int umeng_socialize_sina_night = 2131231984;

        public static final int umeng_socialize_wechat = 2131231985;

        public static final int umeng_socialize_wechat_night = 2131231986;

        public static final int umeng_socialize_wxcircle = 2131231987;

        public static final int umeng_socialize_wxcircle_night = 2131231988;

        private drawable() {
        }
    }

    public static final class id {
        public static final int center_container_rl = 2131296610;

        public static final int loading_bar = 2131297162;

        public static final int loading_bg = 2131297163;

        public static final int loading_text = 2131297167;

        public static final int maskview = 2131297180;

        public static final int progress_bar_parent = 2131297503;

        public static final int root_rl = 2131297630;

        public static final int root_view = 2131297631;

        public static final int screen_shot_bottom_iv = 2131297652;

        public static final int screen_shot_bottom_rl = 2131297653;

        public static final int screen_shot_iv = 2131297654;

        public static final int share_icon = 2131297711;

        public static final int share_mode = 2131297712;

        public static final int share_mode_gridview = 2131297713;

        public static final int share_title = 2131297714;

        public static final int share_title_line = 2131297715;

        public static final int share_tv = 2131297716;

        public static final int socialize_image_view = 2131297738;

        public static final int socialize_text_view = 2131297739;

        public static final int tag_single_click = 2131297804;

        public static final int umeng_back = 2131298293;

        public static final int umeng_share_btn = 2131298294;

        public static final int umeng_socialize_follow = 2131298295;

        public static final int umeng_socialize_follow_check = 2131298296;

        public static final int umeng_socialize_titlebar = 2131298297;

        public static final int umeng_title = 2131298298;

        public static final int webView = 2131298410;

        private id() {
        }
    }

    public static final class integer {
        public static final int activity_anim_duration = 2131361794;

        private integer() {
        }
    }

    public static final class layout {
        public static final int screenshot_float_layout = 2131493168;

        public static final int socialize_share_menu_item = 2131493191;

        public static final int umeng_share_loading_layout = 2131493298;

        public static final int umeng_socialize_oauth_dialog = 2131493299;

        public static final int umeng_socialize_shareboard_item_layout = 2131493301;

        public static final int umeng_socialize_shareboard_page_layout = 2131493303;

        private layout() {
        }
    }

    public static final class string {
        public static final int loading_view_text = 2131755569;

        public static final int net_error_text = 2131755732;

        /**
         * 刷新
         */
        public static final int pull_to_refresh_pull_label = 2131755909;

        public static final int screen_short_bottom = 2131756080;

        public static final int screen_short_share_text = 2131756081;

        public static final int screen_short_title = 2131756082;

        public static final int share_weibo_format = 2131756166;

        /**
         * 微信朋友圈分享格式
         */
        public static final int share_weixin_circle_format = 2131756167;

        public static final int share_writer_weibo_format = 2131756168;

        public static final int umeng_example_home_btn_plus = 2131756346;

        public static final int umeng_socialize_back = 2131756347;

        public static final int umeng_socialize_cancel_btn_str = 2131756348;

        public static final int umeng_socialize_comment = 2131756349;

        public static final int umeng_socialize_comment_detail = 2131756350;

        /**
         * 分享内容
         */
        public static final int umeng_socialize_content_hint = 2131756351;

        public static final int umeng_socialize_female = 2131756352;

        public static final int umeng_socialize_friends = 2131756353;

        /**
         * 图片
         */
        public static final int umeng_socialize_img_des = 2131756354;

        public static final int umeng_socialize_login = 2131756355;

        public static final int umeng_socialize_login_qq = 2131756356;

        public static final int umeng_socialize_mail = 2131756357;

        public static final int umeng_socialize_male = 2131756358;

        public static final int umeng_socialize_msg_hor = 2131756359;

        public static final int umeng_socialize_msg_min = 2131756360;

        public static final int umeng_socialize_msg_sec = 2131756361;

        public static final int umeng_socialize_near_At = 2131756362;

        public static final int umeng_socialize_network_break_alert = 2131756363;

        public static final int umeng_socialize_send = 2131756364;

        public static final int umeng_socialize_send_btn_str = 2131756365;

        /**
         * 分享
         */
        public static final int umeng_socialize_share = 2131756366;

        /**
         * 友盟分享 取消
         */
        public static final int umeng_socialize_share_cancel = 2131756367;

        public static final int umeng_socialize_share_content = 2131756368;

        /**
         * 友盟分享 分享失败
         */
        public static final int umeng_socialize_share_fail = 2131756369;

        /**
         * 友盟分享 分享成功
         */
        public static final int umeng_socialize_share_suc = 2131756370;

        public static final int umeng_socialize_sina = 2131756371;

        public static final int umeng_socialize_sms = 2131756372;

        public static final int umeng_socialize_text_add_custom_platform = 2131756373;

        public static final int umeng_socialize_text_alipay_key = 2131756374;

        public static final int umeng_socialize_text_authorize = 2131756375;

        public static final int umeng_socialize_text_choose_account = 2131756376;

        public static final int umeng_socialize_text_comment_hint = 2131756377;

        public static final int umeng_socialize_text_dingding_key = 2131756378;

        public static final int umeng_socialize_text_douban_key = 2131756379;

        public static final int umeng_socialize_text_dropbox_key = 2131756380;

        public static final int umeng_socialize_text_evernote_key = 2131756381;

        public static final int umeng_socialize_text_facebook_key = 2131756382;

        public static final int umeng_socialize_text_facebookmessager_key = 2131756383;

        public static final int umeng_socialize_text_flickr_key = 2131756384;

        public static final int umeng_socialize_text_foursquare_key = 2131756385;

        public static final int umeng_socialize_text_friend_list = 2131756386;

        public static final int umeng_socialize_text_googleplus_key = 2131756387;

        public static final int umeng_socialize_text_instagram_key = 2131756388;

        public static final int umeng_socialize_text_kakao_key = 2131756389;

        public static final int umeng_socialize_text_laiwangdynamic_key = 2131756390;

        public static final int umeng_socialize_text_line_key = 2131756391;

        public static final int umeng_socialize_text_linkedin_key = 2131756392;

        public static final int umeng_socialize_text_loading_message = 2131756393;

        public static final int umeng_socialize_text_login_fail = 2131756394;

        /**
         * 更多
         */
        public static final int umeng_socialize_text_more_key = 2131756395;

        public static final int umeng_socialize_text_pinterest_key = 2131756396;

        public static final int umeng_socialize_text_pocket_key = 2131756397;

        /**
         * QQ
         */
        public static final int umeng_socialize_text_qq_key = 2131756398;

        public static final int umeng_socialize_text_qq_no_install = 2131756399;

        /**
         * qq空间
         */
        public static final int umeng_socialize_text_qq_zone_key = 2131756400;

        public static final int umeng_socialize_text_renren_key = 2131756401;

        public static final int umeng_socialize_text_sina_key = 2131756402;

        public static final int umeng_socialize_text_tencent_key = 2131756403;

        public static final int umeng_socialize_text_tencent_no_connection = 2131756404;

        public static final int umeng_socialize_text_tencent_no_install = 2131756405;

        public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131756406;

        public static final int umeng_socialize_text_tencent_version_no_match = 2131756407;

        public static final int umeng_socialize_text_tumblr_key = 2131756408;

        public static final int umeng_socialize_text_twitter_key = 2131756409;

        public static final int umeng_socialize_text_ucenter = 2131756410;

        public static final int umeng_socialize_text_unauthorize = 2131756411;

        public static final int umeng_socialize_text_visitor = 2131756412;

        public static final int umeng_socialize_text_vkontakte_key = 2131756413;

        public static final int umeng_socialize_text_waitting = 2131756414;

        public static final int umeng_socialize_text_waitting_message = 2131756415;

        public static final int umeng_socialize_text_waitting_qq = 2131756416;

        public static final int umeng_socialize_text_waitting_qzone = 2131756417;

        public static final int umeng_socialize_text_waitting_redirect = 2131756418;

        public static final int umeng_socialize_text_waitting_share = 2131756419;

        public static final int umeng_socialize_text_waitting_weixin = 2131756420;

        public static final int umeng_socialize_text_waitting_weixin_circle = 2131756421;

        public static final int umeng_socialize_text_waitting_yixin = 2131756422;

        public static final int umeng_socialize_text_waitting_yixin_circle = 2131756423;

        /**
         * 微信朋友圈
         */
        public static final int umeng_socialize_text_weixin_circle_key = 2131756424;

        public static final int umeng_socialize_text_weixin_fav_key = 2131756425;

        /**
         * 微信
         */
        public static final int umeng_socialize_text_weixin_key = 2131756426;

        public static final int umeng_socialize_text_weixin_no_install = 2131756427;

        public static final int umeng_socialize_text_wenxin_fav = 2131756428;

        public static final int umeng_socialize_text_whatsapp_key = 2131756429;

        public static final int umeng_socialize_text_ydnote_key = 2131756430;

        public static final int umeng_socialize_text_yixin_key = 2131756431;

        public static final int umeng_socialize_text_yixincircle_key = 2131756432;

        public static final int umeng_socialize_tip_blacklist = 2131756433;

        public static final int umeng_socialize_tip_loginfailed = 2131756434;

        public static final int umeng_socialize_ucenter_login_title_guide = 2131756435;

        public static final int umeng_socialize_ucenter_login_title_platform = 2131756436;

        private string() {
        }
    }

    public static final class style {
        public static final int ACPLDialog = 2131820544;

        public static final int Theme_Transparent = 2131821050;

        public static final int Theme_UMDefault = 2131821052;

        public static final int Theme_UMDialog = 2131821053;

        public static final int ViewLoadingDialog = 2131821106;

        public static final int ViewLoadingDialog_Animation = 2131821107;

        public static final int umeng_socialize_action_bar_item_im = 2131821500;

        public static final int umeng_socialize_action_bar_item_tv = 2131821501;

        public static final int umeng_socialize_action_bar_itemlayout = 2131821502;

        public static final int umeng_socialize_dialog_anim_fade = 2131821503;

        public static final int umeng_socialize_dialog_animations = 2131821504;

        public static final int umeng_socialize_divider = 2131821505;

        public static final int umeng_socialize_edit_padding = 2131821506;

        public static final int umeng_socialize_list_item = 2131821507;

        public static final int umeng_socialize_popup_dialog = 2131821508;

        public static final int umeng_socialize_popup_dialog_anim = 2131821509;

        public static final int umeng_socialize_shareboard = 2131821510;

        public static final int umeng_socialize_shareboard_animation = 2131821511;

        private style() {
        }
    }
}
