package com.valdaria.weme.wmcgpromotion;

public final class R {

    public static final class xml{
        public static final int opencgp_sdk_version=0x7f050000;
        public static final int wm_cgp_server_list=0x7f050001;
    }

    public static final class style {
        public static final int AppTheme = 0x7f090000;
        public static final int weme_cgpromotion_ui_text_shadowwhite = 0x7f090002;
        public static final int weme_station_promotion_window_animations = 0x7f090001;
    }

    public static final class layout {
        public static final int weme_cgpromotion_ui_banner_land = 0x7f030005;
        public static final int weme_cgpromotion_ui_banner_port = 0x7f030006;
        public static final int weme_cgpromotion_ui_ending_popup_land = 0x7f030007;
        public static final int weme_cgpromotion_ui_ending_popup_port = 0x7f030008;
        public static final int weme_cgpromotion_ui_popup_land = 0x7f030009;
        public static final int weme_cgpromotion_ui_popup_port = 0x7f03000a;
        public static final int weme_cgpromotion_ui_station_header = 0x7f03000b;
        public static final int weme_cgpromotion_ui_station_item = 0x7f03000c;
        public static final int weme_cgpromotion_ui_station_list_dialog = 0x7f03000d;
        public static final int weme_platform_view_dialog = 0x7f03000e;
    }

    public static final class id {
        public static final int image_container = 0x7f0c0028;
        public static final int weme_cgpromotion_ui_ending_popup_banner_imageview = 0x7f0c002b;
        public static final int weme_cgpromotion_ui_ending_popup_close_button = 0x7f0c002e;
        public static final int weme_cgpromotion_ui_ending_popup_container = 0x7f0c0029;
        public static final int weme_cgpromotion_ui_ending_popup_exit_button = 0x7f0c002d;
        public static final int weme_cgpromotion_ui_ending_popup_frame = 0x7f0c002a;
        public static final int weme_cgpromotion_ui_ending_popup_othergames_button = 0x7f0c002c;
        public static final int weme_cgpromotion_ui_popup_bottom = 0x7f0c0031;
        public static final int weme_cgpromotion_ui_popup_close_button = 0x7f0c003a;
        public static final int weme_cgpromotion_ui_popup_container = 0x7f0c002f;
        public static final int weme_cgpromotion_ui_popup_current_page_textview = 0x7f0c0036;
        public static final int weme_cgpromotion_ui_popup_image_viewflipper = 0x7f0c0030;
        public static final int weme_cgpromotion_ui_popup_left_button = 0x7f0c0038;
        public static final int weme_cgpromotion_ui_popup_more_button = 0x7f0c0034;
        public static final int weme_cgpromotion_ui_popup_page_container = 0x7f0c0035;
        public static final int weme_cgpromotion_ui_popup_right_button = 0x7f0c0039;
        public static final int weme_cgpromotion_ui_popup_today_checkbox = 0x7f0c0032;
        public static final int weme_cgpromotion_ui_popup_today_textview = 0x7f0c0033;
        public static final int weme_cgpromotion_ui_popup_total_page_textview = 0x7f0c0037;
        public static final int weme_cgpromotion_ui_station_bi_brand = 0x7f0c003b;
        public static final int weme_cgpromotion_ui_station_close = 0x7f0c003d;
        public static final int weme_cgpromotion_ui_station_expose_message = 0x7f0c0041;
        public static final int weme_cgpromotion_ui_station_game_name = 0x7f0c003f;
        public static final int weme_cgpromotion_ui_station_gift_button = 0x7f0c0040;
        public static final int weme_cgpromotion_ui_station_icon = 0x7f0c003e;
        public static final int weme_cgpromotion_ui_station_reward_description = 0x7f0c0043;
        public static final int weme_cgpromotion_ui_station_reward_message = 0x7f0c0042;
        public static final int weme_cgpromotion_ui_station_title = 0x7f0c003c;

    }

    public static final class drawable {

        public static final int weme_cgpromotion_ui_banner_close = 0x7f020036;
        public static final int weme_cgpromotion_ui_banner_close_bg = 0x7f020037;
        public static final int weme_cgpromotion_ui_check = 0x7f020038;
        public static final int weme_cgpromotion_ui_check_false = 0x7f020039;
        public static final int weme_cgpromotion_ui_check_true = 0x7f02003a;
        public static final int weme_cgpromotion_ui_ending_popup_bg = 0x7f02003b;
        public static final int weme_cgpromotion_ui_ending_popup_button_bg = 0x7f02003c;
        public static final int weme_cgpromotion_ui_ending_popup_close_bg = 0x7f02003d;
        public static final int weme_cgpromotion_ui_ending_popup_default_land = 0x7f02003e;
        public static final int weme_cgpromotion_ui_ending_popup_default_port = 0x7f02003f;
        public static final int weme_cgpromotion_ui_popup_bg = 0x7f020040;
        public static final int weme_cgpromotion_ui_popup_bottom_bg = 0x7f020041;
        public static final int weme_cgpromotion_ui_popup_close = 0x7f020042;
        public static final int weme_cgpromotion_ui_popup_close_bg = 0x7f020043;
        public static final int weme_cgpromotion_ui_popup_left_button = 0x7f020044;
        public static final int weme_cgpromotion_ui_popup_more_bg = 0x7f020045;
        public static final int weme_cgpromotion_ui_popup_num_off = 0x7f020046;
        public static final int weme_cgpromotion_ui_popup_num_on = 0x7f020047;
        public static final int weme_cgpromotion_ui_popup_page_bg = 0x7f020048;
        public static final int weme_cgpromotion_ui_popup_right_button = 0x7f020049;
        public static final int weme_cgpromotion_ui_popup_today_checkbox = 0x7f02004a;
        public static final int weme_cgpromotion_ui_popup_today_checkbox_bg = 0x7f02004b;
        public static final int weme_cgpromotion_ui_popup_today_checkbox_true = 0x7f02004c;
        public static final int weme_cgpromotion_ui_station_empty_bg = 0x7f02004d;
        public static final int weme_cgpromotion_ui_station_gift_button_bg = 0x7f02004e;
        public static final int weme_cgpromotion_ui_station_header_bg = 0x7f02004f;
        public static final int weme_cgpromotion_ui_station_header_bi_brand = 0x7f020050;
        public static final int weme_cgpromotion_ui_station_header_close_button = 0x7f020051;
        public static final int weme_platform_view_dialog_topbar_bg = 0x7f020052;
        public static final int weme_platform_view_dialog_topbar_close_button = 0x7f020053;
    }

    public static final class dimen {
        public static final int com_valdaria_weme_cgpromotion_ui_popup_close_textsize_jp = 0x7f070005;
        public static final int com_valdaria_weme_cgpromotion_ui_popup_close_textsize_kr = 0x7f070001;
        public static final int com_valdaria_weme_cgpromotion_ui_popup_close_textsize_us = 0x7f070003;
        public static final int com_valdaria_weme_cgpromotion_ui_popup_today_text_textsize_jp = 0x7f070004;
        public static final int com_valdaria_weme_cgpromotion_ui_popup_today_text_textsize_kr = 0x7f070000;
        public static final int com_valdaria_weme_cgpromotion_ui_popup_today_text_textsize_us = 0x7f070002;
    }

    public static final class color
    {
        public static final int line = 0x7f080001;
        public static final int purple = 0x7f080000;
        public static final int transparent = 0x7f080003;
        public static final int weme_cgpromotion_ui_banner_line = 0x7f080004;
        public static final int weme_cgpromotion_ui_ending_popup_bg = 0x7f08000e;
        public static final int weme_cgpromotion_ui_ending_popup_frame = 0x7f08000f;
        public static final int weme_cgpromotion_ui_popup_bg = 0x7f080005;
        public static final int weme_cgpromotion_ui_popup_frame = 0x7f080006;
        public static final int weme_cgpromotion_ui_station_empty_text_color = 0x7f08000d;
        public static final int weme_cgpromotion_ui_station_expose_meesage_text_color = 0x7f080009;
        public static final int weme_cgpromotion_ui_station_game_name_text_color = 0x7f080007;
        public static final int weme_cgpromotion_ui_station_gift_button_text_color = 0x7f08000c;
        public static final int weme_cgpromotion_ui_station_reward_description_text_color = 0x7f08000b;
        public static final int weme_cgpromotion_ui_station_reward_message_text_color = 0x7f08000a;
        public static final int weme_cgpromotion_ui_station_title_text_color = 0x7f080008;
        public static final int white = 0x7f080002;
    }

    public static final class anim
    {
        public static final int weme_cgpromotion_ui_slide_left_in = 0x7f040000;
        public static final int weme_cgpromotion_ui_slide_left_out = 0x7f040001;
        public static final int weme_cgpromotion_ui_slide_right_in = 0x7f040002;
        public static final int weme_cgpromotion_ui_slide_right_out = 0x7f040003;
    }
}
