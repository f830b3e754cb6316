package com.im.libs;

/** Wrapper class for the resources.
 */
public final class R {
    /**
     * Attribute association class for compound widgets.
     */
    public static final class styleable {
        public static final int[] FixedProportionImageView = {
            com.im.libs.R.attr.fixedProportion, com.im.libs.R.attr.heightBased,
            com.im.libs.R.attr.maskedColor, com.im.libs.R.attr.needColorMask
        };
        public static final int FixedProportionImageView_fixedProportion = 0;
        public static final int FixedProportionImageView_heightBased = 1;
        public static final int FixedProportionImageView_maskedColor = 2;
        public static final int FixedProportionImageView_needColorMask = 3;
        public static final int[] HorizontalScattered = {
            com.im.libs.R.attr.item_left_margin, com.im.libs.R.attr.item_top_margin,
            com.im.libs.R.attr.item_right_margin, com.im.libs.R.attr.item_bottom_margin,
            com.im.libs.R.attr.row_count_limited
        };
        public static final int HorizontalScattered_item_bottom_margin = 3;
        public static final int HorizontalScattered_item_left_margin = 0;
        public static final int HorizontalScattered_item_right_margin = 2;
        public static final int HorizontalScattered_item_top_margin = 1;
        public static final int HorizontalScattered_row_count_limited = 4;
        public static final int[] MGWebImageView = {
            com.im.libs.R.attr.shape, com.im.libs.R.attr.cornerSize
        };
        public static final int[] MGWebImageViewWithCover = {
            com.im.libs.R.attr.cover
        };
        public static final int MGWebImageViewWithCover_cover = 0;
        public static final int MGWebImageView_cornerSize = 1;
        public static final int MGWebImageView_shape = 0;
        public static final int[] PullToRefresh = {
            com.im.libs.R.attr.ptrRefreshableViewBackground,
            com.im.libs.R.attr.ptrHeaderBackground, com.im.libs.R.attr.ptrHeaderTextColor,
            com.im.libs.R.attr.ptrHeaderSubTextColor, com.im.libs.R.attr.ptrMode,
            com.im.libs.R.attr.ptrShowIndicator, com.im.libs.R.attr.ptrDrawable,
            com.im.libs.R.attr.ptrDrawableStart, com.im.libs.R.attr.ptrDrawableEnd,
            com.im.libs.R.attr.ptrOverScroll, com.im.libs.R.attr.ptrHeaderTextAppearance,
            com.im.libs.R.attr.ptrSubHeaderTextAppearance, com.im.libs.R.attr.ptrAnimationStyle,
            com.im.libs.R.attr.ptrScrollingWhileRefreshingEnabled,
            com.im.libs.R.attr.ptrListViewExtrasEnabled,
            com.im.libs.R.attr.ptrRotateDrawableWhilePulling,
            com.im.libs.R.attr.ptrAdapterViewBackground,
            com.im.libs.R.attr.ptrDrawableTop, com.im.libs.R.attr.ptrDrawableBottom
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    }

    /**
     * String resources
     */
    public static final class string {
        public static final int connect_login_server_failed = 0x7f080072;
        public static final int req_msg_server_addrs_failed = 0x7f080129;
        public static final int req_msg_failed = 0x7f080128;
        public static final int login_error_fetch_login_server_addrs_failed = 0x7f0800d4;
        public static final int kick_pc_failed = 0x7f0800cb;

        public static final int no_chat = 0x7f0800f1;
        public static final int clear_cache_tip = 0x7f08006c;
        public static final int no_network = 0x7f0800f6;

        public static final int msg_cnt_unit = 0x7f0800e6;

        public static final int error_code_name = 0x7f08008f;
        public static final int delete_session = 0x7f08007f;
        public static final int error_group_info = 0x7f080090;
        public static final int fixed_group_or_temp_group = 0x7f08009b;
        public static final int create_temp_group_dialog_title = 0x7f08007b;
        public static final int change_temp_group_failed = 0x7f080064;
        public static final int fixed_group_name = 0x7f08009a;
        public static final int create_temp_group_failed = 0x7f08007c;
        public static final int connect_msg_server_failed = 0x7f080073;
        public static final int disconnect_kickout = 0x7f080088;
        public static final int login_error_general_failed = 0x7f0800d5;
        public static final int no_network_toast = 0x7f0800f8;
        public static final int login_msg_server_failed = 0x7f0800d8;
        public static final int login_error_unexpected = 0x7f0800d6;
        public static final int confirm_dial = 0x7f080070;
        public static final int call_phone = 0x7f08004b;
        public static final int top_message = 0x7f0801dd;
        public static final int cancel_top_message = 0x7f08004f;
        public static final int no_disturb = 0x7f0800f2;
        public static final int cancel_forbid_message = 0x7f08004e;
        public static final int forbid_message = 0x7f08009d;
        public static final int start_session = 0x7f080185;
        public static final int last_update = 0x7f0800cd;
        public static final int select_group_member_empty = 0x7f080158;
        public static final int pc_status_notify = 0x7f080104;
        public static final int save_traffic = 0x7f080143;
        public static final int new_msg_notify_got_sound = 0x7f0800ed;
        public static final int new_msg_notify_got_vibration = 0x7f0800ee;
        public static final int exit_im = 0x7f080097;
        public static final int exit_im_tip = 0x7f080098;

        public static final int no_search_result = 0x7f0800fb;
        public static final int forbid_group_message = 0x7f08009c;
        public static final int cancel_forbid_group_message = 0x7f08004d;
        public static final int no_more = 0x7f0800f5;

        public static final int no_network_notification = 0x7f0800f7;
        public static final int confirm_send_email = 0x7f080071;

        public static final int check_profile = 0x7f08006a;

        public static final int downloading = 0x7f08008b;
        public static final int refreshing = 0x7f080122;
        public static final int wait_moment = 0x7f08021d;
        public static final int empty_prompt = 0x7f08008e;
        public static final int empty_phone_no = 0x7f08008d;
        public static final int contact = 0x7f080075;
        public static final int department = 0x7f080080;

        public static final int tt_ok = 0x7f0801e2;
        public static final int tt_cancel = 0x7f0801e1;
        public static final int setting_page_name = 0x7f080162;
        public static final int image_downloading_setting_name = 0x7f0800c3;
        public static final int setting_desktop_name = 0x7f080160;
        public static final int setting_notificaton_name = 0x7f080161;
        public static final int setting_version = 0x7f080163;

        public static final int sex_male_name = 0x7f080165;
        public static final int sex_female_name = 0x7f080164;

        public static final int pull_to_refresh_pull_label = 0x7f080114;
        public static final int pull_to_refresh_release_label = 0x7f080116;
        public static final int pull_to_refresh_refreshing_label = 0x7f080115;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f080110;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f080112;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f080111;
        public static final int pull_to_refresh_last_refresh = 0x7f080113;
        public static final int pull_to_refresh = 0x7f08010f;
        public static final int pull_up_to_get_more = 0x7f080117;
        public static final int release_to_refresh = 0x7f080126;
        public static final int release_to_get_more = 0x7f080125;
    }

    /**
     * Layout resources
     */
    public static final class layout {
        public static final int pull_to_refresh_header_horizontal = 0x7f0301ae;
        public static final int pull_to_refresh_header_vertical = 0x7f0301af;
        public static final int pull_refresh_scroll_view = 0x7f0301ad;
        public static final int picutre_borad = 0x7f03019e;
    }

    /**
     * View id resources
     */
    public static final class id {
        public static final int fl_inner = 0x7f0f0709;
        public static final int gridview = 0x7f0f000d;
        public static final int pull_to_refresh_image = 0x7f0f070a;
        public static final int pull_to_refresh_text = 0x7f0f070d;
        public static final int scrollview = 0x7f0f0016;
        public static final int webview = 0x7f0f001c;
        public static final int pull_to_refresh_sub_text = 0x7f0f070e;
        public static final int image1 = 0x7f0f06cb;
        public static final int image2 = 0x7f0f06cc;
        public static final int image3 = 0x7f0f06cd;
        public static final int image4 = 0x7f0f06ce;
        public static final int scroll_layout = 0x7f0f0706;
        public static final int head_ly = 0x7f0f0707;
        public static final int foot_ly = 0x7f0f0708;
        public static final int text_layout = 0x7f0f070c;
        public static final int pull_to_refresh_progress = 0x7f0f070b;

        public static final int round_corner = 0x7f0f0059;
        public static final int circle = 0x7f0f0058;

        public static final int both = 0x7f0f005f;
        public static final int disabled = 0x7f0f0060;
        public static final int manualOnly = 0x7f0f0061;
        public static final int pullDownFromTop = 0x7f0f0062;
        public static final int pullFromEnd = 0x7f0f0063;
        public static final int pullFromStart = 0x7f0f0064;
        public static final int pullUpFromBottom = 0x7f0f0065;
        public static final int flip = 0x7f0f0066;
        public static final int rotate = 0x7f0f0067;
    }

    /**
     * Drawable resources
     */
    public static final class drawable {
        public static final int default_ptr_flip = 0x7f020144;
        public static final int default_ptr_rotate = 0x7f020145;
        public static final int pull_to_refresh_indicator = 0x7f02037e;
        public static final int pull_to_refresh_indicator_bg = 0x7f02037f;

        public static final int indicator_bg_bottom = 0x7f0202a8;
        public static final int indicator_bg_top = 0x7f0202a9;
        public static final int indicator_arrow = 0x7f0202a7;

        public static final int shadow_bottom = 0x7f0203d5;
        public static final int shadow_left = 0x7f0203d6;
        public static final int shadow_right = 0x7f0203d7;
        public static final int captcha_lib_image_layout_shape = 0x7f0200fe;

    }

    public static final class dimen {
        public static final int header_footer_top_bottom_padding = 0x7f0a0080;
        public static final int indicator_corner_radius = 0x7f0a008d;
        public static final int indicator_right_padding = 0x7f0a008f;
        public static final int header_footer_left_right_padding = 0x7f0a007f;
        public static final int need_refresh_delta = 0x7f0a009b;
        public static final int head_view_height = 0x7f0a007e;
        public static final int indicator_internal_padding = 0x7f0a008e;
    }

    /**
     * Attr resources
     */
    public static final class attr {
        public static final int fixedProportion = 0x7f010109;
        public static final int heightBased = 0x7f01010a;
        public static final int maskedColor = 0x7f01010b;
        public static final int needColorMask = 0x7f01010c;
        public static final int item_left_margin = 0x7f010133;
        public static final int item_top_margin = 0x7f010134;
        public static final int item_right_margin = 0x7f010135;
        public static final int item_bottom_margin = 0x7f010136;
        public static final int row_count_limited = 0x7f010137;
        public static final int shape = 0x7f010140;
        public static final int cornerSize = 0x7f010141;
        public static final int cover = 0x7f010142;
        public static final int ptrRefreshableViewBackground = 0x7f010159;
        public static final int ptrHeaderBackground = 0x7f01015a;
        public static final int ptrHeaderTextColor = 0x7f01015b;
        public static final int ptrHeaderSubTextColor = 0x7f01015c;
        public static final int ptrMode = 0x7f01015d;
        public static final int ptrShowIndicator = 0x7f01015e;
        public static final int ptrDrawable = 0x7f01015f;
        public static final int ptrDrawableStart = 0x7f010160;
        public static final int ptrDrawableEnd = 0x7f010161;
        public static final int ptrOverScroll = 0x7f010162;
        public static final int ptrHeaderTextAppearance = 0x7f010163;
        public static final int ptrSubHeaderTextAppearance = 0x7f010164;
        public static final int ptrAnimationStyle = 0x7f010165;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f010166;
        public static final int ptrListViewExtrasEnabled = 0x7f010167;
        public static final int ptrRotateDrawableWhilePulling = 0x7f010168;
        public static final int ptrAdapterViewBackground = 0x7f010169;
        public static final int ptrDrawableTop = 0x7f01016a;
        public static final int ptrDrawableBottom = 0x7f01016b;
    }

    public static final class anim {
        public static final int slide_out_to_top = 0x7f04002a;
        public static final int slide_in_from_top = 0x7f040022;
        public static final int slide_in_from_bottom = 0x7f040021;
        public static final int slide_out_to_bottom = 0x7f040029;
    }

}
