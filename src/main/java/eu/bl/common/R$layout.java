package eu.bl.common;

/**
 * Layout resource IDs, type byte 0x03. For example, mainmenu at 0x7f030006 is entry 6.
 */
public final class R$layout {

    public static final int dashboard = 0x7f030000;
    public static final int inputdialog = 0x7f030002;
    public static final int leaderboard = 0x7f030003;
    public static final int listdialog = 0x7f030004;
    public static final int listlayout = 0x7f030005;
    public static final int mainmenu = 0x7f030006;
    public static final int mraid_browser = 0x7f030007;
    public static final int sociallist = 0x7f030008;
    public static final int splashscreenlayout = 0x7f030009;
    public static final int video_loading_progress = 0x7f03000a;

    public R$layout()
    {
    }
}
