package eu.bl.common;

/**
 * Drawable resource IDs, type byte 0x02. Every field is a compile-time constant, so classes that
 * read one get the number copied into them. After changing a value here, recompile those classes
 * as well.
 */
public final class R$drawable {

    public static final int about_appwall = 0x7f020000;
    public static final int about_logo = 0x7f020001;
    public static final int about_market = 0x7f020002;
    public static final int about_rate = 0x7f020004;
    public static final int about_soundcloud = 0x7f020005;
    public static final int bkgrnd = 0x7f020006;
    public static final int close = 0x7f020007;
    public static final int close_button_normal = 0x7f020008;
    public static final int close_button_pressed = 0x7f020009;
    public static final int default_video_poster = 0x7f02000a;
    public static final int dialog_frame = 0x7f02000b;
    public static final int empty_selector = 0x7f02000c;
    public static final int leftarrow = 0x7f020025;
    public static final int logo_full = 0x7f02002c;
    public static final int refresh = 0x7f020035;
    public static final int rightarrow = 0x7f020036;
    public static final int sn_button = 0x7f020037;
    public static final int sn_button_selected = 0x7f020038;
    public static final int sn_checkbox_empty = 0x7f02003a;
    public static final int sn_dashboard_achievements = 0x7f02003b;
    public static final int sn_dashboard_friends = 0x7f02003c;
    public static final int sn_dashboard_news = 0x7f02003d;
    public static final int sn_dashboard_settings = 0x7f02003e;
    public static final int sn_editselector = 0x7f02003f;
    public static final int sn_facebook = 0x7f020040;
    public static final int sn_friend_games = 0x7f020043;
    public static final int sn_input = 0x7f02004a;
    public static final int sn_leaderboard_24h = 0x7f02004b;
    public static final int sn_leaderboard_country = 0x7f02004c;
    public static final int sn_leaderboard_friends = 0x7f02004d;
    public static final int sn_leaderboard_global = 0x7f02004e;
    public static final int sn_leaderboard_jumpto = 0x7f02004f;
    public static final int sn_progressbar_bg = 0x7f020051;
    public static final int sn_progressbar_fg = 0x7f020052;
    public static final int sn_settings_facebook = 0x7f020055;
    public static final int sn_settings_myspace = 0x7f020056;
    public static final int sn_settings_twitter = 0x7f020057;
    public static final int sn_headerbar = 0x7f020047;
    /**
     * Paired names are not numerically adjacent: leftarrow is 0x25 while unleftarrow is 0x64.
     */
    public static final int unleftarrow = 0x7f020064;
    public static final int unrightarrow = 0x7f020065;
    public static final int sn_user_noimage = 0x7f020058;
    public static final int sn_user_notloaded = 0x7f020059;
    public static final int sn_friend_list = 0x7f020044;
    public static final int sn_checkbox_checked = 0x7f020039;
    public static final int sn_settings_email = 0x7f020054;
    public static final int sn_headerbar_alpha = 0x7f020048;
    public static final int sn_provider = 0x7f020053;
    public static final int sn_friend_recommend = 0x7f020045;
    public static final int sn_friend_remove = 0x7f020046;
    public static final int sn_news = 0x7f020050;
    public static final int sn_headerbar_top = 0x7f020049;
    public static final int sn_friend_achievements = 0x7f020041;
    public static final int sn_friend_add = 0x7f020042;
    /**
     * icon is entry 0x24 = 36. It is declared last, but lookup depends only on the value.
     */
    public static final int icon = 0x7f020024;

    /**
     * Holds no state; every member is a static constant.
     */
    public R$drawable()
    {
    }
}
