package com.wt.calendar_card;

public final class R {
    public static final class anim {
        public static int slide_in_from_bottom=0x7f04001d;
        public static int slide_in_from_top=0x7f04001e;
        public static int slide_out_to_bottom=0x7f04001f;
        public static int slide_out_to_top=0x7f040020;
    }
    public static final class attr {
        public static int ptrAdapterViewBackground=0x7f010010;
        public static int ptrAnimationStyle=0x7f01000c;
        public static int ptrDrawable=0x7f010006;
        public static int ptrDrawableBottom=0x7f010012;
        public static int ptrDrawableEnd=0x7f010008;
        public static int ptrDrawableStart=0x7f010007;
        public static int ptrDrawableTop=0x7f010011;
        public static int ptrHeaderBackground=0x7f010001;
        public static int ptrHeaderSubTextColor=0x7f010003;
        public static int ptrHeaderTextAppearance=0x7f01000a;
        public static int ptrHeaderTextColor=0x7f010002;
        public static int ptrListViewExtrasEnabled=0x7f01000e;
        public static int ptrMode=0x7f010004;
        public static int ptrOverScroll=0x7f010009;
        public static int ptrRefreshableViewBackground=0x7f010000;
        public static int ptrRotateDrawableWhilePulling=0x7f01000f;
        public static int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
        public static int ptrShowIndicator=0x7f010005;
        public static int ptrSubHeaderTextAppearance=0x7f01000b;
    }
    public static final class color {
        public static int cjsxy_blue=0x7f090002;
        public static int cjsxy_dk_blue=0x7f090003;
        public static int cjsxy_dk_gary=0x7f090005;
        public static int cjsxy_gary=0x7f090004;
        public static int grid_bg=0x7f090000;
        public static int grid_border=0x7f090001;
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f060005;
        public static int activity_vertical_margin=0x7f060006;
        public static int header_footer_left_right_padding=0x7f060003;
        public static int header_footer_top_bottom_padding=0x7f060004;
        public static int indicator_corner_radius=0x7f060001;
        public static int indicator_internal_padding=0x7f060002;
        public static int indicator_right_padding=0x7f060000;
    }
    public static final class drawable {
        public static int card_grid_bg=0x7f02007f;
        public static int card_item_bg=0x7f020080;
        public static int default_ptr_flip=0x7f0200f2;
        public static int default_ptr_rotate=0x7f0200f3;
        public static int ic_launcher=0x7f02012a;
        public static int indicator_arrow=0x7f0201c0;
        public static int indicator_bg_bottom=0x7f0201c1;
        public static int indicator_bg_top=0x7f0201c2;
    }
    public static final class id {
        public static int both=0x7f070019;
        public static int calendar_lv=0x7f0701ff;
        public static int cardDay1=0x7f0701f6;
        public static int cardDay2=0x7f0701f7;
        public static int cardDay3=0x7f0701f8;
        public static int cardDay4=0x7f0701f9;
        public static int cardDay5=0x7f0701fa;
        public static int cardDay6=0x7f0701fb;
        public static int cardDay7=0x7f0701fc;
        public static int cardDays=0x7f0701f5;
        public static int cardGrid=0x7f0701fd;
        public static int cardTitle=0x7f0701f4;
        public static int disabled=0x7f07001a;
        public static int divicer=0x7f0701fe;
        public static int fl_inner=0x7f070266;
        public static int flip=0x7f070020;
        public static int gridview=0x7f070000;
        public static int manualOnly=0x7f07001b;
        public static int pullDownFromTop=0x7f07001c;
        public static int pullFromEnd=0x7f07001d;
        public static int pullFromStart=0x7f07001e;
        public static int pullUpFromBottom=0x7f07001f;
        public static int pull_to_refresh_image=0x7f070267;
        public static int pull_to_refresh_progress=0x7f070268;
        public static int pull_to_refresh_sub_text=0x7f07026a;
        public static int pull_to_refresh_text=0x7f070269;
        public static int rotate=0x7f070021;
        public static int scrollview=0x7f070002;
        public static int select=0x7f0701f1;
        public static int sign=0x7f0701f2;
        public static int value=0x7f0701f3;
        public static int webview=0x7f070001;
    }
    public static final class layout {
        public static int card_cell=0x7f03005f;
        public static int card_item_simple=0x7f030060;
        public static int card_row=0x7f030061;
        public static int card_view=0x7f030062;
        public static int pull_to_refresh_header_horizontal=0x7f03009a;
        public static int pull_to_refresh_header_vertical=0x7f03009b;
    }
    public static final class string {
        public static int app_name=0x7f080006;
        public static int day_format=0x7f080007;
        public static int pull_to_refresh_from_bottom_pull_label=0x7f080003;
        public static int pull_to_refresh_from_bottom_refreshing_label=0x7f080005;
        public static int pull_to_refresh_from_bottom_release_label=0x7f080004;
        public static int pull_to_refresh_pull_label=0x7f080000;
        public static int pull_to_refresh_refreshing_label=0x7f080002;
        public static int pull_to_refresh_release_label=0x7f080001;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f0a0000;
        public static int AppTheme=0x7f0a0001;
        public static int CalendarCard=0x7f0a0002;
        public static int CalendarCard_Cell=0x7f0a0007;
        public static int CalendarCard_Day=0x7f0a0004;
        public static int CalendarCard_Days=0x7f0a0005;
        public static int CalendarCard_Grid=0x7f0a0008;
        public static int CalendarCard_Root=0x7f0a0003;
        public static int CalendarCard_Title=0x7f0a0006;
    }
    public static final class styleable {
        public static final int[] PullToRefresh = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012
        };
        public static int PullToRefresh_ptrAdapterViewBackground = 16;
        public static int PullToRefresh_ptrAnimationStyle = 12;
        public static int PullToRefresh_ptrDrawable = 6;
        public static int PullToRefresh_ptrDrawableBottom = 18;
        public static int PullToRefresh_ptrDrawableEnd = 8;
        public static int PullToRefresh_ptrDrawableStart = 7;
        public static int PullToRefresh_ptrDrawableTop = 17;
        public static int PullToRefresh_ptrHeaderBackground = 1;
        public static int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static int PullToRefresh_ptrHeaderTextColor = 2;
        public static int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static int PullToRefresh_ptrMode = 4;
        public static int PullToRefresh_ptrOverScroll = 9;
        public static int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static int PullToRefresh_ptrShowIndicator = 5;
        public static int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    }
}
