package com.calvezo.upnp;

public final class R {
    public static final class array {
        public static int countries_codes = 2131492868;
        public static int countries_names = 2131492867;
        public static int parental_control_filter = 2131492864;
        public static int parental_control_filter_values = 2131492865;
        public static int recordings_deletion_options = 2131492866;
    }
    public static final class attr {
        public static int adSize = 2130771986;
        public static int adSizes = 2130771987;
        public static int adUnitId = 2130771988;
        public static int cameraBearing = 2130771990;
        public static int cameraTargetLat = 2130771991;
        public static int cameraTargetLng = 2130771992;
        public static int cameraTilt = 2130771993;
        public static int cameraZoom = 2130771994;
        public static int confirm_logout = 2130771980;
        public static int done_button_background = 2130771974;
        public static int done_button_text = 2130771972;
        public static int extra_fields = 2130771969;
        public static int fetch_user_info = 2130771981;
        public static int is_cropped = 2130771985;
        public static int login_text = 2130771982;
        public static int logout_text = 2130771983;
        public static int mapType = 2130771989;
        public static int multi_select = 2130771975;
        public static int preset_size = 2130771984;
        public static int radius_in_meters = 2130771976;
        public static int results_limit = 2130771977;
        public static int search_text = 2130771978;
        public static int show_pictures = 2130771968;
        public static int show_search_box = 2130771979;
        public static int show_title_bar = 2130771970;
        public static int title = 2130772003;
        public static int title_bar_background = 2130771973;
        public static int title_text = 2130771971;
        public static int uiCompass = 2130771995;
        public static int uiRotateGestures = 2130771996;
        public static int uiScrollGestures = 2130771997;
        public static int uiTiltGestures = 2130771998;
        public static int uiZoomControls = 2130771999;
        public static int uiZoomGestures = 2130772000;
        public static int useViewLifecycle = 2130772001;
        public static int zOrderOnTop = 2130772002;
    }
    public static final class bool {
        public static int ga_debug = 2131427328;
        public static int ga_dryRun = 2131427329;
    }
    public static final class color {
        public static int activity_background = 2131034128;
        public static int channels_list_group_background_normal = 2131034139;
        public static int channels_list_group_background_pressed = 2131034140;
        public static int channels_list_item_normal = 2131034141;
        public static int channels_list_item_pressed = 2131034143;
        public static int channels_list_item_selected = 2131034142;
        public static int channels_list_item_tvguide_disabled = 2131034146;
        public static int com_facebook_blue = 2131034113;
        public static int com_facebook_loginview_text_color = 2131034117;
        public static int com_facebook_usersettingsfragment_connected_shadow_color = 2131034115;
        public static int com_facebook_usersettingsfragment_connected_text_color = 2131034114;
        public static int com_facebook_usersettingsfragment_not_connected_text_color = 2131034116;
        public static int common_action_bar_splitter = 2131034127;
        public static int common_signin_btn_dark_text_default = 2131034118;
        public static int common_signin_btn_dark_text_disabled = 2131034120;
        public static int common_signin_btn_dark_text_focused = 2131034121;
        public static int common_signin_btn_dark_text_pressed = 2131034119;
        public static int common_signin_btn_default_background = 2131034126;
        public static int common_signin_btn_light_text_default = 2131034122;
        public static int common_signin_btn_light_text_disabled = 2131034124;
        public static int common_signin_btn_light_text_focused = 2131034125;
        public static int common_signin_btn_light_text_pressed = 2131034123;
        public static int common_signin_btn_text_dark = 2131034162;
        public static int common_signin_btn_text_light = 2131034163;
        public static int dialog_border = 2131034112;
        public static int focused_item = 2131034129;
        public static int focused_trans_item = 2131034130;
        public static int recordings_list_item_bg_end = 2131034148;
        public static int recordings_list_item_bg_start = 2131034147;
        public static int recordings_list_status_item_processing = 2131034152;
        public static int recordings_list_status_item_processing_bg = 2131034151;
        public static int recordings_list_status_item_successful = 2131034150;
        public static int recordings_list_status_item_successful_bg = 2131034149;
        public static int subscriptions_list_item_normal = 2131034144;
        public static int subscriptions_list_item_selected = 2131034145;
        public static int tvguide_collapsed_background = 2131034160;
        public static int tvguide_description_text = 2131034159;
        public static int tvguide_divider = 2131034161;
        public static int tvguide_onnow_background = 2131034155;
        public static int tvguide_onnow_text = 2131034156;
        public static int tvguide_separator_background = 2131034153;
        public static int tvguide_separator_text = 2131034154;
        public static int tvguide_time_text = 2131034158;
        public static int tvguide_title_text = 2131034157;
        public static int widget_actionbar_background_end = 2131034133;
        public static int widget_actionbar_background_item_pressed_end = 2131034136;
        public static int widget_actionbar_background_item_pressed_start = 2131034135;
        public static int widget_actionbar_background_start = 2131034132;
        public static int widget_actionbar_menu_item_normal = 2131034137;
        public static int widget_actionbar_menu_item_pressed = 2131034138;
        public static int widget_actionbar_separator = 2131034134;
        public static int widget_actionbar_title = 2131034131;
    }
    public static final class dimen {
        public static int com_facebook_loginview_height = 2131230727;
        public static int com_facebook_loginview_padding_bottom = 2131230725;
        public static int com_facebook_loginview_padding_left = 2131230722;
        public static int com_facebook_loginview_padding_right = 2131230723;
        public static int com_facebook_loginview_padding_top = 2131230724;
        public static int com_facebook_loginview_text_size = 2131230728;
        public static int com_facebook_loginview_width = 2131230726;
        public static int com_facebook_profilepictureview_preset_size_large = 2131230731;
        public static int com_facebook_profilepictureview_preset_size_normal = 2131230730;
        public static int com_facebook_profilepictureview_preset_size_small = 2131230729;
        public static int com_facebook_usersettingsfragment_profile_picture_height = 2131230721;
        public static int com_facebook_usersettingsfragment_profile_picture_width = 2131230720;
        public static int focusable_divider = 2131230732;
        public static int tvguide_button_height = 2131230741;
        public static int tvguide_button_width = 2131230740;
        public static int tvguide_collapsed_height = 2131230745;
        public static int tvguide_description_font = 2131230753;
        public static int tvguide_divider = 2131230749;
        public static int tvguide_expanded_duration_horizontal_margin = 2131230756;
        public static int tvguide_expanded_height = 2131230746;
        public static int tvguide_expanded_times_horizontal_margin = 2131230755;
        public static int tvguide_expanded_top_margin = 2131230754;
        public static int tvguide_horizontal_margin = 2131230747;
        public static int tvguide_logo_height = 2131230739;
        public static int tvguide_logo_width = 2131230738;
        public static int tvguide_onnow_font = 2131230744;
        public static int tvguide_onnow_vertical_padding = 2131230743;
        public static int tvguide_onnow_width = 2131230742;
        public static int tvguide_separator_font = 2131230737;
        public static int tvguide_separator_height = 2131230735;
        public static int tvguide_separator_horizontal_padding = 2131230736;
        public static int tvguide_time_font = 2131230752;
        public static int tvguide_title_font = 2131230751;
        public static int tvguide_title_horizontal_margin = 2131230750;
        public static int tvguide_vertical_margin = 2131230748;
        public static int widget_actionbar_height = 2131230733;
        public static int widget_actionbar_item_width = 2131230734;
    }
    public static final class drawable {
        public static int actionbar_checkout = 2130837504;
        public static int actionbar_choose_output = 2130837505;
        public static int actionbar_exit = 2130837506;
        public static int actionbar_home = 2130837507;
        public static int actionbar_login = 2130837508;
        public static int actionbar_login_no_facebook = 2130837509;
        public static int actionbar_logout = 2130837510;
        public static int actionbar_menu = 2130837511;
        public static int actionbar_recordings = 2130837512;
        public static int actionbar_refresh = 2130837513;
        public static int actionbar_register = 2130837514;
        public static int actionbar_search = 2130837515;
        public static int actionbar_seek = 2130837516;
        public static int actionbar_settings = 2130837517;
        public static int actionbar_share = 2130837518;
        public static int actionbar_subscriptions = 2130837519;
        public static int background_dialog = 2130837520;
        public static int background_dialog_footer = 2130837521;
        public static int background_dialog_header = 2130837522;
        public static int btn_check_off = 2130837523;
        public static int btn_check_off_pressed = 2130837524;
        public static int btn_check_on = 2130837525;
        public static int btn_check_on_pressed = 2130837526;
        public static int btn_darkgray = 2130837527;
        public static int btn_darkgray_pressed = 2130837528;
        public static int btn_green = 2130837529;
        public static int btn_green_pressed = 2130837530;
        public static int btn_loginfacebook_normal = 2130837531;
        public static int btn_loginfacebook_pressed = 2130837532;
        public static int btn_loginmain_disabled = 2130837533;
        public static int btn_loginmain_disabled_second = 2130837534;
        public static int btn_loginmain_normal = 2130837535;
        public static int btn_loginmain_pressed = 2130837536;
        public static int btn_red_pressed = 2130837537;
        public static int channels_list_group_background = 2130837538;
        public static int channels_list_group_logo = 2130837539;
        public static int channels_list_item_copy = 2130837540;
        public static int channels_list_item_free = 2130837541;
        public static int channels_list_item_logo = 2130837542;
        public static int channels_list_item_logo_big = 2130837543;
        public static int channels_list_item_normal = 2130837544;
        public static int channels_list_item_paid = 2130837545;
        public static int channels_list_item_parental = 2130837546;
        public static int channels_list_item_selected = 2130837547;
        public static int channels_list_item_tvguide = 2130837548;
        public static int channels_list_item_tvguide_btn = 2130837549;
        public static int channels_list_item_tvguide_btn_normal = 2130837550;
        public static int channels_list_item_tvguide_btn_pressed = 2130837551;
        public static int channels_list_item_tvguide_disabled = 2130837552;
        public static int channels_list_item_type_live = 2130837553;
        public static int channels_list_item_type_vod = 2130837554;
        public static int channels_list_item_type_vox = 2130837555;
        public static int channels_list_item_vod = 2130837556;
        public static int com_facebook_button_check = 2130837557;
        public static int com_facebook_button_check_off = 2130837558;
        public static int com_facebook_button_check_on = 2130837559;
        public static int com_facebook_button_grey_focused = 2130837560;
        public static int com_facebook_button_grey_normal = 2130837561;
        public static int com_facebook_button_grey_pressed = 2130837562;
        public static int com_facebook_close = 2130837563;
        public static int com_facebook_icon = 2130837564;
        public static int com_facebook_list_divider = 2130837565;
        public static int com_facebook_list_section_header_background = 2130837566;
        public static int com_facebook_loginbutton_blue = 2130837567;
        public static int com_facebook_loginbutton_blue_focused = 2130837568;
        public static int com_facebook_loginbutton_blue_normal = 2130837569;
        public static int com_facebook_loginbutton_blue_pressed = 2130837570;
        public static int com_facebook_loginbutton_silver = 2130837571;
        public static int com_facebook_logo = 2130837572;
        public static int com_facebook_picker_item_background = 2130837573;
        public static int com_facebook_picker_list_focused = 2130837574;
        public static int com_facebook_picker_list_longpressed = 2130837575;
        public static int com_facebook_picker_list_pressed = 2130837576;
        public static int com_facebook_picker_list_selector = 2130837577;
        public static int com_facebook_picker_list_selector_background_transition = 2130837578;
        public static int com_facebook_picker_list_selector_disabled = 2130837579;
        public static int com_facebook_picker_top_button = 2130837580;
        public static int com_facebook_place_default_icon = 2130837581;
        public static int com_facebook_profile_default_icon = 2130837582;
        public static int com_facebook_profile_picture_blank_portrait = 2130837583;
        public static int com_facebook_profile_picture_blank_square = 2130837584;
        public static int com_facebook_top_background = 2130837585;
        public static int com_facebook_top_button = 2130837586;
        public static int com_facebook_usersettingsfragment_background_gradient = 2130837587;
        public static int common_signin_btn_icon_dark = 2130837588;
        public static int common_signin_btn_icon_disabled_dark = 2130837589;
        public static int common_signin_btn_icon_disabled_focus_dark = 2130837590;
        public static int common_signin_btn_icon_disabled_focus_light = 2130837591;
        public static int common_signin_btn_icon_disabled_light = 2130837592;
        public static int common_signin_btn_icon_focus_dark = 2130837593;
        public static int common_signin_btn_icon_focus_light = 2130837594;
        public static int common_signin_btn_icon_light = 2130837595;
        public static int common_signin_btn_icon_normal_dark = 2130837596;
        public static int common_signin_btn_icon_normal_light = 2130837597;
        public static int common_signin_btn_icon_pressed_dark = 2130837598;
        public static int common_signin_btn_icon_pressed_light = 2130837599;
        public static int common_signin_btn_text_dark = 2130837600;
        public static int common_signin_btn_text_disabled_dark = 2130837601;
        public static int common_signin_btn_text_disabled_focus_dark = 2130837602;
        public static int common_signin_btn_text_disabled_focus_light = 2130837603;
        public static int common_signin_btn_text_disabled_light = 2130837604;
        public static int common_signin_btn_text_focus_dark = 2130837605;
        public static int common_signin_btn_text_focus_light = 2130837606;
        public static int common_signin_btn_text_light = 2130837607;
        public static int common_signin_btn_text_normal_dark = 2130837608;
        public static int common_signin_btn_text_normal_light = 2130837609;
        public static int common_signin_btn_text_pressed_dark = 2130837610;
        public static int common_signin_btn_text_pressed_light = 2130837611;
        public static int editbox_background_focus_yellow = 2130837612;
        public static int editbox_background_normal = 2130837613;
        public static int editbox_search_background = 2130837614;
        public static int facebook_close = 2130837615;
        public static int focused_background = 2130837616;
        public static int focused_login_text = 2130837617;
        public static int ic_plusone_medium_off_client = 2130837618;
        public static int ic_plusone_small_off_client = 2130837619;
        public static int ic_plusone_standard_off_client = 2130837620;
        public static int ic_plusone_tall_off_client = 2130837621;
        public static int icon = 2130837622;
        public static int icon_facebook = 2130837623;
        public static int location_list_item_background = 2130837624;
        public static int login_buttonfacebook_background = 2130837625;
        public static int login_buttonmain_background = 2130837626;
        public static int login_buttonmain_color = 2130837627;
        public static int login_buttonopt_background = 2130837628;
        public static int login_buttonopt_color = 2130837629;
        public static int login_check = 2130837630;
        public static int login_editbox_background = 2130837631;
        public static int logo = 2130837632;
        public static int logo_loading = 2130837633;
        public static int recordings_list_item_background = 2130837634;
        public static int recordings_list_item_bg = 2130837635;
        public static int recordings_list_item_dowload_broken = 2130837636;
        public static int recordings_list_item_dowload_completed = 2130837637;
        public static int recordings_list_item_download = 2130837638;
        public static int recordings_list_item_download_btn = 2130837639;
        public static int recordings_list_item_download_pressed = 2130837640;
        public static int recordings_list_item_download_processing = 2130837641;
        public static int recordings_list_item_remove = 2130837642;
        public static int recordings_list_item_remove_btn = 2130837643;
        public static int recordings_list_item_remove_pressed = 2130837644;
        public static int recordings_list_item_status_background_processing = 2130837645;
        public static int recordings_list_item_status_background_successful = 2130837646;
        public static int segment_grey = 2130837647;
        public static int segment_grey_focus = 2130837648;
        public static int segment_grey_press = 2130837649;
        public static int segment_radio_grey_left = 2130837650;
        public static int segment_radio_grey_left_focus = 2130837651;
        public static int segment_radio_grey_left_press = 2130837652;
        public static int segment_radio_grey_middle = 2130837653;
        public static int segment_radio_grey_middle_focus = 2130837654;
        public static int segment_radio_grey_middle_press = 2130837655;
        public static int segment_radio_grey_right = 2130837656;
        public static int segment_radio_grey_right_focus = 2130837657;
        public static int segment_radio_grey_right_press = 2130837658;
        public static int segment_radio_white_left = 2130837659;
        public static int segment_radio_white_left_focus = 2130837660;
        public static int segment_radio_white_middle = 2130837661;
        public static int segment_radio_white_middle_focus = 2130837662;
        public static int segment_radio_white_right = 2130837663;
        public static int segment_radio_white_right_focus = 2130837664;
        public static int segment_white = 2130837665;
        public static int segment_white_focus = 2130837666;
        public static int skip_button_background = 2130837667;
        public static int skip_button_bg = 2130837668;
        public static int skip_button_disabled_bg = 2130837669;
        public static int skip_button_focused_bg = 2130837670;
        public static int skip_button_pressed_bg = 2130837671;
        public static int square_gradient = 2130837672;
        public static int subscribe_button_background = 2130837673;
        public static int subscribe_button_bg = 2130837674;
        public static int subscribe_button_focused_bg = 2130837675;
        public static int subscribe_button_pressed_bg = 2130837676;
        public static int subscription_bg = 2130837677;
        public static int subscription_buy_cart_background = 2130837678;
        public static int subscription_buy_processing_background = 2130837679;
        public static int subscription_buy_shop_background = 2130837680;
        public static int subscription_checkout_btn_background = 2130837681;
        public static int subscriptions_checkout_background = 2130837682;
        public static int subscriptions_checkout_bg = 2130837683;
        public static int subscriptions_group_shadow_background = 2130837684;
        public static int timebar_thumb = 2130837685;
        public static int tvguide_button_play_background = 2130837686;
        public static int tvguide_button_play_bg = 2130837687;
        public static int tvguide_button_play_bg_onpress = 2130837688;
        public static int tvguide_button_record_background = 2130837689;
        public static int tvguide_button_record_bg = 2130837690;
        public static int tvguide_button_record_bg_onpress = 2130837691;
        public static int tvguide_collapsed_background = 2130837692;
        public static int tvguide_collapsed_focused_bg = 2130837693;
        public static int tvguide_collapsed_onnow_background = 2130837694;
        public static int tvguide_collapsed_onnow_bg = 2130837695;
        public static int tvguide_collapsed_onnow_focused_bg = 2130837696;
        public static int tvguide_expanded_background = 2130837697;
        public static int tvguide_expanded_bg = 2130837698;
        public static int tvguide_expanded_onnow_background = 2130837699;
        public static int tvguide_expanded_onnow_bg = 2130837700;
        public static int tvguide_expanded_onnow_focused_bg = 2130837701;
        public static int tvguide_image_stub = 2130837702;
        public static int tvguide_onnow_background = 2130837703;
        public static int video_ads_panel_background = 2130837704;
        public static int video_view_background_upnp = 2130837705;
        public static int video_view_background_upnp_img = 2130837706;
        public static int widget_actionbar_back_indicator = 2130837707;
        public static int widget_actionbar_background = 2130837708;
        public static int widget_actionbar_background_pressed = 2130837709;
        public static int widget_actionbar_btn = 2130837710;
        public static int widget_actionbar_btn_pressed = 2130837711;
        public static int widget_actionbar_btn_transparent = 2130837712;
        public static int widget_mediacontroller_btn_focused = 2130837713;
        public static int widget_mediacontroller_btn_normal = 2130837714;
        public static int widget_mediacontroller_btn_onpress = 2130837715;
        public static int widget_mediacontroller_btn_saverec_focused = 2130837716;
        public static int widget_mediacontroller_btn_saverec_normal = 2130837717;
        public static int widget_mediacontroller_btn_saverec_onpress = 2130837718;
        public static int widget_mediacontroller_button_background = 2130837719;
        public static int widget_mediacontroller_button_saverec_background = 2130837720;
        public static int widget_mediacontroller_fullscreen = 2130837721;
        public static int widget_mediacontroller_fullscreen_off = 2130837722;
        public static int widget_mediacontroller_fullscreen_off_background = 2130837723;
        public static int widget_mediacontroller_fullscreen_on_background = 2130837724;
        public static int widget_mediacontroller_fullscreen_return = 2130837725;
        public static int widget_mediacontroller_fullscreen_return_background = 2130837726;
        public static int widget_mediacontroller_loading_circle = 2130837727;
        public static int widget_mediacontroller_loading_spinner = 2130837728;
        public static int widget_mediacontroller_output_device = 2130837729;
        public static int widget_mediacontroller_output_device_background = 2130837730;
        public static int widget_mediacontroller_pause = 2130837731;
        public static int widget_mediacontroller_play = 2130837732;
        public static int widget_mediacontroller_rec = 2130837733;
        public static int widget_mediacontroller_record_status = 2130837734;
        public static int widget_mediacontroller_saverec = 2130837735;
        public static int widget_quickpopupmenu_btn = 2130837736;
        public static int widget_searchbox_btn = 2130837737;
        public static int widget_searchbox_clear = 2130837738;
        public static int widget_searchbox_find = 2130837739;
        public static int widget_seekbarvertical_bar = 2130837740;
        public static int widget_seekbarvertical_thumb = 2130837741;
        public static int widget_seekbarvertical_thumb_focused = 2130837742;
        public static int widget_seekbarvertical_volthumb_normal = 2130837743;
        public static int widget_seekbarvertical_volthumb_onpress = 2130837744;
        public static int widget_seektimebar_thumb = 2130837745;
        public static int widget_segment_button = 2130837746;
        public static int widget_segment_radio_color = 2130837747;
        public static int widget_segment_radio_left = 2130837748;
        public static int widget_segment_radio_middle = 2130837749;
        public static int widget_segment_radio_right = 2130837750;
    }
    public static final class id {
        public static int RendererDeviceFragment = 2131165293;
        public static int ab_popup_container = 2131165351;
        public static int about_homepage_link = 2131165196;
        public static int about_version_text = 2131165195;
        public static int accordion_grid_id = 2131165192;
        public static int accordion_scroll_view_id = 2131165191;
        public static int actionbar = 2131165194;
        public static int actionbar_holder = 2131165193;
        public static int activity_main_holder = 2131165215;
        public static int activity_main_loading = 2131165220;
        public static int activity_main_loading_copyright1 = 2131165221;
        public static int activity_main_loading_copyright2 = 2131165197;
        public static int activity_main_loading_version = 2131165222;
        public static int activity_main_video_copyright2 = 2131165328;
        public static int banner_channels_top_holder = 2131165241;
        public static int banner_footer_holder = 2131165219;
        public static int banner_header_holder = 2131165216;
        public static int btnOk = 2131165295;
        public static int channels_list = 2131165242;
        public static int channels_list_emptyholder = 2131165243;
        public static int channels_list_group_logo = 2131165244;
        public static int channels_list_group_title = 2131165245;
        public static int channels_list_item_free_indicator = 2131165246;
        public static int channels_list_item_logo = 2131165247;
        public static int channels_list_item_title = 2131165250;
        public static int channels_list_item_tvguide = 2131165248;
        public static int channels_list_item_type = 2131165249;
        public static int channels_list_layout = 2131165240;
        public static int com_facebook_login_activity_progress_bar = 2131165253;
        public static int com_facebook_picker_activity_circle = 2131165252;
        public static int com_facebook_picker_checkbox = 2131165255;
        public static int com_facebook_picker_checkbox_stub = 2131165259;
        public static int com_facebook_picker_divider = 2131165263;
        public static int com_facebook_picker_done_button = 2131165262;
        public static int com_facebook_picker_image = 2131165256;
        public static int com_facebook_picker_list_section_header = 2131165260;
        public static int com_facebook_picker_list_view = 2131165251;
        public static int com_facebook_picker_profile_pic_stub = 2131165257;
        public static int com_facebook_picker_row_activity_circle = 2131165254;
        public static int com_facebook_picker_title = 2131165258;
        public static int com_facebook_picker_title_bar = 2131165265;
        public static int com_facebook_picker_title_bar_stub = 2131165264;
        public static int com_facebook_picker_top_bar = 2131165261;
        public static int com_facebook_placepickerfragment_search_box_stub = 2131165266;
        public static int com_facebook_usersettingsfragment_login_button = 2131165271;
        public static int com_facebook_usersettingsfragment_logo_image = 2131165269;
        public static int com_facebook_usersettingsfragment_profile_name = 2131165270;
        public static int device_fragment = 2131165292;
        public static int dialog_channel_seek_timebar = 2131165272;
        public static int hybrid = 2131165190;
        public static int large = 2131165186;
        public static int location_city_search_holder = 2131165199;
        public static int location_country_search_holder = 2131165201;
        public static int location_country_spinner = 2131165202;
        public static int location_list = 2131165203;
        public static int location_list_item_city = 2131165273;
        public static int location_list_item_country = 2131165274;
        public static int location_list_item_id = 2131165275;
        public static int location_search_text = 2131165200;
        public static int location_skip_button = 2131165198;
        public static int loginform_container = 2131165204;
        public static int loginform_email_text = 2131165205;
        public static int loginform_login_button = 2131165210;
        public static int loginform_login_facebook_button = 2131165212;
        public static int loginform_login_facebook_button_holder = 2131165211;
        public static int loginform_password_text = 2131165206;
        public static int loginform_register_button = 2131165213;
        public static int loginform_remind_button = 2131165208;
        public static int loginform_staylogged_checkbox = 2131165207;
        public static int loginform_staylogged_title = 2131165209;
        public static int main_activity_root = 2131165214;
        public static int menu_context_channels_play = 2131165357;
        public static int menu_context_channels_play_with = 2131165358;
        public static int menu_context_channels_tvguide = 2131165359;
        public static int menu_context_recordings_play = 2131165360;
        public static int menu_context_recordings_play_with = 2131165361;
        public static int menu_context_recordings_remove = 2131165362;
        public static int menu_context_tvguide_play = 2131165363;
        public static int menu_context_tvguide_rec = 2131165364;
        public static int none = 2131165187;
        public static int normal = 2131165185;
        public static int parent_control_password_text = 2131165277;
        public static int parent_control_password_title = 2131165276;
        public static int picker_subtitle = 2131165268;
        public static int recordings_list = 2131165278;
        public static int recordings_list_emptyholder = 2131165279;
        public static int recordings_list_item_download = 2131165287;
        public static int recordings_list_item_duration = 2131165285;
        public static int recordings_list_item_id = 2131165289;
        public static int recordings_list_item_logo = 2131165280;
        public static int recordings_list_item_program = 2131165284;
        public static int recordings_list_item_remove = 2131165288;
        public static int recordings_list_item_starttime = 2131165283;
        public static int recordings_list_item_status = 2131165286;
        public static int recordings_list_item_status_holder = 2131165282;
        public static int recordings_list_item_title = 2131165281;
        public static int recordings_save_description_text = 2131165291;
        public static int recordings_save_title_text = 2131165290;
        public static int registerform_container = 2131165223;
        public static int registerform_email_text = 2131165224;
        public static int registerform_login_button = 2131165228;
        public static int registerform_password_repeat_text = 2131165226;
        public static int registerform_password_text = 2131165225;
        public static int registerform_register_button = 2131165227;
        public static int remindform_container = 2131165229;
        public static int remindform_email_text = 2131165230;
        public static int remindform_login_button = 2131165232;
        public static int remindform_remind_button = 2131165231;
        public static int satellite = 2131165188;
        public static int search_box = 2131165267;
        public static int small = 2131165184;
        public static int subscriptions_accordion = 2131165234;
        public static int subscriptions_checkout_button = 2131165238;
        public static int subscriptions_checkout_layout = 2131165235;
        public static int subscriptions_item_buy = 2131165301;
        public static int subscriptions_item_currency = 2131165298;
        public static int subscriptions_item_id = 2131165304;
        public static int subscriptions_item_period = 2131165300;
        public static int subscriptions_item_position = 2131165303;
        public static int subscriptions_item_price = 2131165299;
        public static int subscriptions_item_price_holder = 2131165297;
        public static int subscriptions_item_subscribed = 2131165302;
        public static int subscriptions_item_title = 2131165296;
        public static int subscriptions_loading_text = 2131165233;
        public static int subscriptions_total_label = 2131165236;
        public static int subscriptions_total_text = 2131165237;
        public static int terrain = 2131165189;
        public static int tvguide_buttons = 2131165307;
        public static int tvguide_content = 2131165311;
        public static int tvguide_description_text = 2131165314;
        public static int tvguide_duration_text = 2131165313;
        public static int tvguide_list = 2131165239;
        public static int tvguide_logo_image = 2131165312;
        public static int tvguide_onnow_text = 2131165308;
        public static int tvguide_play_button = 2131165306;
        public static int tvguide_record_button = 2131165305;
        public static int tvguide_separator_text = 2131165315;
        public static int tvguide_time_text = 2131165310;
        public static int tvguide_title_text = 2131165309;
        public static int txtHint = 2131165294;
        public static int video_holder = 2131165217;
        public static int video_holder_separator = 2131165218;
        public static int videoplayer_ads = 2131165322;
        public static int videoplayer_ads_holder = 2131165319;
        public static int videoplayer_ads_skip_button = 2131165321;
        public static int videoplayer_ads_subscription_button = 2131165320;
        public static int videoplayer_information = 2131165323;
        public static int videoplayer_information_logo = 2131165324;
        public static int videoplayer_information_text = 2131165325;
        public static int videoplayer_information_version = 2131165327;
        public static int videoplayer_information_version_holder = 2131165326;
        public static int videoplayer_upnp_device = 2131165317;
        public static int videoplayer_videoview = 2131165318;
        public static int videoplayer_videoview_holder_frame = 2131165316;
        public static int widget_accordion_group_separator = 2131165330;
        public static int widget_accordion_group_title = 2131165329;
        public static int widget_actionbar_actions = 2131165336;
        public static int widget_actionbar_home_bg = 2131165331;
        public static int widget_actionbar_home_btn = 2131165333;
        public static int widget_actionbar_home_is_back = 2131165335;
        public static int widget_actionbar_home_logo = 2131165332;
        public static int widget_actionbar_item = 2131165340;
        public static int widget_actionbar_logo_separator = 2131165334;
        public static int widget_actionbar_progress = 2131165337;
        public static int widget_actionbar_title = 2131165338;
        public static int widget_actionbar_view_holder = 2131165339;
        public static int widget_mediacontroller_fullscreen_button = 2131165341;
        public static int widget_mediacontroller_output_device_button = 2131165342;
        public static int widget_mediacontroller_pause = 2131165343;
        public static int widget_mediacontroller_record_button = 2131165344;
        public static int widget_mediacontroller_record_status = 2131165346;
        public static int widget_mediacontroller_right_layout = 2131165345;
        public static int widget_mediacontroller_stream = 2131165347;
        public static int widget_mediacontroller_stream_high = 2131165349;
        public static int widget_mediacontroller_stream_low = 2131165348;
        public static int widget_mediacontroller_volumebar = 2131165350;
        public static int widget_quickpopupmenu_btn_icon = 2131165352;
        public static int widget_quickpopupmenu_btn_title = 2131165353;
        public static int widget_searchbox_clear = 2131165356;
        public static int widget_searchbox_indicator = 2131165355;
        public static int widget_searchbox_input = 2131165354;
    }
    public static final class integer {
        public static int google_play_services_version = 2131361792;
    }
    public static final class layout {
        public static int actionbar = 2130903040;
        public static int activity_about = 2130903041;
        public static int activity_location = 2130903042;
        public static int activity_login = 2130903043;
        public static int activity_main = 2130903044;
        public static int activity_main_loading = 2130903045;
        public static int activity_preferences = 2130903046;
        public static int activity_recordings = 2130903047;
        public static int activity_register = 2130903048;
        public static int activity_remind = 2130903049;
        public static int activity_subscriptions = 2130903050;
        public static int activity_tvguide = 2130903051;
        public static int channels_list = 2130903052;
        public static int channels_list_group = 2130903053;
        public static int channels_list_item = 2130903054;
        public static int com_facebook_friendpickerfragment = 2130903055;
        public static int com_facebook_login_activity_layout = 2130903056;
        public static int com_facebook_picker_activity_circle_row = 2130903057;
        public static int com_facebook_picker_checkbox = 2130903058;
        public static int com_facebook_picker_image = 2130903059;
        public static int com_facebook_picker_list_row = 2130903060;
        public static int com_facebook_picker_list_section_header = 2130903061;
        public static int com_facebook_picker_search_box = 2130903062;
        public static int com_facebook_picker_title_bar = 2130903063;
        public static int com_facebook_picker_title_bar_stub = 2130903064;
        public static int com_facebook_placepickerfragment = 2130903065;
        public static int com_facebook_placepickerfragment_list_row = 2130903066;
        public static int com_facebook_usersettingsfragment = 2130903067;
        public static int diglog_channel_seek = 2130903068;
        public static int location_list_item = 2130903069;
        public static int parental_control_password_dialog = 2130903070;
        public static int recordings_list = 2130903071;
        public static int recordings_list_item = 2130903072;
        public static int recordings_save_dialog = 2130903073;
        public static int renderer_device_fragment = 2130903074;
        public static int sub_device_fragment = 2130903075;
        public static int subscriptions_item = 2130903076;
        public static int tvguide_list_item_buttons = 2130903077;
        public static int tvguide_list_item_collapsed = 2130903078;
        public static int tvguide_list_item_expanded = 2130903079;
        public static int tvguide_list_item_separator = 2130903080;
        public static int tvguide_onnow_text = 2130903081;
        public static int video_player = 2130903082;
        public static int widget_accordion_group = 2130903083;
        public static int widget_actionbar = 2130903084;
        public static int widget_actionbar_item = 2130903085;
        public static int widget_media_controller = 2130903086;
        public static int widget_media_controller_loading = 2130903087;
        public static int widget_quickpopupmenu = 2130903088;
        public static int widget_quickpopupmenu_item = 2130903089;
        public static int widget_searchbox = 2130903090;
    }
    public static final class menu {
        public static int channels_context_menu = 2131558400;
        public static int recordings_context_menu = 2131558401;
        public static int tvguide_context_menu = 2131558402;
    }
    public static final class string {
        public static int about_bundle = 2131099862;
        public static int about_title = 2131099860;
        public static int about_version = 2131099861;
        public static int action_seek = 2131099728;
        public static int activity_about = 2131099720;
        public static int activity_location = 2131099723;
        public static int activity_login = 2131099716;
        public static int activity_logout = 2131099717;
        public static int activity_main_play_default_channel = 2131099790;
        public static int activity_preferences = 2131099724;
        public static int activity_preferences_parental_control = 2131099725;
        public static int activity_recordings = 2131099722;
        public static int activity_register = 2131099718;
        public static int activity_remind = 2131099719;
        public static int activity_subscriptions = 2131099721;
        public static int activity_tvguide = 2131099715;
        public static int adtech_confirm = 2131099931;
        public static int adtech_dont_allow = 2131099932;
        public static int adtech_location_permission_prompt = 2131099933;
        public static int adtech_no_network = 2131099930;
        public static int affiliate_id = 2131099706;
        public static int api_error_init_message = 2131099901;
        public static int api_error_init_message_cancelled = 2131099902;
        public static int api_error_init_message_closed = 2131099903;
        public static int api_error_init_title = 2131099900;
        public static int api_error_login_message = 2131099912;
        public static int api_error_login_title = 2131099911;
        public static int api_error_no_recordings_message = 2131099913;
        public static int api_error_nochannelinfo_message = 2131099905;
        public static int api_error_nochannelinfo_title = 2131099904;
        public static int api_error_notvguide_message = 2131099907;
        public static int api_error_notvguide_title = 2131099906;
        public static int api_error_register_title = 2131099910;
        public static int api_error_tvguideempty_message = 2131099909;
        public static int api_error_tvguideempty_title = 2131099908;
        public static int api_name = 2131099708;
        public static int api_register_complete_message = 2131099915;
        public static int api_register_complete_title = 2131099914;
        public static int api_remind_error = 2131099918;
        public static int api_remind_message = 2131099917;
        public static int api_remind_title = 2131099916;
        public static int api_url = 2131099707;
        public static int app_exit = 2131099714;
        public static int app_home_url = 2131099713;
        public static int app_name = 2131099648;
        public static int app_title = 2131099711;
        public static int app_title_about = 2131099712;
        public static int app_url = 2131099649;
        public static int auth_client_needs_enabling_title = 2131099701;
        public static int auth_client_needs_installation_title = 2131099702;
        public static int auth_client_needs_update_title = 2131099703;
        public static int auth_client_play_services_err_notification_msg = 2131099704;
        public static int auth_client_requested_by_msg = 2131099705;
        public static int auth_client_using_bad_version_title = 2131099700;
        public static int bamboo_buid_key = 2131099709;
        public static int btn_close = 2131099651;
        public static int btn_ok = 2131099650;
        public static int buttons_broken = 2131099884;
        public static int buttons_buy = 2131099886;
        public static int buttons_cancel = 2131099880;
        public static int buttons_close = 2131099882;
        public static int buttons_continue = 2131099889;
        public static int buttons_delete = 2131099887;
        public static int buttons_in_background = 2131099891;
        public static int buttons_no = 2131099879;
        public static int buttons_ok = 2131099877;
        public static int buttons_retry = 2131099881;
        public static int buttons_search = 2131099890;
        public static int buttons_skip = 2131099885;
        public static int buttons_stop = 2131099888;
        public static int buttons_wait = 2131099883;
        public static int buttons_yes = 2131099878;
        public static int channel_list_empty = 2131099791;
        public static int com_facebook_choose_friends = 2131099670;
        public static int com_facebook_dialogloginactivity_ok_button = 2131099655;
        public static int com_facebook_internet_permission_error_message = 2131099674;
        public static int com_facebook_internet_permission_error_title = 2131099673;
        public static int com_facebook_loading = 2131099672;
        public static int com_facebook_loginview_cancel_action = 2131099661;
        public static int com_facebook_loginview_log_in_button = 2131099657;
        public static int com_facebook_loginview_log_out_action = 2131099660;
        public static int com_facebook_loginview_log_out_button = 2131099656;
        public static int com_facebook_loginview_logged_in_as = 2131099658;
        public static int com_facebook_loginview_logged_in_using_facebook = 2131099659;
        public static int com_facebook_logo_content_description = 2131099662;
        public static int com_facebook_nearby = 2131099671;
        public static int com_facebook_picker_done_button_text = 2131099669;
        public static int com_facebook_placepicker_subtitle_catetory_only_format = 2131099667;
        public static int com_facebook_placepicker_subtitle_format = 2131099666;
        public static int com_facebook_placepicker_subtitle_were_here_only_format = 2131099668;
        public static int com_facebook_requesterror_password_changed = 2131099677;
        public static int com_facebook_requesterror_permissions = 2131099679;
        public static int com_facebook_requesterror_reconnect = 2131099678;
        public static int com_facebook_requesterror_relogin = 2131099676;
        public static int com_facebook_requesterror_web_login = 2131099675;
        public static int com_facebook_usersettingsfragment_log_in_button = 2131099663;
        public static int com_facebook_usersettingsfragment_logged_in = 2131099664;
        public static int com_facebook_usersettingsfragment_not_logged_in = 2131099665;
        public static int common_google_play_services_enable_button = 2131099686;
        public static int common_google_play_services_enable_text = 2131099685;
        public static int common_google_play_services_enable_title = 2131099684;
        public static int common_google_play_services_install_button = 2131099683;
        public static int common_google_play_services_install_text_phone = 2131099681;
        public static int common_google_play_services_install_text_tablet = 2131099682;
        public static int common_google_play_services_install_title = 2131099680;
        public static int common_google_play_services_invalid_account_text = 2131099692;
        public static int common_google_play_services_invalid_account_title = 2131099691;
        public static int common_google_play_services_network_error_text = 2131099690;
        public static int common_google_play_services_network_error_title = 2131099689;
        public static int common_google_play_services_unknown_issue = 2131099693;
        public static int common_google_play_services_unsupported_date_text = 2131099696;
        public static int common_google_play_services_unsupported_text = 2131099695;
        public static int common_google_play_services_unsupported_title = 2131099694;
        public static int common_google_play_services_update_button = 2131099697;
        public static int common_google_play_services_update_text = 2131099688;
        public static int common_google_play_services_update_title = 2131099687;
        public static int common_signin_button_text = 2131099698;
        public static int common_signin_button_text_long = 2131099699;
        public static int contentDescription_default = 2131099929;
        public static int context_play_channel = 2131099732;
        public static int context_play_channel_with = 2131099733;
        public static int context_play_recording = 2131099734;
        public static int context_play_recording_with = 2131099735;
        public static int context_read_tvguide = 2131099738;
        public static int context_rec_tvguide = 2131099737;
        public static int context_recordings_remove = 2131099739;
        public static int context_show_tvguide = 2131099736;
        public static int debug_copy_channel_info = 2131099894;
        public static int debug_copy_channel_info_ok = 2131099895;
        public static int dialog_exit_message = 2131099897;
        public static int dialog_exit_register_message = 2131099899;
        public static int dialog_exit_register_title = 2131099898;
        public static int dialog_exit_title = 2131099896;
        public static int error_activity_not_found = 2131099936;
        public static int error_internal = 2131099784;
        public static int facebook_id = 2131099710;
        public static int facebook_login_busy = 2131099935;
        public static int facebook_login_failed = 2131099934;
        public static int feature_disabeld = 2131099727;
        public static int file_download_service = 2131099937;
        public static int file_download_service_alert_resuming_is_not_supported = 2131099946;
        public static int file_download_service_download_complete = 2131099940;
        public static int file_download_service_download_failed = 2131099941;
        public static int file_download_service_download_in_progress = 2131099938;
        public static int file_download_service_download_pending = 2131099942;
        public static int file_download_service_download_waiting_for_connection = 2131099943;
        public static int file_download_service_error_cannot_write_file = 2131099948;
        public static int file_download_service_error_connection_error = 2131099951;
        public static int file_download_service_error_file_already_exists = 2131099949;
        public static int file_download_service_error_insufficient_disk_space = 2131099950;
        public static int file_download_service_error_resource_not_found = 2131099947;
        public static int file_download_service_stop_download = 2131099944;
        public static int file_download_service_stop_download_confirm_message = 2131099945;
        public static int file_download_service_stopping_download = 2131099939;
        public static int loading_channel_info = 2131099776;
        public static int loading_channel_list = 2131099771;
        public static int loading_checkout = 2131099774;
        public static int loading_location = 2131099781;
        public static int loading_login = 2131099777;
        public static int loading_logout = 2131099772;
        public static int loading_record_save = 2131099783;
        public static int loading_recordings = 2131099780;
        public static int loading_recordings_request = 2131099782;
        public static int loading_register = 2131099778;
        public static int loading_remind = 2131099779;
        public static int loading_subscriptions = 2131099773;
        public static int loading_tvguide = 2131099775;
        public static int location_city_hint = 2131099866;
        public static int location_error = 2131099867;
        public static int location_footer_header = 2131099870;
        public static int location_footer_text = 2131099871;
        public static int location_input = 2131099865;
        public static int location_loading_cities = 2131099869;
        public static int location_server_error = 2131099868;
        public static int location_title = 2131099863;
        public static int location_title_warning = 2131099864;
        public static int login_email = 2131099814;
        public static int login_login_button = 2131099818;
        public static int login_login_facebook_button = 2131099819;
        public static int login_login_link = 2131099821;
        public static int login_password = 2131099815;
        public static int login_password_repeat = 2131099816;
        public static int login_register_link = 2131099820;
        public static int login_staylogged = 2131099817;
        public static int login_title = 2131099813;
        public static int main_loading = 2131099785;
        public static int main_loading_copyright1 = 2131099786;
        public static int main_loading_copyright2 = 2131099787;
        public static int main_location_failed = 2131099789;
        public static int main_location_reload = 2131099788;
        public static int parental_control_category_dont_allow = 2131099757;
        public static int parental_control_content_filter = 2131099756;
        public static int parental_control_disable = 2131099749;
        public static int parental_control_disable_summary = 2131099750;
        public static int parental_control_enable = 2131099747;
        public static int parental_control_enable_summary = 2131099748;
        public static int parental_control_filter_drugs = 2131099759;
        public static int parental_control_filter_language = 2131099763;
        public static int parental_control_filter_nudity = 2131099760;
        public static int parental_control_filter_prejudice = 2131099762;
        public static int parental_control_filter_sex = 2131099758;
        public static int parental_control_filter_violence = 2131099761;
        public static int parental_control_password_empty = 2131099752;
        public static int parental_control_password_input = 2131099753;
        public static int parental_control_password_set = 2131099751;
        public static int parental_control_password_wrong = 2131099754;
        public static int parental_control_restricted = 2131099755;
        public static int preferences_apponlychannellist_summary = 2131099746;
        public static int preferences_apponlychannellist_title = 2131099745;
        public static int preferences_appwifichecker_summary = 2131099744;
        public static int preferences_appwifichecker_title = 2131099743;
        public static int preferences_category_application = 2131099740;
        public static int preferences_category_tvguide = 2131099742;
        public static int preferences_category_user = 2131099741;
        public static int preferences_clearuserdata_dialog_message = 2131099770;
        public static int preferences_clearuserdata_dialog_title = 2131099769;
        public static int preferences_clearuserdata_summary = 2131099768;
        public static int preferences_clearuserdata_title = 2131099767;
        public static int preferences_tvguide24time_title = 2131099764;
        public static int preferences_userautologin_summary = 2131099766;
        public static int preferences_userautologin_title = 2131099765;
        public static int record_error_past = 2131099857;
        public static int record_error_small = 2131099858;
        public static int record_not_logged = 2131099859;
        public static int record_save_description = 2131099856;
        public static int record_save_title = 2131099855;
        public static int record_title = 2131099854;
        public static int recordings_alert_local_recording_might_not_be_supported = 2131099853;
        public static int recordings_cannot_download = 2131099846;
        public static int recordings_cannot_download_no_external_storage = 2131099847;
        public static int recordings_confirm_recording_removal = 2131099852;
        public static int recordings_download_already_exists = 2131099848;
        public static int recordings_download_restarting_download = 2131099849;
        public static int recordings_failed_to_remove_local_copy = 2131099851;
        public static int recordings_list_empty = 2131099844;
        public static int recordings_no_space = 2131099845;
        public static int recordings_notrecorded = 2131099843;
        public static int recordings_reclogin = 2131099841;
        public static int recordings_recorded = 2131099842;
        public static int recordings_refresh = 2131099839;
        public static int recordings_login = 2131099840;
        public static int recordings_local_copy_removed_successfully = 2131099850;
        public static int register_title = 2131099822;
        public static int remind_remind_button = 2131099824;
        public static int remind_title = 2131099823;
        public static int seek_info = 2131099729;
        public static int seek_not_played = 2131099730;
        public static int seek_please_wait = 2131099731;
        public static int share_title = 2131099726;
        public static int subscriptions_cart_empty = 2131099836;
        public static int subscriptions_cart_error = 2131099838;
        public static int subscriptions_cart_total = 2131099837;
        public static int subscriptions_checkout = 2131099827;
        public static int subscriptions_empty = 2131099830;
        public static int subscriptions_item_add = 2131099833;
        public static int subscriptions_item_processing = 2131099835;
        public static int subscriptions_item_remove = 2131099834;
        public static int subscriptions_login = 2131099829;
        public static int subscriptions_refresh = 2131099828;
        public static int subscriptions_subscribed = 2131099826;
        public static int subscriptions_title = 2131099825;
        public static int subscriptions_video_ads_no_ads = 2131099831;
        public static int subscriptions_video_ads_subscribe = 2131099832;
        public static int tvguide_actionbar_title = 2131099812;
        public static int tvguide_duration = 2131099953;
        public static int tvguide_onnow = 2131099952;
        public static int upnp_action_bar_menu_button = 2131099957;
        public static int upnp_local_device = 2131099654;
        public static int upnp_searching_for_devices = 2131099652;
        public static int upnp_video_connection_lost = 2131099956;
        public static int upnp_video_question_play_locally = 2131099955;
        public static int upnp_video_sharing = 2131099954;
        public static int upnp_video_sharing_is_not_allowed = 2131099653;
        public static int validate_login_email_empty = 2131099872;
        public static int validate_login_email_notvalid = 2131099873;
        public static int validate_login_password_empty = 2131099874;
        public static int validate_register_password_different = 2131099875;
        public static int validate_register_password_small = 2131099876;
        public static int videoplayer_adult_dialog_message = 2131099803;
        public static int videoplayer_adult_dialog_title = 2131099802;
        public static int videoplayer_broken_channel_reported = 2131099796;
        public static int videoplayer_broken_channel_reporting = 2131099795;
        public static int videoplayer_error = 2131099792;
        public static int videoplayer_failed_to_start = 2131099793;
        public static int videoplayer_fileerror_notfound = 2131099811;
        public static int videoplayer_freesdmode_dialog_message = 2131099805;
        public static int videoplayer_freesdmode_dialog_title = 2131099804;
        public static int videoplayer_freesdmode_return = 2131099806;
        public static int videoplayer_localchannel_dialog_message = 2131099801;
        public static int videoplayer_localchannel_dialog_title = 2131099800;
        public static int videoplayer_not_ready = 2131099794;
        public static int videoplayer_streamerror_notfound = 2131099809;
        public static int videoplayer_streamerror_notvalid = 2131099808;
        public static int videoplayer_streamerror_wrongsteamtype = 2131099810;
        public static int videoplayer_streamhigh_notfound = 2131099798;
        public static int videoplayer_streamlow_notfound = 2131099797;
        public static int videoplayer_watchtimeout_expired = 2131099807;
        public static int videoplayer_watchtimeout_login = 2131099799;
        public static int widget_mediacontroller_loading_buffering = 2131099925;
        public static int widget_mediacontroller_stream_high = 2131099927;
        public static int widget_mediacontroller_stream_low = 2131099926;
        public static int widget_search_hint = 2131099928;
        public static int widget_videoview_error_text_invalid_progressive_playback = 2131099920;
        public static int widget_videoview_error_text_suppport = 2131099922;
        public static int widget_videoview_error_text_unknown = 2131099921;
        public static int widget_videoview_error_title = 2131099919;
        public static int widget_videoview_loadingcancel_message = 2131099924;
        public static int widget_videoview_loadingcancel_title = 2131099923;
        public static int wifi_notconnected_message = 2131099893;
        public static int wifi_notconnected_title = 2131099892;
    }
    public static final class style {
        public static int ActionBar = 2131296258;
        public static int ActionBarHomeItem = 2131296260;
        public static int ActionBarItem = 2131296259;
        public static int ActionBarProgressBar = 2131296261;
        public static int ButtonLoginFacebook = 2131296271;
        public static int ButtonLoginMain = 2131296269;
        public static int ButtonLoginOpt = 2131296270;
        public static int CheckboxLogin = 2131296272;
        public static int Dialog_Invisible = 2131296273;
        public static int Dialog_NoTitle = 2131296274;
        public static int EditBoxDark = 2131296268;
        public static int MediaButton = 2131296262;
        public static int MediaButton_Fullscreen = 2131296265;
        public static int MediaButton_OutputDevice = 2131296266;
        public static int MediaButton_Play = 2131296263;
        public static int MediaButton_Record = 2131296264;
        public static int SeekBarVertical = 2131296267;
        public static int com_facebook_loginview_default_style = 2131296256;
        public static int com_facebook_loginview_silver_style = 2131296257;
    }
    public static final class styleable {
        public static final int[] ActionBar = {
            0x7f010023
        };
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#title}
          attribute's value can be found in the {@link #ActionBar} array.
        */
        public static final int ActionBar_title = 0;
        public static final int[] AdsAttrs = {
            0x7f010012, 0x7f010013, 0x7f010014
        };
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] BigGridView = {
            0x01010114, 0x01010115, 0x01010117, 0x01010132
        };
        public static final int BigGridView_android_columnWidth = 2;
        public static final int BigGridView_android_horizontalSpacing = 0;
        public static final int BigGridView_android_rowHeight = 3;
        public static final int BigGridView_android_verticalSpacing = 1;
        public static final int[] CompoundButton = {
            0x01010107
        };
        public static final int CompoundButton_android_button = 0;
        public static final int[] MapAttrs = {
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
            0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
            0x7f010021, 0x7f010022
        };
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.calvezo.upnp.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] ProgressBar = {
            0x0101011f, 0x01010120, 0x01010136, 0x01010137,
            0x01010138, 0x0101013c, 0x0101013f, 0x01010140
        };
        public static final int ProgressBar_android_max = 2;
        public static final int ProgressBar_android_maxHeight = 1;
        public static final int ProgressBar_android_maxWidth = 0;
        public static final int ProgressBar_android_minHeight = 7;
        public static final int ProgressBar_android_minWidth = 6;
        public static final int ProgressBar_android_progress = 3;
        public static final int ProgressBar_android_progressDrawable = 5;
        public static final int ProgressBar_android_secondaryProgress = 4;
        public static final int[] SeekBar = {
            0x01010142, 0x01010143
        };
        public static final int SeekBar_android_thumb = 0;
        public static final int SeekBar_android_thumbOffset = 1;
        public static final int[] Theme = {
            0x01010033
        };
        public static final int Theme_android_disabledAlpha = 0;
        public static final int[] com_facebook_friend_picker_fragment = {
            0x7f010007
        };
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int[] com_facebook_login_view = {
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
        };
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public static final int[] com_facebook_picker_fragment = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
        };
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int[] com_facebook_place_picker_fragment = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int[] com_facebook_profile_picture_view = {
            0x7f010010, 0x7f010011
        };
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_preset_size = 0;
    }
    public static final class xml {
        public static int preferences = 2130968576;
        public static int preferences_parental_control = 2130968577;
    }
}
