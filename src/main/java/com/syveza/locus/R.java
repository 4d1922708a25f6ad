package com.syveza.locus;

public final class R {
    public static final class drawable {
        public static int border=0x7f020071;
        public static int icon=0x7f0201bb;
        public static int locus_arrow=0x7f0201da;
        public static int locus_button=0x7f0201db;
        public static int locus_button_bg=0x7f0201dc;
        public static int locus_button_left_bg=0x7f0201dd;
        public static int locus_button_normal=0x7f0201de;
        public static int locus_button_right_bg=0x7f0201df;
        public static int locus_button_selected=0x7f0201e0;
        public static int locus_line=0x7f0201e1;
        public static int locus_line_error=0x7f0201e2;
        public static int locus_line_semicircle=0x7f0201e3;
        public static int locus_line_semicircle_error=0x7f0201e4;
        public static int locus_round_click=0x7f0201e5;
        public static int locus_round_click_error=0x7f0201e6;
        public static int locus_round_original=0x7f0201e7;
    }
    public static final class id {
        public static int LinearLayout1=0x7f070247;
        public static int mLocusPassWordView=0x7f070246;
        public static int textView1=0x7f070249;
        public static int tvNoSetPassword=0x7f070248;
        public static int tvReset=0x7f07024a;
        public static int tvSave=0x7f070272;
    }
    public static final class layout {
        public static int login_activity=0x7f030088;
        public static int main_activity=0x7f030089;
        public static int setpassword_activity=0x7f0300a4;
    }
    public static final class string {
        public static int app_name=0x7f080006;
        public static int hello=0x7f080008;
    }
}
