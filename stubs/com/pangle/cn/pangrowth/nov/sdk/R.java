// Stand-in for com.pangle.cn.pangrowth.nov.sdk.R, the resource class of the Pangle novel SDK (not served by
// any registry). Its resources are in src/main/res-pangle, whose values/public.xml pins these ids.
package com.pangle.cn.pangrowth.nov.sdk;

public final class R {
    public static final class drawable {
        public static final int nov_img_default_bg = 0x7f070f00;
        public static final int nov_shape_item_rec_rank_bg0 = 0x7f070f01;
        public static final int nov_shape_item_rec_rank_bg1 = 0x7f070f02;
        public static final int nov_shape_item_rec_rank_bg2 = 0x7f070f03;
        public static final int nov_shape_item_rec_rank_bg3 = 0x7f070f04;
        public static final int nov_ic_rec_rank_0 = 0x7f070f05;
        public static final int nov_ic_rec_rank_1 = 0x7f070f06;
        public static final int nov_ic_rec_rank_2 = 0x7f070f07;
        public static final int nov_ic_rec_rank_3 = 0x7f070f08;
        public static final int icon_battery_empty_white = 0x7f070f09;
        public static final int icon_battery_empty_yellow = 0x7f070f0a;
        public static final int icon_battery_empty_green = 0x7f070f0b;
        public static final int icon_battery_empty_blue = 0x7f070f0c;
        public static final int icon_battery_empty_black = 0x7f070f0d;
    }

    public static final class id {
        public static final int nov_item_home_rec_title = 0x7f080f00;
        public static final int nov_item_home_rec_category = 0x7f080f01;
        public static final int nov_item_home_rec_status = 0x7f080f02;
        public static final int nov_item_home_rec_rank = 0x7f080f03;
        public static final int nov_item_home_rec_cover = 0x7f080f04;
        public static final int nov_item_home_rec_noimg_title = 0x7f080f05;
        public static final int nov_item_home_rec_noimg_category = 0x7f080f06;
        public static final int nov_item_home_rec_noimg_content = 0x7f080f07;
        public static final int nov_item_home_rec_noimg_rank = 0x7f080f08;
    }

    public static final class layout {
        public static final int nov_home_item_recommend = 0x7f0b0f00;
        public static final int nov_home_item_recommend_no_img = 0x7f0b0f01;
    }
}
