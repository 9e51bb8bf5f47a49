package com.yandex.mapkit;

public final class R {
    private R() {}

    public static final class attr {


        private attr() {}

        public static final int buttonSize = 2130968678;

        public static final int circleCrop = 2130968723;

        public static final int colorScheme = 2130968751;

        public static final int font = 2130968860;

        public static final int fontProviderAuthority = 2130968862;

        public static final int fontProviderCerts = 2130968863;

        public static final int fontProviderFetchStrategy = 2130968864;

        public static final int fontProviderFetchTimeout = 2130968865;

        public static final int fontProviderPackage = 2130968866;

        public static final int fontProviderQuery = 2130968867;

        public static final int fontStyle = 2130968868;

        public static final int fontWeight = 2130968870;

        public static final int gldebug = 2130968877;

        public static final int imageAspectRatio = 2130968905;

        public static final int imageAspectRatioAdjust = 2130968906;

        public static final int movable = 2130969038;

        public static final int noninteractive = 2130969046;

        public static final int scopeUris = 2130969097;
    }


    public static final class bool {

        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }


    public static final class color {

        private color() {}

        public static final int common_google_signin_btn_text_dark = 2131099723;

        public static final int common_google_signin_btn_text_dark_default = 2131099724;

        public static final int common_google_signin_btn_text_dark_disabled = 2131099725;

        public static final int common_google_signin_btn_text_dark_focused = 2131099726;

        public static final int common_google_signin_btn_text_dark_pressed = 2131099727;

        public static final int common_google_signin_btn_text_light = 2131099728;

        public static final int common_google_signin_btn_text_light_default = 2131099729;

        public static final int common_google_signin_btn_text_light_disabled = 2131099730;

        public static final int common_google_signin_btn_text_light_focused = 2131099731;

        public static final int common_google_signin_btn_text_light_pressed = 2131099732;

        public static final int common_google_signin_btn_tint = 2131099733;

        public static final int notification_action_color_filter = 2131099808;

        public static final int notification_icon_bg_color = 2131099809;

        public static final int ripple_material_light = 2131099824;

        public static final int secondary_text_default_material_light = 2131099826;
    }


    public static final class dimen {

        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131165283;

        public static final int compat_button_inset_vertical_material = 2131165284;

        public static final int compat_button_padding_horizontal_material = 2131165285;

        public static final int compat_button_padding_vertical_material = 2131165286;

        public static final int compat_control_corner_material = 2131165287;

        public static final int notification_action_icon_size = 2131165412;

        public static final int notification_action_text_size = 2131165413;

        public static final int notification_big_circle_margin = 2131165414;

        public static final int notification_content_margin_start = 2131165415;

        public static final int notification_large_icon_height = 2131165416;

        public static final int notification_large_icon_width = 2131165417;

        public static final int notification_main_column_padding_top = 2131165418;

        public static final int notification_media_narrow_margin = 2131165419;

        public static final int notification_right_icon_size = 2131165420;

        public static final int notification_right_side_padding_top = 2131165421;

        public static final int notification_small_icon_background_padding = 2131165422;

        public static final int notification_small_icon_size_as_large = 2131165423;

        public static final int notification_subtext_size = 2131165424;

        public static final int notification_top_pad = 2131165425;

        public static final int notification_top_pad_large_text = 2131165426;
    }


    public static final class drawable {

        private drawable() {}

        public static final int common_full_open_on_phone = 2131230917;

        public static final int common_google_signin_btn_icon_dark = 2131230918;

        public static final int common_google_signin_btn_icon_dark_focused = 2131230919;

        public static final int common_google_signin_btn_icon_dark_normal = 2131230920;

        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230921;

        public static final int common_google_signin_btn_icon_disabled = 2131230922;

        public static final int common_google_signin_btn_icon_light = 2131230923;

        public static final int common_google_signin_btn_icon_light_focused = 2131230924;

        public static final int common_google_signin_btn_icon_light_normal = 2131230925;

        public static final int common_google_signin_btn_icon_light_normal_background = 2131230926;

        public static final int common_google_signin_btn_text_dark = 2131230927;

        public static final int common_google_signin_btn_text_dark_focused = 2131230928;

        public static final int common_google_signin_btn_text_dark_normal = 2131230929;

        public static final int common_google_signin_btn_text_dark_normal_background = 2131230930;

        public static final int common_google_signin_btn_text_disabled = 2131230931;

        public static final int common_google_signin_btn_text_light = 2131230932;

        public static final int common_google_signin_btn_text_light_focused = 2131230933;

        public static final int common_google_signin_btn_text_light_normal = 2131230934;

        public static final int common_google_signin_btn_text_light_normal_background = 2131230935;

        public static final int googleg_disabled_color_18 = 2131230995;

        public static final int googleg_standard_color_18 = 2131230996;

        public static final int notification_action_background = 2131231099;

        public static final int notification_bg = 2131231100;

        public static final int notification_bg_low = 2131231101;

        public static final int notification_bg_low_normal = 2131231102;

        public static final int notification_bg_low_pressed = 2131231103;

        public static final int notification_bg_normal = 2131231104;

        public static final int notification_bg_normal_pressed = 2131231105;

        public static final int notification_icon_background = 2131231106;

        public static final int notification_template_icon_bg = 2131231109;

        public static final int notification_template_icon_low_bg = 2131231110;

        public static final int notification_tile_bg = 2131231111;

        public static final int notify_panel_notification_icon_bg = 2131231113;

        public static final int yandex_logo_en = 2131231201;

        public static final int yandex_logo_en_white = 2131231202;

        public static final int yandex_logo_ru = 2131231203;

        public static final int yandex_logo_ru_white = 2131231204;
    }


    public static final class id {

        private id() {}

        public static final int action_container = 2131361840;

        public static final int action_divider = 2131361843;

        public static final int action_image = 2131361845;

        public static final int action_text = 2131361854;

        public static final int actions = 2131361857;

        public static final int adjust_height = 2131361864;

        public static final int adjust_width = 2131361865;

        public static final int async = 2131361877;

        public static final int auto = 2131361878;

        public static final int blocking = 2131361893;

        public static final int chronometer = 2131361917;

        public static final int dark = 2131361956;

        public static final int forever = 2131362007;

        public static final int icon = 2131362034;

        public static final int icon_group = 2131362035;

        public static final int icon_only = 2131362036;

        public static final int info = 2131362045;

        public static final int italic = 2131362053;

        public static final int light = 2131362063;

        public static final int line1 = 2131362065;

        public static final int line3 = 2131362067;

        public static final int none = 2131362126;

        public static final int normal = 2131362127;

        public static final int notification_background = 2131362131;

        public static final int notification_main_column = 2131362132;

        public static final int notification_main_column_container = 2131362133;

        public static final int right_icon = 2131362180;

        public static final int right_side = 2131362181;

        public static final int standard = 2131362256;

        public static final int tag_transition_group = 2131362269;

        public static final int text = 2131362273;

        public static final int text2 = 2131362274;

        public static final int time = 2131362284;

        public static final int title = 2131362285;

        public static final int wide = 2131362351;
    }


    public static final class integer {

        private integer() {}

        public static final int google_play_services_version = 2131427337;

        public static final int status_bar_notification_info_maxnum = 2131427344;
    }


    public static final class layout {

        private layout() {}

        public static final int notification_action = 2131558511;

        public static final int notification_action_tombstone = 2131558512;

        public static final int notification_template_custom_big = 2131558520;

        public static final int notification_template_icon_group = 2131558521;

        public static final int notification_template_part_chronometer = 2131558525;

        public static final int notification_template_part_time = 2131558526;
    }


    public static final class string {

        private string() {}

        public static final int common_google_play_services_enable_button = 2131886175;

        public static final int common_google_play_services_enable_text = 2131886176;

        public static final int common_google_play_services_enable_title = 2131886177;

        public static final int common_google_play_services_install_button = 2131886178;

        public static final int common_google_play_services_install_text = 2131886179;

        public static final int common_google_play_services_install_title = 2131886180;

        public static final int common_google_play_services_notification_ticker = 2131886182;

        public static final int common_google_play_services_unknown_issue = 2131886183;

        public static final int common_google_play_services_unsupported_text = 2131886184;

        public static final int common_google_play_services_update_button = 2131886185;

        public static final int common_google_play_services_update_text = 2131886186;

        public static final int common_google_play_services_update_title = 2131886187;

        public static final int common_google_play_services_updating_text = 2131886188;

        public static final int common_google_play_services_wear_update_text = 2131886189;

        public static final int common_open_on_phone = 2131886190;

        public static final int common_signin_button_text = 2131886191;

        public static final int common_signin_button_text_long = 2131886192;

        public static final int gcm_fallback_notification_channel_label = 2131886238;

        public static final int status_bar_notification_info_overflow = 2131886373;
    }


    public static final class style {

        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131951912;

        public static final int TextAppearance_Compat_Notification_Info = 2131951913;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131951915;

        public static final int TextAppearance_Compat_Notification_Time = 2131951918;

        public static final int TextAppearance_Compat_Notification_Title = 2131951920;

        public static final int Widget_Compat_NotificationActionContainer = 2131952095;

        public static final int Widget_Compat_NotificationActionText = 2131952096;
    }


    public static final class styleable {

        private styleable() {}

        public static final int[] FontFamily = { 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867 };

        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968860, 2130968868, 2130968869, 2130968870, 2130969249 };

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_android_ttcIndex = 3;

        public static final int FontFamilyFont_font = 5;

        public static final int FontFamilyFont_fontStyle = 6;

        public static final int FontFamilyFont_fontVariationSettings = 7;

        public static final int FontFamilyFont_fontWeight = 8;

        public static final int FontFamilyFont_ttcIndex = 9;

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] LoadingImageView = { 2130968723, 2130968905, 2130968906 };

        public static final int LoadingImageView_circleCrop = 0;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int[] PlatformView = { 2130968877, 2130969038, 2130969046 };

        public static final int PlatformView_gldebug = 0;

        public static final int PlatformView_movable = 1;

        public static final int PlatformView_noninteractive = 2;

        public static final int[] SignInButton = { 2130968678, 2130968751, 2130969097 };

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;
    }
}
