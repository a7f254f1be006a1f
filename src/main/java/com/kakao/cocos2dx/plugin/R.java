package com.kakao.cocos2dx.plugin;

public final class R {
    public static final class color {
        public static final int black = 0x7f080010;
        public static final int transparent = 0x7f080003;
        public static final int white = 0x7f080002;
    }
    public static final class drawable {
        public static final int background = 0x7f020000;
        public static final int game_alert = 0x7f02001b;
        public static final int game_bg = 0x7f02001c;
        public static final int game_button = 0x7f02001d;
        public static final int game_input = 0x7f02001e;
        public static final int game_input_bg = 0x7f02001f;
        public static final int game_input_temp = 0x7f020020;
        public static final int game_lock2_all = 0x7f020021;
        public static final int game_lock2_friends = 0x7f020022;
        public static final int game_lock_all = 0x7f020023;
        public static final int game_lock_friends = 0x7f020024;
        public static final int game_photo = 0x7f020025;
        public static final int game_top_bar_land = 0x7f020026;
        public static final int game_top_bar_port = 0x7f020027;
        public static final int game_top_button = 0x7f020028;
        public static final int ic_launcher = 0x7f020029;
        public static final int menu_balloon_none = 0x7f020030;
        public static final int selector_permission = 0x7f020033;
    }
    public static final class id {
        public static final int base_post_story_activity_btn_post = 0x7f0c0018;
        public static final int base_post_story_activity_iv_thumbnail = 0x7f0c0019;
        public static final int base_post_story_activity_tv_title = 0x7f0c0017;
        public static final int ID_TV_TITLE = 0x7f0c001b;
        public static final int ID_BT_NEXT_ACTION = 0x7f0c001a;
        public static final int LAYOUT_THUMBNAIL_DETAIL_DIALOG = 0x7f0c001c;
        public static final int ID_IV_THUMBNAIL = 0x7f0c001d;
        public static final int ID_RL_WRITEARTICLE = 0x7f0c001e;
        public static final int ID_RL_TITLE = 0x7f0c001f;
        public static final int ID_SV_SCROLLVIEW = 0x7f0c0020;
        public static final int ID_RL_CONTENT = 0x7f0c0021;
        public static final int ID_ET_CONTENT = 0x7f0c0022;
        public static final int ID_IV_THUMB_MASK = 0x7f0c0023;
        public static final int ID_CB_PERMISSION = 0x7f0c0024;
        public static final int ID_VIEW_CUSTOM_TOAST = 0x7f0c0025;
        public static final int ID_IV_ICON = 0x7f0c0026;
        public static final int ID_TV_NOTI = 0x7f0c0027;
    }
    public static final class layout {
        public static final int base_post_story_activity = 0x7f030000;
        public static final int layout_header_subpage_with_button = 0x7f030001;
        public static final int layout_thumbnail_detail = 0x7f030002;
        public static final int layout_write_article = 0x7f030003;
        public static final int view_custom_toast = 0x7f030004;
    }
    public static final class string {
        public static final int story_title = 0x7f0a0000;
        public static final int story_upload = 0x7f0a0001;
        public static final int story_uploading = 0x7f0a0002;
        public static final int story_failed_to_upload = 0x7f0a0003;
        public static final int story_tap_to_write_a_post = 0x7f0a0004;
        public static final int story_permission_public = 0x7f0a0005;
        public static final int story_permission_friends = 0x7f0a0006;
        public static final int story_dont_have_permission = 0x7f0a0007;
        public static final int story_thumbnail = 0x7f0a0008;
    }
    public static final class style {
        public static final int story_title = 0x7f090003;
        public static final int edit_content = 0x7f090004;
        public static final int story_dialog = 0x7f090005;
    }
}
