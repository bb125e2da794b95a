package com.android.pay.library;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int coordinatorLayoutStyle = 2130837507;
        public static final int keylines = 2130837511;
        public static final int layout_anchor = 2130837512;
        public static final int layout_anchorGravity = 2130837513;
        public static final int layout_behavior = 2130837514;
        public static final int layout_dodgeInsetEdges = 2130837515;
        public static final int layout_insetEdge = 2130837516;
        public static final int layout_keyline = 2130837517;
        public static final int statusBarBackground = 2130837518;
    }

    public static final class color {
        private color() {}

        public static final int code_button_text_color = 2130903057;
        public static final int lib_alipay = 2130903058;
        public static final int lib_colorPrimary = 2130903059;
        public static final int lib_colorPrimary_grey = 2130903060;
        public static final int lib_cut_line = 2130903061;
        public static final int lib_text = 2130903062;
        public static final int lib_text_black = 2130903063;
        public static final int lib_text_hit = 2130903064;
        public static final int lib_weixin = 2130903065;
        public static final int lib_white = 2130903066;
        public static final int radio_button_text_color = 2130903067;
    }

    public static final class dimen {
        private dimen() {}

        public static final int item_height = 2130968578;
        public static final int text_size = 2130968579;
        public static final int text_size_large = 2130968580;
    }

    public static final class drawable {
        private drawable() {}

        public static final int bg_alipay = 2131034119;
        public static final int bg_button = 2131034120;
        public static final int bg_dialog = 2131034121;
        public static final int bg_head_dialog = 2131034122;
        public static final int bg_weixin = 2131034123;
        public static final int bt_checkbox = 2131034124;
        public static final int page_indicator_f = 2131034125;
        public static final int page_indicator_n = 2131034126;
    }

    public static final class id {
        private id() {}

        public static final int bottom = 2131099660;
        public static final int button = 2131099666;
        public static final int checkBox = 2131099670;
        public static final int cut_code = 2131099673;
        public static final int cut_pwd = 2131099674;
        public static final int cut_pwd1 = 2131099675;
        public static final int end = 2131099676;
        public static final int et_amount = 2131099677;
        public static final int et_app = 2131099678;
        public static final int et_append = 2131099679;
        public static final int et_code = 2131099680;
        public static final int et_goods = 2131099681;
        public static final int et_phone = 2131099682;
        public static final int et_pwd = 2131099683;
        public static final int et_pwd1 = 2131099684;
        public static final int et_sign = 2131099685;
        public static final int et_usr = 2131099686;
        public static final int iv_close = 2131099690;
        public static final int left = 2131099691;
        public static final int ll_alipay = 2131099692;
        public static final int ll_code = 2131099693;
        public static final int ll_main = 2131099694;
        public static final int ll_protocol = 2131099695;
        public static final int ll_weixin = 2131099696;
        public static final int none = 2131099697;
        public static final int radioGroup = 2131099698;
        public static final int rb_login = 2131099699;
        public static final int rb_register = 2131099700;
        public static final int right = 2131099701;
        public static final int start = 2131099702;
        public static final int top = 2131099705;
        public static final int tv_amount = 2131099854;
        public static final int tv_code = 2131099855;
        public static final int tv_forget = 2131099856;
        public static final int tv_get_pwd = 2131099857;
        public static final int tv_name = 2131099858;
        public static final int tv_protocol = 2131099859;
        public static final int webView = 2131099861;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_info = 2131230720;
        public static final int activity_pay_way = 2131230721;
        public static final int activity_web = 2131230722;
        public static final int layout_dialog_login_register_forget = 2131230726;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int alipay = 2131296256;
        public static final int bg_alipay = 2131296259;
        public static final int bg_main = 2131296260;
        public static final int bg_weixin = 2131296261;
        public static final int check_off = 2131296262;
        public static final int check_on = 2131296263;
        public static final int close = 2131296264;
        public static final int weixin = 2131296265;
    }

    public static final class string {
        private string() {}

        public static final int account_login = 2131361792;
        public static final int agree = 2131361793;
        public static final int alipay = 2131361794;
        public static final int amount_text = 2131361795;
        public static final int forget_pwd = 2131361839;
        public static final int get_code = 2131361842;
        public static final int get_pwd = 2131361843;
        public static final int input_code = 2131361848;
        public static final int input_phone = 2131361849;
        public static final int input_pwd = 2131361850;
        public static final int login = 2131361851;
        public static final int login_first = 2131361852;
        public static final int modify_pwd = 2131361853;
        public static final int name_goods = 2131361854;
        public static final int net_error = 2131361855;
        public static final int pay_failed = 2131361856;
        public static final int pay_success = 2131361857;
        public static final int protocol = 2131361859;
        public static final int protocol_input = 2131361860;
        public static final int register_account = 2131361861;
        public static final int weixin = 2131361907;
        public static final int yuan = 2131361908;
    }

    public static final class style {
        private style() {}

        public static final int MyDialogStyleBottom = 2131427330;
        public static final int Widget_Support_CoordinatorLayout = 2131427337;
        public static final int edit_text_style = 2131427342;
        public static final int text_style = 2131427343;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] CoordinatorLayout = { R.attr.keylines, R.attr.statusBarBackground };

        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;

        public static final int[] CoordinatorLayout_Layout = { android.R.attr.layout_gravity, R.attr.layout_anchor,
                R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges,
                R.attr.layout_insetEdge, R.attr.layout_keyline};

        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
    }
}
