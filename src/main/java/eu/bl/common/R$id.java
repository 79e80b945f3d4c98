package eu.bl.common;

/**
 * View ID values, type byte 0x06. Because they are static final ints, they can serve as case
 * labels in a switch over a view's ID.
 */
public final class R$id {

    public static final int ad_container_layout_id = 0x7f060002;
    public static final int game_new_game = 0x7f060007;
    public static final int game_preferences = 0x7f060006;
    public static final int game_undo = 0x7f060005;
    public static final int state_player1 = 0x7f060008;
    public static final int state_player2 = 0x7f060009;
    public static final int state_player3 = 0x7f06000a;
    public static final int atlas_star_puzzle = 0x7f06000b;
    public static final int linearLayout1 = 0x7f060024;
    public static final int browserBackButton = 0x7f060025;
    public static final int browserForwardButton = 0x7f060026;
    public static final int browserRefreshButton = 0x7f060027;
    public static final int browserCloseButton = 0x7f060028;
    public static final int game_layout = 0x7f060004;
    public static final int image_stateview_mask = 0x7f06000f;
    public static final int image_stateview_selected = 0x7f060010;
    public static final int atlas_sides = 0x7f06000d;
    public static final int atlas_star_rating = 0x7f06000c;
    public static final int image_background = 0x7f060011;
    public static final int atlas_board_thumbnails = 0x7f06000e;
    public static final int image_background_2 = 0x7f060012;
    public static final int facebook = 0x7f06002b;
    public static final int progress_indicator = 0x7f06002c;
    public static final int modal_container_layout_id = 0x7f060001;
    public static final int mainlayout = 0x7f060020;
    /**
     * placeholder_view_id is entry 0, the lowest in this type.
     */
    public static final int placeholder_view_id = 0x7f060000;
    public static final int logo = 0x7f06002a;
    public static final int webView = 0x7f060029;
    public static final int relativeLayout1 = 0x7f060023;
    public static final int buttons = 0x7f060014;
    public static final int editText = 0x7f06001e;
    public static final int titleLine = 0x7f06001d;
    public static final int SocialHeader = 0x7f060013;
    /**
     * SocialButton0 to SocialButton3 take consecutive entries 0x15 to 0x18. SocialButton0 + 2
     * equals SocialButton2 only while that numbering holds.
     */
    public static final int SocialButton0 = 0x7f060015;
    public static final int SocialButton1 = 0x7f060016;
    public static final int SocialButton2 = 0x7f060017;
    public static final int SocialButton3 = 0x7f060018;
    public static final int SocialHeadLine = 0x7f06001f;
    public static final int ad = 0x7f060003;

    public R$id()
    {
    }
}
