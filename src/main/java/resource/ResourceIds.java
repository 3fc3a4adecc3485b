/*
 * Groups fixed int constants by kind into nested holder classes, so code refers to a value as, for
 * example, ResourceIds.ViewIds.action_bar. Most groups hold plain single-value constants.
 * StyleableIds pairs each int[] array with int constants whose values are positions in that array,
 * so a lookup reads the array at one of those positions. Every holder class, and the outer class,
 * has only static members and a private constructor, so no instance is ever created.
 */
package resource;

public final class ResourceIds {

    /**
     * The private constructor blocks instantiation. Each nested class repeats the same pattern.
     */
    private ResourceIds() {}

    /**
     * Seven constants. Six of them run consecutively from 2131558592 to 2131558597, and
     * ahn_biglist sits lower at 2131558468.
     */
    public static final class RawIds {

        public static final int ahn_biglist = 2131558468;
        public static final int hiworks_keyword = 2131558592;
        public static final int keepsecuritytime_list = 2131558593;
        public static final int keyword_list = 2131558594;
        public static final int network_check_list = 2131558595;
        public static final int privacy_keyword = 2131558596;
        public static final int webblacklist = 2131558597;

        private RawIds() {}
    }

    /**
     * Seven constants in two consecutive runs: 2131952112 to 2131952116, then 2131952469 and
     * 2131952470.
     */
    public static final class StringIds {

        public static final int agree_privacy_url = 2131952112;
        public static final int ahn_app_shcl_private_class = 2131952113;
        public static final int ahn_app_shcl_private_package = 2131952114;
        public static final int app_version_suffix = 2131952115;
        public static final int copyright_version = 2131952116;
        public static final int product_name = 2131952469;
        public static final int share_field_point = 2131952470;

        private StringIds() {}
    }

    /**
     * Each index constant named Prefix_suffix gives a position in the array named Prefix. An index
     * must stay in the range 0 to that array's length minus 1. If an array is reordered or
     * shortened, every constant that points into it must change with it.
     */
    public static final class StyleableIds {

        /**
         * Five entries, so the valid positions are 0 to 4. The five index constants below use each
         * of those positions exactly once.
         */
        public static final int[] ActionBar = new int[] {16843173, 16843551, 16844359, 2130968626, 2130969152};

        /**
         * Position 1 selects 16843551. A lookup by ActionBar_background therefore reads the second
         * array entry.
         */
        public static final int ActionBar_background = 1;

        public static final int ActionBar_height = 0;

        public static final int ActionBar_progressBarStyle = 2;

        public static final int ActionBar_progressBarStyleSmall = 3;

        /**
         * Position 4 is the last slot and holds 2130969152. Adding an index of 5 would run past
         * the end of this five-entry array.
         */
        public static final int ActionBar_titleTextStyle = 4;

        /**
         * Seven consecutive values from 2130969047 to 2130969053. The seven ActionMode_ constants
         * below use positions 0 to 6, each exactly once, and they are declared out of position
         * order.
         */
        public static final int[] ActionMode = new int[] {2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053};

        public static final int ActionMode_background = 3;

        public static final int ActionMode_backgroundSplit = 4;

        public static final int ActionMode_closeItemLayout = 5;

        /**
         * Position 0 selects the first entry, 2130969047.
         */
        public static final int ActionMode_height = 0;

        public static final int ActionMode_subtitleTextStyle = 6;

        public static final int ActionMode_titleTextStyle = 2;

        public static final int ActionMode_windowSplitActionBar = 1;

        /**
         * Ten entries, so the positions run from 0 to 9. The ten constants below use each of them
         * once.
         */
        public static final int[] ActivityChooserView = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130969045, 2130969054, 2130969055, 2130969056, 2130969744};

        public static final int ActivityChooserView_android_font = 0;

        public static final int ActivityChooserView_android_fontWeight = 1;

        public static final int ActivityChooserView_android_fontStyle = 2;

        /**
         * Declaration order does not follow position order here. This constant is 4, while
         * initialActivityCount, declared after it, is 3. A lookup depends only on the value.
         */
        public static final int ActivityChooserView_expandActivityOverflowButtonDrawable = 4;

        public static final int ActivityChooserView_initialActivityCount = 3;

        /**
         * Position 5 holds 2130969045, which is also the value of
         * AttrIds.activityChooserViewStyle. The two must stay equal for the names to agree.
         */
        public static final int ActivityChooserView_activityChooserViewStyle = 5;

        public static final int ActivityChooserView_windowSplitActionBar = 6;

        public static final int ActivityChooserView_height = 7;

        public static final int ActivityChooserView_width = 8;

        /**
         * Position 9, the last slot, holds 2130969744, which matches AttrIds.overlapAnchor.
         */
        public static final int ActivityChooserView_overlapAnchor = 9;

        /**
         * Twelve entries. The constants below take positions 0 to 11 in declaration order.
         */
        public static final int[] LinearLayoutCompat = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        /**
         * The Layout_ constants index the same LinearLayoutCompat array as the rest. The extra
         * name segment does not select a separate array.
         */
        public static final int LinearLayoutCompat_Layout_android_layout_gravity = 0;

        public static final int LinearLayoutCompat_Layout_android_layout_height = 1;

        public static final int LinearLayoutCompat_Layout_android_layout_weight = 2;

        public static final int LinearLayoutCompat_Layout_android_layout_width = 3;

        public static final int LinearLayoutCompat_android_baselineAligned = 4;

        public static final int LinearLayoutCompat_android_baselineAlignedChildIndex = 5;

        public static final int LinearLayoutCompat_android_divider = 6;

        public static final int LinearLayoutCompat_android_gravity = 7;

        public static final int LinearLayoutCompat_android_orientation = 8;

        public static final int LinearLayoutCompat_android_weightSum = 9;

        public static final int LinearLayoutCompat_divider = 10;

        /**
         * Position 11 is the last valid slot of the twelve-entry array.
         */
        public static final int LinearLayoutCompat_dividerPadding = 11;

        /**
         * Two entries. Its first value, 16843173, is also the first entry of ActionBar.
         */
        public static final int[] ListPopupWindow = new int[] {16843173, 16844052};

        public static final int ListPopupWindow_android_dropDownHorizontalOffset = 0;

        public static final int ListPopupWindow_android_dropDownVerticalOffset = 1;

        private StyleableIds() {}
    }

    /**
     * Single values. Some of them also appear as entries inside the StyleableIds arrays, so an
     * edit here should be checked against those arrays.
     */
    public static final class AttrIds {

        public static final int actionBarSize = 2130968626;

        public static final int activityChooserViewStyle = 2130969045;

        public static final int backgroundSplit = 2130969047;

        public static final int closeItemLayout = 2130969048;

        public static final int expandActivityOverflowButtonDrawable = 2130969049;

        public static final int gravity = 2130969052;

        public static final int height = 2130969055;

        public static final int overlapAnchor = 2130969744;

        public static final int subtitleTextStyle = 2130969050;

        public static final int titleTextStyle = 2130969051;

        public static final int width = 2130969056;

        public static final int windowSplitActionBar = 2130969054;

        private AttrIds() {}
    }

    /**
     * Four constants, and their values are not consecutive.
     */
    public static final class ColorIds {

        public static final int abc_decor_view_status_guard_light = 2131100374;

        public static final int abc_tint_accent_color_filter = 2131100375;

        public static final int notification_action_color_filter = 2131100393;

        public static final int notification_icon_bg_color = 2131100400;

        private ColorIds() {}
    }

    /**
     * Values strictly increase in declaration order, from 2131361809 to 2131362594. Because of
     * that, no two constants here share a value. Gaps between runs, such as from 2131361841 to
     * 2131361854, are part of the values as given.
     */
    public static final class ViewIds {

        public static final int action_bar = 2131361809;

        public static final int action_bar_activity_content = 2131361810;

        public static final int action_bar_container = 2131361811;

        public static final int action_bar_root = 2131361812;

        public static final int action_bar_spinner = 2131361813;

        public static final int action_bar_subtitle = 2131361814;

        public static final int action_bar_title = 2131361815;

        public static final int action_container = 2131361816;

        public static final int action_context_bar = 2131361817;

        public static final int action_divider = 2131361818;

        public static final int action_image = 2131361819;

        public static final int action_menu_divider = 2131361820;

        public static final int action_menu_presenter = 2131361821;

        public static final int action_mode_bar = 2131361822;

        public static final int action_mode_bar_stub = 2131361823;

        public static final int action_mode_close_button = 2131361824;

        public static final int action_text = 2131361825;

        public static final int actions = 2131361826;

        public static final int activity_chooser_view_content = 2131361827;

        public static final int adjust_height = 2131361828;

        public static final int adjust_width = 2131361829;

        public static final int alertTitle = 2131361830;

        public static final int animateToEnd = 2131361831;

        public static final int animateToStart = 2131361832;

        public static final int bContainer = 2131361833;

        public static final int bRestart = 2131361834;

        public static final int blocking = 2131361835;

        public static final int bottom = 2131361836;

        public static final int buttonPanel = 2131361837;

        public static final int ce_image = 2131361838;

        public static final int center = 2131361839;

        public static final int container = 2131361840;

        public static final int contentPanel = 2131361841;

        /**
         * The consecutive run that starts at action_bar ends just above, at contentPanel
         * (2131361841).
         */
        public static final int data = 2131361854;

        public static final int date = 2131361856;

        public static final int decor_content_parent = 2131361857;

        public static final int default_activity_button = 2131361865;

        public static final int dialog_button = 2131361866;

        public static final int edit_query = 2131361892;

        public static final int end = 2131361920;

        public static final int expire_date = 2131361986;

        public static final int expire_text = 2131362051;

        public static final int forever = 2131362121;

        public static final int forever_text = 2131362152;

        public static final int guideline = 2131362160;

        public static final int icon = 2131362181;

        public static final int image = 2131362186;

        public static final int is_ok = 2131362247;

        public static final int is_skip = 2131362248;

        public static final int left = 2131362348;

        public static final int listMode = 2131362354;

        public static final int list_item = 2131362355;

        public static final int media_actions = 2131362356;

        public static final int message = 2131362420;

        public static final int none = 2131362422;

        public static final int normal = 2131362537;

        public static final int parentPanel = 2131362538;

        public static final int pick = 2131362539;

        public static final int right = 2131362540;

        public static final int right_icon = 2131362544;

        public static final int right_side = 2131362546;

        public static final int rounded_image = 2131362547;

        public static final int rounded_image_outline = 2131362548;

        public static final int screen = 2131362565;

        public static final int scrollIndicatorDown = 2131362566;

        public static final int scrollView = 2131362593;

        public static final int scrollable = 2131362594;

        private ViewIds() {}
    }

    /**
     * Twelve constants with consecutive values from 2131231069 to 2131231080, in declaration
     * order.
     */
    public static final class DrawableIds {

        public static final int appwidget_bg_transparent = 2131231069;

        public static final int ce_lic1 = 2131231070;

        public static final int ce_lic2 = 2131231071;

        public static final int ce_logo = 2131231072;

        public static final int notification_action_background = 2131231073;

        public static final int notification_bg = 2131231074;

        public static final int notification_bg_low = 2131231075;

        public static final int notification_bg_low_normal = 2131231076;

        public static final int notification_bg_low_pressed = 2131231077;

        public static final int notification_bg_normal = 2131231078;

        public static final int notification_bg_normal_pressed = 2131231079;

        public static final int notification_template_icon_bg = 2131231080;

        private DrawableIds() {}
    }

    /**
     * Twenty-two constants in two consecutive runs. Seven abc_ values run from 2131165287 to
     * 2131165293, and fifteen notification_ values run from 2131165812 to 2131165826.
     */
    public static final class DimenIds {

        public static final int abc_action_bar_content_inset_material = 2131165287;

        public static final int abc_action_bar_default_height_material = 2131165288;

        public static final int abc_action_bar_default_padding_end_material = 2131165289;

        public static final int abc_action_bar_default_padding_start_material = 2131165290;

        public static final int abc_action_bar_elevation_material = 2131165291;

        public static final int abc_action_bar_icon_vertical_padding_material = 2131165292;

        public static final int abc_action_bar_overflow_padding_end_material = 2131165293;

        public static final int notification_action_icon_size = 2131165812;

        public static final int notification_action_text_size = 2131165813;

        public static final int notification_big_circle_margin = 2131165814;

        public static final int notification_content_margin_start = 2131165815;

        public static final int notification_large_icon_height = 2131165816;

        public static final int notification_large_icon_width = 2131165817;

        public static final int notification_main_column_padding_top = 2131165818;

        public static final int notification_media_narrow_margin = 2131165819;

        public static final int notification_right_icon_size = 2131165820;

        public static final int notification_right_side_padding_top = 2131165821;

        public static final int notification_small_icon_background_padding = 2131165822;

        public static final int notification_small_icon_size_as_large = 2131165823;

        public static final int notification_subtext_size = 2131165824;

        public static final int notification_top_pad = 2131165825;

        public static final int notification_top_pad_large_text = 2131165826;

        private DimenIds() {}
    }

    /**
     * Holds a single constant.
     */
    public static final class LayoutIds {

        public static final int activity_acc_main = 2131427383;

        private LayoutIds() {}
    }

    /**
     * Holds a single constant.
     */
    public static final class StyleIds {

        public static final int Theme_Main = 2131887046;

        private StyleIds() {}
    }
}
