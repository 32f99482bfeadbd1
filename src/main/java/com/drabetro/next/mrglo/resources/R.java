package com.drabetro.next.mrglo.resources;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2131689473;

        private xml() {
        }
    }

    public static final class style {
        public static final int h5sdk_player_jc_popup_toast_anim = 2131558762;
        public static final int h5sdk_player_jc_style_dialog_progress = 2131558763;
        public static final int popupwindow_anim_style = 2131558764;

        private style() {
        }
    }

    public static final class string {
        public static final int h5sdk_picker_all_images = 2131492897;
        public static final int h5sdk_picker_complete = 2131492898;
        public static final int h5sdk_picker_piece = 2131492899;
        public static final int h5sdk_picker_select_complete = 2131492900;
        public static final int h5sdk_picker_you_have_a_select_limit = 2131492901;
        public static final int h5sdk_player_no_url = 2131492902;
        public static final int h5sdk_player_replay = 2131492903;
        public static final int h5sdk_player_tips_not_wifi = 2131492904;
        public static final int h5sdk_player_tips_not_wifi_cancel = 2131492905;
        public static final int h5sdk_player_tips_not_wifi_confirm = 2131492906;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131427330;
        public static final int ic_launcher_background = 2131427331;
        public static final int ic_launcher_foreground = 2131427332;
        public static final int ic_launcher_round = 2131427333;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int h5sdk_picker_activity_crop = 2131361823;
        public static final int h5sdk_picker_activity_image_pre = 2131361824;
        public static final int h5sdk_picker_activity_images_grid = 2131361825;
        public static final int h5sdk_picker_fragment_avatar_crop = 2131361826;
        public static final int h5sdk_picker_fragment_images_grid = 2131361827;
        public static final int h5sdk_picker_fragment_preview = 2131361828;
        public static final int h5sdk_picker_grid_item_camera = 2131361829;
        public static final int h5sdk_picker_image_grid_item = 2131361830;
        public static final int h5sdk_picker_list_item_folder = 2131361831;
        public static final int h5sdk_player_activity = 2131361832;
        public static final int h5sdk_player_jc_dialog_brightness = 2131361833;
        public static final int h5sdk_player_jc_dialog_progress = 2131361834;
        public static final int h5sdk_player_jc_dialog_volume = 2131361835;
        public static final int h5sdk_player_jc_layout_base = 2131361836;
        public static final int h5sdk_player_jc_layout_standard = 2131361837;
        public static final int h5sdk_player_video_quality_items = 2131361838;
        public static final int h5sdk_webview_activity = 2131361839;

        private layout() {
        }
    }

    public static final class id {
        public static final int back = 2131165248;
        public static final int back_tiny = 2131165249;
        public static final int battery_level = 2131165250;
        public static final int battery_time_layout = 2131165251;
        public static final int bottom_bar = 2131165255;
        public static final int bottom_progress = 2131165256;
        public static final int bottom_seek_progress = 2131165257;
        public static final int brightness_progressbar = 2131165258;
        public static final int btn_backpress = 2131165264;
        public static final int btn_check = 2131165265;
        public static final int btn_dir = 2131165266;
        public static final int btn_ok = 2131165267;
        public static final int btn_pic_ok = 2131165268;
        public static final int btn_pic_rechoose = 2131165269;
        public static final int container = 2131165281;
        public static final int cover = 2131165284;
        public static final int current = 2131165285;
        public static final int divider = 2131165292;
        public static final int duration_image_tip = 2131165293;
        public static final int duration_progressbar = 2131165294;
        public static final int footer_panel = 2131165303;
        public static final int fullscreen = 2131165305;
        public static final int h5sdk_webAc_Notch = 2131165307;
        public static final int h5sdk_webAc_backBt = 2131165308;
        public static final int h5sdk_webAc_closeBt = 2131165309;
        public static final int h5sdk_webAc_forwardBt = 2131165310;
        public static final int h5sdk_webAc_lLay_control = 2131165311;
        public static final int h5sdk_webAc_rLay = 2131165312;
        public static final int h5sdk_webAc_refreshBt = 2131165313;
        public static final int h5sdk_webAc_wv = 2131165314;
        public static final int image_back_to_game = 2131165321;
        public static final int imagesgridview = 2131165322;
        public static final int indicator = 2131165323;
        public static final int iv_pic = 2131165326;
        public static final int iv_show = 2131165327;
        public static final int iv_thumb = 2131165328;
        public static final int iv_thumb_check = 2131165329;
        public static final int jc_video = 2131165330;
        public static final int layout_bottom = 2131165331;
        public static final int layout_top = 2131165332;
        public static final int loading = 2131165338;
        public static final int name = 2131165343;
        public static final int photo_preview_dock = 2131165353;
        public static final int previewviewpager = 2131165354;
        public static final int quality = 2131165357;
        public static final int quality_high = 2131165358;
        public static final int quality_normal = 2131165359;
        public static final int quality_super = 2131165360;
        public static final int retry_text = 2131165362;
        public static final int size = 2131165385;
        public static final int start = 2131165391;
        public static final int start_layout = 2131165392;
        public static final int surface_container = 2131165396;
        public static final int thumb = 2131165410;
        public static final int thumb_check_panel = 2131165411;
        public static final int title = 2131165413;
        public static final int top_bar = 2131165418;
        public static final int total = 2131165419;
        public static final int tv_brightness = 2131165420;
        public static final int tv_current = 2131165421;
        public static final int tv_duration = 2131165422;
        public static final int tv_title_count = 2131165423;
        public static final int tv_volume = 2131165424;
        public static final int video_current_time = 2131165430;
        public static final int video_quality_wrapper_area = 2131165431;
        public static final int volume_image_tip = 2131165432;
        public static final int volume_progressbar = 2131165433;
        public static final int webview_progress_bar = 2131165434;

        private id() {
        }
    }

    public static final class drawable {
        public static final int h5sdk_closeshare = 2131099742;
        public static final int h5sdk_drawable_wvback = 2131099743;
        public static final int h5sdk_drawable_wvforward = 2131099744;
        public static final int h5sdk_icon_back = 2131099745;
        public static final int h5sdk_icon_back_disable = 2131099746;
        public static final int h5sdk_icon_back_to_game = 2131099747;
        public static final int h5sdk_icon_close = 2131099748;
        public static final int h5sdk_icon_forward = 2131099749;
        public static final int h5sdk_icon_forward_disable = 2131099750;
        public static final int h5sdk_icon_refresh = 2131099751;
        public static final int h5sdk_picker_bg_btn_dis = 2131099752;
        public static final int h5sdk_picker_bg_btn_nor = 2131099753;
        public static final int h5sdk_picker_bg_btn_pre = 2131099754;
        public static final int h5sdk_picker_default_check = 2131099755;
        public static final int h5sdk_picker_default_img = 2131099756;
        public static final int h5sdk_picker_head_photo_preview_circle_mask = 2131099757;
        public static final int h5sdk_picker_ic_back = 2131099758;
        public static final int h5sdk_picker_ic_camera = 2131099759;
        public static final int h5sdk_picker_ic_media_item_nor = 2131099760;
        public static final int h5sdk_picker_ic_media_item_sel = 2131099761;
        public static final int h5sdk_picker_sel_back_press = 2131099762;
        public static final int h5sdk_picker_sel_grid_camera_bg = 2131099763;
        public static final int h5sdk_picker_sel_media_item_checked = 2131099764;
        public static final int h5sdk_picker_sel_top_ok = 2131099765;
        public static final int h5sdk_picker_text_indicator = 2131099766;
        public static final int h5sdk_player_jc_add_volume = 2131099767;
        public static final int h5sdk_player_jc_back_normal = 2131099768;
        public static final int h5sdk_player_jc_back_pressed = 2131099769;
        public static final int h5sdk_player_jc_back_tiny_normal = 2131099770;
        public static final int h5sdk_player_jc_back_tiny_pressed = 2131099771;
        public static final int h5sdk_player_jc_backward_icon = 2131099772;
        public static final int h5sdk_player_jc_battery_level_10 = 2131099773;
        public static final int h5sdk_player_jc_battery_level_100 = 2131099774;
        public static final int h5sdk_player_jc_battery_level_30 = 2131099775;
        public static final int h5sdk_player_jc_battery_level_50 = 2131099776;
        public static final int h5sdk_player_jc_battery_level_70 = 2131099777;
        public static final int h5sdk_player_jc_battery_level_90 = 2131099778;
        public static final int h5sdk_player_jc_bottom_bg = 2131099779;
        public static final int h5sdk_player_jc_bottom_progress = 2131099780;
        public static final int h5sdk_player_jc_bottom_seek_progress = 2131099781;
        public static final int h5sdk_player_jc_bottom_seek_thumb = 2131099782;
        public static final int h5sdk_player_jc_brightness_video = 2131099783;
        public static final int h5sdk_player_jc_click_back_selector = 2131099784;
        public static final int h5sdk_player_jc_click_back_tiny_selector = 2131099785;
        public static final int h5sdk_player_jc_click_error_selector = 2131099786;
        public static final int h5sdk_player_jc_click_pause_selector = 2131099787;
        public static final int h5sdk_player_jc_click_play_selector = 2131099788;
        public static final int h5sdk_player_jc_click_replay_selector = 2131099789;
        public static final int h5sdk_player_jc_click_share_selector = 2131099790;
        public static final int h5sdk_player_jc_close_volume = 2131099791;
        public static final int h5sdk_player_jc_dialog_progress = 2131099792;
        public static final int h5sdk_player_jc_dialog_progress_bg = 2131099793;
        public static final int h5sdk_player_jc_enlarge = 2131099794;
        public static final int h5sdk_player_jc_error_normal = 2131099795;
        public static final int h5sdk_player_jc_error_pressed = 2131099796;
        public static final int h5sdk_player_jc_forward_icon = 2131099797;
        public static final int h5sdk_player_jc_loading = 2131099798;
        public static final int h5sdk_player_jc_loading_bg = 2131099799;
        public static final int h5sdk_player_jc_pause_normal = 2131099800;
        public static final int h5sdk_player_jc_pause_pressed = 2131099801;
        public static final int h5sdk_player_jc_play_normal = 2131099802;
        public static final int h5sdk_player_jc_play_pressed = 2131099803;
        public static final int h5sdk_player_jc_restart_normal = 2131099804;
        public static final int h5sdk_player_jc_restart_pressed = 2131099805;
        public static final int h5sdk_player_jc_seek_thumb_normal = 2131099806;
        public static final int h5sdk_player_jc_seek_thumb_pressed = 2131099807;
        public static final int h5sdk_player_jc_share_normal = 2131099808;
        public static final int h5sdk_player_jc_share_pressed = 2131099809;
        public static final int h5sdk_player_jc_shrink = 2131099810;
        public static final int h5sdk_player_jc_title_bg = 2131099811;
        public static final int h5sdk_player_jc_volume_icon = 2131099812;
        public static final int h5sdk_player_jc_volume_progress_bg = 2131099813;
        public static final int h5sdk_player_tabbar_tips = 2131099814;
        public static final int h5sdk_shareicon_1 = 2131099815;
        public static final int h5sdk_shareicon_2 = 2131099816;
        public static final int h5sdk_shareicon_3 = 2131099817;
        public static final int h5sdk_shareicon_4 = 2131099818;
        public static final int h5sdk_shareicon_5 = 2131099819;
        public static final int h5sdk_webview_progress = 2131099820;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int h5sdk_picker_image_cover_size = 2131034204;
        public static final int h5sdk_player_jc_start_button_w_h_fullscreen = 2131034205;
        public static final int h5sdk_player_jc_start_button_w_h_normal = 2131034206;

        private dimen() {
        }
    }

    public static final class color {
        public static final int h5sdk_picker_black = 2130968632;
        public static final int h5sdk_picker_dark = 2130968633;
        public static final int h5sdk_picker_oval_brown = 2130968634;
        public static final int h5sdk_picker_oval_light_blue = 2130968635;
        public static final int h5sdk_picker_oval_light_green = 2130968636;
        public static final int h5sdk_picker_oval_light_yellow = 2130968637;
        public static final int h5sdk_picker_oval_pink = 2130968638;
        public static final int h5sdk_picker_oval_purple = 2130968639;
        public static final int h5sdk_picker_tab_main_text_1 = 2130968640;
        public static final int h5sdk_picker_tab_main_text_2 = 2130968641;
        public static final int h5sdk_picker_tab_top2_text_1 = 2130968642;
        public static final int h5sdk_picker_tab_top2_text_2 = 2130968643;
        public static final int h5sdk_picker_tab_top_text_1 = 2130968644;
        public static final int h5sdk_picker_tab_top_text_2 = 2130968645;
        public static final int h5sdk_picker_text_5e = 2130968646;
        public static final int h5sdk_picker_theme_body = 2130968647;
        public static final int h5sdk_picker_theme_body_dark = 2130968648;
        public static final int h5sdk_picker_white = 2130968649;

        private color() {
        }
    }

    public static final class anim {
        public static final int h5sdk_picker_bottom_in = 2130771992;
        public static final int h5sdk_picker_bottom_out = 2130771993;
        public static final int h5sdk_picker_fade_in = 2130771994;
        public static final int h5sdk_picker_fade_out = 2130771995;
        public static final int h5sdk_picker_hide2bottom = 2130771996;
        public static final int h5sdk_picker_left_in = 2130771997;
        public static final int h5sdk_picker_left_out = 2130771998;
        public static final int h5sdk_picker_right_in = 2130771999;
        public static final int h5sdk_picker_right_out = 2130772000;
        public static final int h5sdk_picker_scale_in = 2130772001;
        public static final int h5sdk_picker_scale_out = 2130772002;
        public static final int h5sdk_picker_show_from_bottom = 2130772003;
        public static final int h5sdk_picker_top_in = 2130772004;
        public static final int h5sdk_picker_top_out = 2130772005;
        public static final int h5sdk_player_quit_fullscreen = 2130772006;
        public static final int h5sdk_player_start_fullscreen = 2130772007;

        private anim() {
        }
    }
}
