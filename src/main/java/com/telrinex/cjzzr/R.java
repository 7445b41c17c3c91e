package com.telrinex.cjzzr;

public final class R {

    private R() {
    }

    public static final class color
    {
        public static final int black = 0x7f010001;
        public static final int colorAccent = 0x7f010002;
        public static final int colorControlActivated = 0x7f010003;
        public static final int colorPrimaryDark = 0x7f010004;
        public static final int colorSplashBackground = 0x7f010005;
        public static final int colorToolbarText = 0x7f010006;
        public static final int colorTransparent = 0x7f010007;
        public static final int background_light_dark = 0x7f010000;
        public static final int defaultDivisionLine = 0x7f010008;
        public static final int defaultHintText = 0x7f010009;
        public static final int defaultLinkText = 0x7f01000a;
        public static final int defaultMainText = 0x7f01000b;
        public static final int switch_blue = 0x7f01000c;
        public static final int w1 = 0x7f01000d;
        public static final int w2 = 0x7f01000e;
        public static final int w3 = 0x7f01000f;
        public static final int w4 = 0x7f010010;
        public static final int w5 = 0x7f010011;
        public static final int white = 0x7f010012;

        private color() {
        }
    }


    public static final class dimen
    {
        public static final int mohist_utility_large_pad_min_height = 0x7f020000;
        public static final int mohist_utility_large_pad_min_width = 0x7f020001;

        private dimen() {
        }
    }


    public static final class drawable
    {
        public static final int ic_launcher = 0x7f030000;
        public static final int privacy_back = 0x7f030001;
        public static final int privacy_back_s = 0x7f030002;
        public static final int privacy_back_sel = 0x7f030003;
        public static final int privacy_bt_l = 0x7f030004;
        public static final int privacy_bt_shape = 0x7f030005;
        public static final int privacy_bt_shape_s = 0x7f030006;
        public static final int privacy_dailog_shape = 0x7f030007;
        public static final int privacy_web_title_bar = 0x7f030008;
        public static final int qk_game_load01 = 0x7f030009;
        public static final int qk_game_load02 = 0x7f03000a;
        public static final int qk_game_load03 = 0x7f03000b;
        public static final int qk_game_load04 = 0x7f03000c;
        public static final int qk_game_load05 = 0x7f03000d;
        public static final int qk_game_load06 = 0x7f03000e;
        public static final int qk_game_load07 = 0x7f03000f;
        public static final int qk_game_load08 = 0x7f030010;
        public static final int qk_game_loadbg = 0x7f030011;
        public static final int qk_game_loading = 0x7f030012;

        private drawable() {
        }
    }


    public static final class id
    {
        public static final int abc_agreement_and_title = 0x7f040000;
        public static final int abc_pay_web_bar = 0x7f040001;
        public static final int abc_privacy_des = 0x7f040002;
        public static final int abc_privacy_title = 0x7f040003;
        public static final int abc_reg_terms_layout = 0x7f040004;
        public static final int abc_title_bar = 0x7f040005;
        public static final int chkAndroid = 0x7f040006;
        public static final int conent_web = 0x7f040007;
        public static final int content_back = 0x7f040008;
        public static final int privacy_agree = 0x7f040009;
        public static final int privacy_title = 0x7f04000a;
        public static final int privacy_user = 0x7f04000b;
        public static final int privacy_ys = 0x7f04000c;
        public static final int qk_img_loading = 0x7f04000d;
        public static final int text_tip = 0x7f04000e;

        private id() {
        }
    }


    public static final class layout
    {
        public static final int activity_simulate = 0x7f050000;
        public static final int privacy_dialog = 0x7f050001;
        public static final int privacy_web = 0x7f050002;
        public static final int qk_game_view_loading = 0x7f050003;

        private layout() {
        }
    }


    public static final class string
    {
        public static final int app_name = 0x7f060000;
        public static final int game_view_content_description = 0x7f060001;
        public static final int hello = 0x7f060002;
        public static final int hours_ago = 0x7f060003;
        public static final int just_now = 0x7f060004;
        public static final int minutes_ago = 0x7f060005;

        private string() {
        }
    }


    public static final class style
    {
        public static final int BaseUnityTheme = 0x7f070000;
        public static final int UnityThemeSelector = 0x7f070001;
        public static final int UnityThemeSelector_Translucent = 0x7f070002;
        public static final int qk_game_style_loading = 0x7f070003;

        private style() {
        }
    }

}
