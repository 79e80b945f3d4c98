package eu.bl.common;

/**
 * String resource IDs, type byte 0x08. Values must stay distinct within the type, since two names
 * with one number would fetch the same text.
 */
public final class R$string {

    /**
     * empty is entry 0. Only the ID is fixed here, not the text it resolves to.
     */
    public static final int empty = 0x7f080000;
    public static final int app_name = 0x7f080001;
    public static final int social_achievement_progress_short = 0x7f080002;
    public static final int social_achievement_progress_full = 0x7f080003;
    public static final int social_achievement_progress_point = 0x7f080004;
    public static final int company = 0x7f080005;
    public static final int netstate_toast = 0x7f080006;
    /**
     * word_ok (0x08) and word_unknown (0x07) are declared out of numeric order; the number alone
     * decides which string is fetched.
     */
    public static final int word_ok = 0x7f080008;
    public static final int word_unknown = 0x7f080007;
    public static final int word_cancel = 0x7f080009;
    public static final int game_continue = 0x7f08000b;
    public static final int word_login = 0x7f08000a;
    public static final int about_market_rate = 0x7f08000c;
    public static final int about_market_others = 0x7f08000d;
    public static final int about_appwall = 0x7f08000e;
    public static final int social_rank = 0x7f08000f;
    public static final int social_global = 0x7f080010;
    public static final int social_24h = 0x7f080011;
    public static final int social_country = 0x7f080012;
    public static final int social_friends = 0x7f080013;
    public static final int social_achievements = 0x7f080014;
    public static final int social_loading = 0x7f080015;
    public static final int social_unlock = 0x7f080016;
    public static final int social_hidden = 0x7f080017;
    public static final int social_provider_title = 0x7f080018;
    public static final int social_provider_post = 0x7f080019;
    public static final int social_provider_post_success = 0x7f08001a;
    public static final int social_provider_post_failed = 0x7f08001b;
    public static final int social_recommendation_success = 0x7f08001c;
    public static final int social_recommendation_failed = 0x7f08001d;
    public static final int social_settings_title = 0x7f08001e;
    public static final int social_settings_name = 0x7f08001f;
    public static final int social_settings_email = 0x7f080020;
    public static final int social_setting_pick = 0x7f080021;
    public static final int social_authenticated = 0x7f080022;
    public static final int social_login_fail_server = 0x7f080023;
    public static final int social_login_fail_user = 0x7f080024;
    public static final int social_login_fail_cancel = 0x7f080025;
    public static final int social_login_success = 0x7f080026;
    public static final int social_userdata_success = 0x7f080027;
    public static final int social_userdata_name = 0x7f080028;
    public static final int social_userdata_email = 0x7f080029;
    public static final int social_userdata_image = 0x7f08002a;
    public static final int social_news_title = 0x7f08002b;
    public static final int social_news_version_title = 0x7f08002c;
    public static final int social_news_version_description = 0x7f08002d;
    /**
     * The social_friend_* entries also run backwards against declaration: recommend 0x30, remove
     * 0x2f, add 0x2e.
     */
    public static final int social_friend_recommend = 0x7f080030;
    public static final int social_friend_remove = 0x7f08002f;
    public static final int social_friend_add = 0x7f08002e;
    public static final int social_friend_games = 0x7f080031;
    public static final int social_friend_added = 0x7f080032;
    public static final int social_friend_removed = 0x7f080033;
    public static final int social_provider_achievement = 0x7f080034;
    public static final int social_provider_countryleader = 0x7f080035;
    public static final int social_provider_dailyleader = 0x7f080036;
    public static final int social_provider_globalleader = 0x7f080037;
    public static final int social_provider_friendleader = 0x7f080038;
    public static final int social_welcome = 0x7f080039;

    /**
     * Holds no state; every member is a static constant.
     */
    public R$string()
    {
    }
}
