package com.priratra.xiniubox;

public final class R {

    public static final class color {
        public static int black = 0x7f05003a;
        public static int purple_200 = 0x7f0503b9;
        public static int purple_500 = 0x7f0503ba;
        public static int purple_700 = 0x7f0503bb;
        public static int sdm_confirm_dialog_0244e5 = 0x7f0503dc;
        public static int teal_200 = 0x7f0503ee;
        public static int teal_700 = 0x7f0503ef;
        public static int white = 0x7f050485;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 0x7f060140;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ad_container_background = 0x7f07007b;
        public static int ad_tag_background = 0x7f070081;
        public static int ads_bg6 = 0x7f070082;
        public static int ads_bg_gradient = 0x7f070083;
        public static int banner_boy_bg = 0x7f0700ab;
        public static int banner_featured_bg = 0x7f0700ac;
        public static int banner_girl_bg = 0x7f0700ad;
        public static int bg_book_card_shape = 0x7f07010e;
        public static int bg_book_cover = 0x7f07010f;
        public static int bg_circle_black = 0x7f070110;
        public static int bg_font_control = 0x7f070111;
        public static int bg_font_control_selected = 0x7f070112;
        public static int bg_gold_gradient_button = 0x7f070113;
        public static int bg_gold_gradient_card = 0x7f070114;
        public static int bg_gradient_button = 0x7f070115;
        public static int bg_history_date = 0x7f070116;
        public static int bg_listen_fab = 0x7f070118;
        public static int bg_listen_play = 0x7f070119;
        public static int bg_listen_progress = 0x7f07011a;
        public static int bg_progress_container = 0x7f070120;
        public static int bg_rank_tag_normal = 0x7f070121;
        public static int bg_rank_tag_selected = 0x7f070122;
        public static int bg_rounded_text = 0x7f070123;
        public static int bg_search_bar = 0x7f070124;
        public static int bg_unlock_close_circle = 0x7f07012d;
        public static int bg_unlock_dialog_pink = 0x7f07012e;
        public static int bg_unlock_tag = 0x7f07012f;
        public static int bottom_gradient_line = 0x7f070131;
        public static int btn_import_bg = 0x7f070136;
        public static int btn_read_now = 0x7f07013b;
        public static int btn_view_all_bg = 0x7f07013c;
        public static int btn_view_all_shape = 0x7f07013d;
        public static int built_in_ad_bg = 0x7f07013e;
        public static int built_in_ad_btn_bg = 0x7f07013f;
        public static int built_in_ad_icon = 0x7f070140;
        public static int built_in_ad_progress_background = 0x7f070141;
        public static int built_in_ad_progress_drawable = 0x7f070142;
        public static int built_in_ad_success = 0x7f070143;
        public static int circle_decorative = 0x7f070144;
        public static int gold_circle_background = 0x7f0701e1;
        public static int ic_ads_ad = 0x7f0701e4;
        public static int ic_arrow_right = 0x7f0701e6;
        public static int ic_back_arrow = 0x7f0701e7;
        public static int ic_check_circle = 0x7f0701ee;
        public static int ic_check_selected = 0x7f0701ef;
        public static int ic_check_unselected = 0x7f0701f0;
        public static int ic_close = 0x7f0701f3;
        public static int ic_delete = 0x7f0701f4;
        public static int ic_play_circle = 0x7f0701fe;
        public static int ic_search = 0x7f0701ff;
        public static int ic_sun = 0x7f070203;
        public static int ic_welfare = 0x7f070204;
        public static int img_banner_book = 0x7f070230;
        public static int img_book_cover = 0x7f070231;
        public static int ksad_main_color_card_bg = 0x7f070296;
        public static int local_bg = 0x7f070338;
        public static int out_icon = 0x7f070390;
        public static int progress_bar_background = 0x7f070391;
        public static int progress_bar_gradient = 0x7f070392;
        public static int progress_beautiful_drawable = 0x7f070393;
        public static int progress_dot_active = 0x7f070394;
        public static int progress_dot_inactive = 0x7f070395;
        public static int progress_gold_drawable = 0x7f070396;
        public static int progress_horizontal = 0x7f070397;
        public static int progress_title_background = 0x7f070398;
        public static int radius_10_grey_bg = 0x7f070399;
        public static int radius_12_gradient_bg = 0x7f07039a;
        public static int radius_12_primary_button = 0x7f07039b;
        public static int radius_12_secondary_button = 0x7f07039c;
        public static int radius_15_white_bg = 0x7f07039d;
        public static int radius_20_white_bg = 0x7f07039e;
        public static int radius_8_gold_bg = 0x7f07039f;
        public static int radius_8_gold_gradient = 0x7f0703a0;
        public static int radius_8_outline_button = 0x7f0703a1;
        public static int reader_color_circle = 0x7f0703a4;
        public static int reader_color_circle_selected = 0x7f0703a5;
        public static int shape_cover_inner_border = 0x7f07044a;
        public static int tab_drama_normal = 0x7f07044c;
        public static int tab_drama_selected = 0x7f07044d;
        public static int tab_link_normal = 0x7f07044e;
        public static int tab_link_selected = 0x7f07044f;
        public static int tab_settings_normal = 0x7f070450;
        public static int tab_settings_selected = 0x7f070451;
        public static int tab_shelf_normal = 0x7f070452;
        public static int tab_shelf_selected = 0x7f070453;
        public static int tab_store_normal = 0x7f070454;
        public static int tab_store_selected = 0x7f070455;
        public static int tab_video_normal = 0x7f070456;
        public static int tab_video_selected = 0x7f070457;
        public static int tab_welfare_normal = 0x7f070458;
        public static int tab_welfare_selected = 0x7f070459;
        public static int watch_voice = 0x7f0705d6;
        public static int welfare_bg = 0x7f0705d7;

        private drawable() {
        }
    }

    public static final class id {
        public static int FirstFragment = 0x7f080007;
        public static int SecondFragment = 0x7f080012;
        public static int action_FirstFragment_to_SecondFragment = 0x7f08003b;
        public static int action_SecondFragment_to_FirstFragment = 0x7f08003c;
        public static int action_settings = 0x7f08004d;
        public static int ad_container = 0x7f080051;
        public static int app_logo = 0x7f0800c3;
        public static int background_image = 0x7f0800d1;
        public static int bannerAdContainer = 0x7f0800d2;
        public static int banner_ad_container = 0x7f0800d3;
        public static int barrier_header = 0x7f0800d6;
        public static int bottomMenu = 0x7f0800e0;
        public static int bottom_container = 0x7f0800e1;
        public static int btnAddToBookshelf = 0x7f0800e7;
        public static int btnBack = 0x7f0800e8;
        public static int btnCatalogTop = 0x7f0800e9;
        public static int btnFloatingClose = 0x7f0800ea;
        public static int btnFloatingListenClose = 0x7f0800eb;
        public static int btnFontBig = 0x7f0800ec;
        public static int btnFontSmall = 0x7f0800ed;
        public static int btnLineSpacingLabel = 0x7f0800ee;
        public static int btnLineSpacingMinus = 0x7f0800ef;
        public static int btnLineSpacingPlus = 0x7f0800f0;
        public static int btnListen = 0x7f0800f1;
        public static int btn_add_bookshelf = 0x7f0800f3;
        public static int btn_back = 0x7f0800f4;
        public static int btn_banner_action_bg = 0x7f0800f5;
        public static int btn_close = 0x7f0800f6;
        public static int btn_close_history = 0x7f0800f7;
        public static int btn_confirm_delete = 0x7f0800f8;
        public static int btn_confirm_delete_container = 0x7f0800f9;
        public static int btn_do_search = 0x7f0800fa;
        public static int btn_done = 0x7f0800fb;
        public static int btn_edit_mode = 0x7f0800fc;
        public static int btn_import_book = 0x7f0800fd;
        public static int btn_next = 0x7f0800ff;
        public static int btn_play = 0x7f080100;
        public static int btn_playlist = 0x7f080101;
        public static int btn_prev = 0x7f080102;
        public static int btn_read_original = 0x7f080103;
        public static int btn_search_shelf = 0x7f080105;
        public static int btn_select_all = 0x7f080106;
        public static int btn_speed = 0x7f080107;
        public static int btn_timer = 0x7f080108;
        public static int btn_view_all = 0x7f080109;
        public static int btn_voice_settings = 0x7f08010a;
        public static int btn_watch_video = 0x7f08010b;
        public static int btn_welfare_item_action = 0x7f08010c;
        public static int button = 0x7f08010d;
        public static int button_first = 0x7f080111;
        public static int button_second = 0x7f080112;
        public static int button_text = 0x7f080113;
        public static int cancel = 0x7f080116;
        public static int card_cover = 0x7f08011a;
        public static int cl_playback = 0x7f08012b;
        public static int close_button_container = 0x7f080130;
        public static int colorContainer = 0x7f080134;
        public static int content = 0x7f08013d;
        public static int cvFloatingFull = 0x7f08014c;
        public static int cvFloatingListen = 0x7f08014d;
        public static int cvFloatingMini = 0x7f08014e;
        public static int drawerLayout = 0x7f08025a;
        public static int effectContainer = 0x7f080266;
        public static int et_search = 0x7f080270;
        public static int flFloatingRoot = 0x7f080280;
        public static int fragment_container = 0x7f080286;
        public static int header = 0x7f080298;
        public static int headerContainer = 0x7f080299;
        public static int item_about_us = 0x7f0802b6;
        public static int item_privacy_policy = 0x7f0802b7;
        public static int item_user_agreement = 0x7f0802ba;
        public static int item_version = 0x7f0802bb;
        public static int ivFloatingListenIcon = 0x7f0802bc;
        public static int ivFullIcon = 0x7f0802bd;
        public static int ivMiniIcon = 0x7f0802be;
        public static int iv_banner_book_cover = 0x7f0802c0;
        public static int iv_check = 0x7f0802c1;
        public static int iv_cover = 0x7f0802c2;
        public static int iv_store_banner_bg = 0x7f0802c6;
        public static int iv_tab_drama = 0x7f0802c8;
        public static int iv_tab_link = 0x7f0802c9;
        public static int iv_tab_settings = 0x7f0802ca;
        public static int iv_tab_shelf = 0x7f0802cb;
        public static int iv_tab_store2 = 0x7f0802cc;
        public static int iv_tab_video = 0x7f0802cd;
        public static int iv_tab_welfare = 0x7f0802ce;
        public static int iv_unlock_close = 0x7f0802cf;
        public static int iv_welfare_item_icon = 0x7f0802d0;
        public static int layout_book_content = 0x7f08058e;
        public static int layout_bottom_delete = 0x7f08058f;
        public static int layout_bottom_nav = 0x7f080590;
        public static int layout_date_header = 0x7f080591;
        public static int layout_header_edit = 0x7f080593;
        public static int layout_header_normal = 0x7f080594;
        public static int layout_shelf_actions = 0x7f080595;
        public static int layout_shelf_tabs = 0x7f080596;
        public static int layout_store_content_container = 0x7f080597;
        public static int layout_store_header = 0x7f080598;
        public static int layout_store_tabs = 0x7f080599;
        public static int layout_user_info = 0x7f08059a;
        public static int llChapterContainer = 0x7f0805ac;
        public static int ll_actions = 0x7f0805ad;
        public static int ll_progress = 0x7f0805b0;
        public static int loading_layout = 0x7f0805b1;
        public static int logo = 0x7f0805b3;
        public static int lvCatalog = 0x7f0805b5;
        public static int nav_graph = 0x7f0805fe;
        public static int nav_host_fragment_content_main = 0x7f080600;
        public static int overlay_view = 0x7f08065a;
        public static int pb_unlock_progress = 0x7f080673;
        public static int popupWordsText = 0x7f08067a;
        public static int popup_words_text = 0x7f08067b;
        public static int progressBar = 0x7f080682;
        public static int progressText = 0x7f080683;
        public static int progress_bar = 0x7f080684;
        public static int progress_bar_container = 0x7f080685;
        public static int progress_bar_external = 0x7f080686;
        public static int progress_bar_external_bar = 0x7f080687;
        public static int progress_bar_text = 0x7f080688;
        public static int progress_bar_title_container = 0x7f080689;
        public static int progress_bar_title_image = 0x7f08068a;
        public static int progress_slider_icon = 0x7f08068e;
        public static int progress_slider_icon_external = 0x7f08068f;
        public static int readContainer = 0x7f080692;
        public static int readView = 0x7f080693;
        public static int rv_books = 0x7f0806b0;
        public static int rv_history = 0x7f0806b1;
        public static int rv_search_results = 0x7f0806b2;
        public static int rv_welfare_list = 0x7f0806b3;
        public static int scrollView = 0x7f0806be;
        public static int scroll_container = 0x7f0806bf;
        public static int seekBrightness = 0x7f0807ea;
        public static int seekbar = 0x7f0807ef;
        public static int splash_ad_container = 0x7f08080c;
        public static int splash_ad_skip = 0x7f08080d;
        public static int splash_background_image = 0x7f08080e;
        public static int start = 0x7f08081d;
        public static int subtitle = 0x7f080828;
        public static int subtitle_text = 0x7f080829;
        public static int successMark = 0x7f08082a;
        public static int sure = 0x7f08082c;
        public static int tab_drama_container = 0x7f08082e;
        public static int tab_link_container = 0x7f08082f;
        public static int tab_settings_container = 0x7f080830;
        public static int tab_shelf_container = 0x7f080831;
        public static int tab_store2_container = 0x7f080832;
        public static int tab_store_boy = 0x7f080833;
        public static int tab_store_featured = 0x7f080834;
        public static int tab_store_girl = 0x7f080835;
        public static int tab_video_container = 0x7f080836;
        public static int tab_welfare_container = 0x7f080837;
        public static int text = 0x7f080845;
        public static int textview_first = 0x7f08085c;
        public static int textview_second = 0x7f08085d;
        public static int title = 0x7f080865;
        public static int topIcon = 0x7f08086b;
        public static int topMenu = 0x7f08086c;
        public static int top_bar = 0x7f08086e;
        public static int touch_start_time = 0x7f080871;
        public static int touch_start_x = 0x7f080872;
        public static int touch_start_y = 0x7f080873;
        public static int tvChapterContent = 0x7f080a85;
        public static int tvChapterTitle = 0x7f080a86;
        public static int tvFloatingListenText = 0x7f080a87;
        public static int tvFloatingText = 0x7f080a88;
        public static int tvFontSizeNum = 0x7f080a89;
        public static int tvStickyHeader = 0x7f080a8a;
        public static int tv_author = 0x7f080a90;
        public static int tv_banner_subtitle = 0x7f080a91;
        public static int tv_banner_title = 0x7f080a92;
        public static int tv_book_name = 0x7f080a93;
        public static int tv_category = 0x7f080a95;
        public static int tv_chapter = 0x7f080a96;
        public static int tv_content = 0x7f080a97;
        public static int tv_content_preview = 0x7f080a98;
        public static int tv_cover_title = 0x7f080a99;
        public static int tv_current_chapter = 0x7f080a9a;
        public static int tv_current_time = 0x7f080a9b;
        public static int tv_date_label = 0x7f080a9c;
        public static int tv_loading_text = 0x7f080aa1;
        public static int tv_progress = 0x7f080aa4;
        public static int tv_read_progress = 0x7f080aa5;
        public static int tv_score = 0x7f080aa6;
        public static int tv_status = 0x7f080aa8;
        public static int tv_tab_bookshelf = 0x7f080aa9;
        public static int tv_tab_drama = 0x7f080aaa;
        public static int tv_tab_history = 0x7f080aab;
        public static int tv_tab_link = 0x7f080aac;
        public static int tv_tab_settings = 0x7f080aad;
        public static int tv_tab_shelf = 0x7f080aae;
        public static int tv_tab_store2 = 0x7f080aaf;
        public static int tv_tab_video = 0x7f080ab0;
        public static int tv_tab_welfare = 0x7f080ab1;
        public static int tv_tag_finished = 0x7f080ab2;
        public static int tv_title = 0x7f080ab3;
        public static int tv_total_time = 0x7f080ab4;
        public static int tv_unlock_desc = 0x7f080ab5;
        public static int tv_unlock_progress = 0x7f080ab6;
        public static int tv_unlock_title = 0x7f080ab7;
        public static int tv_user_uid = 0x7f080ab8;
        public static int tv_version_name = 0x7f080ab9;
        public static int tv_voice_current = 0x7f080aba;
        public static int tv_welfare_item_content = 0x7f080abb;
        public static int tv_welfare_item_title = 0x7f080abc;
        public static int view_divider = 0x7f080ac8;
        public static int view_mask = 0x7f080aca;
        public static int web_view = 0x7f080ad7;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_ads3 = 0x7f0b001c;
        public static int activity_ads3_enhanced = 0x7f0b001d;
        public static int activity_link_browser = 0x7f0b001f;
        public static int activity_listen = 0x7f0b0020;
        public static int activity_listen_settings = 0x7f0b0021;
        public static int activity_main = 0x7f0b0022;
        public static int activity_read = 0x7f0b0023;
        public static int activity_search = 0x7f0b0024;
        public static int activity_startup_progress = 0x7f0b0026;
        public static int activity_text_detail = 0x7f0b0027;
        public static int content_main = 0x7f0b0058;
        public static int dialog_main_ads = 0x7f0b0069;
        public static int dialog_main_ads_beautiful = 0x7f0b006a;
        public static int dialog_main_ads_enhanced = 0x7f0b006b;
        public static int dialog_welfare_unlock = 0x7f0b006d;
        public static int fragment_bookshelf = 0x7f0b00aa;
        public static int fragment_first = 0x7f0b00ab;
        public static int fragment_second = 0x7f0b00ac;
        public static int fragment_settings = 0x7f0b00ad;
        public static int fragment_shelf = 0x7f0b00ae;
        public static int fragment_store = 0x7f0b00af;
        public static int fragment_store_classic = 0x7f0b00b0;
        public static int fragment_welfare = 0x7f0b00b1;
        public static int item_book = 0x7f0b00b5;
        public static int item_bookshelf = 0x7f0b00b6;
        public static int item_history = 0x7f0b00b8;
        public static int item_native_ad = 0x7f0b00b9;
        public static int item_read_chapter = 0x7f0b00ba;
        public static int item_search_book = 0x7f0b00bb;
        public static int item_welfare = 0x7f0b00bc;
        public static int layout_floating_listen = 0x7f0b0182;
        public static int splash_ad_show = 0x7f0b0257;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 0x7f0d0000;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 0x7f0f0000;

        private navigation() {
        }
    }

    public static final class string {
        public static int action_settings = 0x7f12001b;
        public static int ads_advertiser = 0x7f12001c;
        public static int app_name = 0x7f12003e;
        public static int channel = 0x7f120054;
        public static int first_fragment_label = 0x7f12011a;
        public static int lorem_ipsum = 0x7f12014c;
        public static int next = 0x7f1201ed;
        public static int previous = 0x7f1201fc;
        public static int product_id = 0x7f1201fd;
        public static int second_fragment_label = 0x7f1202a3;
        public static int sm_appid = 0x7f1202ac;
        public static int sm_key = 0x7f1202ad;
        public static int sub_channel_id = 0x7f1202b0;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_一刻 = 0x7f130079;
        public static int Theme_BeautifulAdsDialog = 0x7f130240;
        public static int Theme_yikessy = 0x7f130293;
        public static int Theme_一刻 = 0x7f130294;
        public static int sdm_myoffer_half_screen = 0x7f1304b6;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f150002;
        public static int data_extraction_rules = 0x7f150004;
        public static int keep = 0x7f150006;
        public static int network_security_config = 0x7f150008;
        public static int sdm_file_paths = 0x7f150009;

        private xml() {
        }
    }

    private R() {
    }
}
