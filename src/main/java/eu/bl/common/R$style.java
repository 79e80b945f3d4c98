package eu.bl.common;

/**
 * Style resource IDs, type byte 0x09. Names with underscores, such as Theme_ItemView_Button, stand
 * for dotted style names, since Java identifiers cannot contain dots.
 */
public final class R$style {

    public static final int SimpleListView = 0x7f09001c;
    public static final int ThemeBL = 0x7f09001d;
    public static final int Theme_ItemView_MessageToast = 0x7f090012;
    public static final int Theme_ItemView_ImageToast_Long = 0x7f090014;
    public static final int Theme_Dialog_Game = 0x7f09001e;
    public static final int Theme_SplashScreen = 0x7f090020;
    /**
     * Theme_ItemView is entry 0, and the Theme_ItemView_* styles fill entries 0x01 to 0x1a.
     */
    public static final int Theme_ItemView = 0x7f090000;
    public static final int Simple = 0x7f09001b;
    public static final int Theme_ItemView_DoubleLine_Dashboard = 0x7f090007;
    public static final int Theme_ItemView_DoubleLine_Leaderboard = 0x7f09000d;
    public static final int Theme_ItemView_AboutLine_ImageBack = 0x7f09001a;
    public static final int Simple_Transparent = 0x7f090022;
    public static final int ThemeBL_Transparent = 0x7f090021;
    public static final int Theme_Dialog = 0x7f09001f;
    public static final int Theme_ItemView_ProviderLine = 0x7f090010;
    public static final int Theme_ItemView_ImageToast_Achievement = 0x7f090015;
    public static final int Theme_ItemView_ImageToast = 0x7f090013;
    /**
     * Animation_Fade is 0x23 = 35, the highest entry of this type.
     */
    public static final int Animation_Fade = 0x7f090023;
    public static final int Theme_ItemView_Button = 0x7f090011;
    public static final int Theme_ItemView_Header_Dialog = 0x7f090016;
    public static final int Theme_ItemView_Empty = 0x7f090001;
    public static final int Theme_ItemView_Header = 0x7f090002;
    public static final int Theme_ItemView_SubHeader = 0x7f090003;
    public static final int Theme_ItemView_DoubleLine = 0x7f090004;
    public static final int Theme_ItemView_Header_BottomIcon = 0x7f090005;
    public static final int Theme_ItemView_Header_Dashboard = 0x7f090006;
    public static final int Theme_ItemView_DoubleLine_Dashboard_Image = 0x7f090008;
    public static final int Theme_ItemView_DoubleLine_Dashboard_Image_Settings = 0x7f090009;
    public static final int Theme_ItemView_DoubleLine_Friends = 0x7f09000a;
    public static final int Theme_ItemView_Header_Leaderboard = 0x7f09000b;
    public static final int Theme_ItemView_SubHeader_Leaderboard = 0x7f09000c;
    public static final int Theme_ItemView_DoubleLine_LeaderboardLoad = 0x7f09000e;
    public static final int Theme_ItemView_DoubleLine_Achievement = 0x7f09000f;
    public static final int Theme_ItemView_DoubleLine_Dialog = 0x7f090017;
    public static final int Theme_ItemView_AboutHead = 0x7f090018;
    public static final int Theme_ItemView_AboutLine = 0x7f090019;

    public R$style()
    {
    }
}
