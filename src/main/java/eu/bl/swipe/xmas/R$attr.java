package eu.bl.swipe.xmas;

/** Attribute
 */
public final class R$attr {
	/**
	 * Attribute IDs use type byte 0x01, so ItemHeight at 0x7f010005 is entry 5 of the 0x7f
	 * package. A value that differs from the packaged resource table makes styled lookups read a
	 * different attribute.
	 */
	public static final int BackgroundImage=0x7f010000;
	public static final int BackgroundImageSelected=0x7f010001;
	public static final int ProgressBackground=0x7f010002;
	public static final int ProgressForeground=0x7f010003;
	public static final int ProgressPosition=0x7f010004;
	public static final int ItemHeight=0x7f010005;
	public static final int ItemWidth=0x7f010006;
	public static final int MainImageSize=0x7f010007;
	public static final int MainImagePosition=0x7f010008;
	public static final int MainImageShading=0x7f010009;
	public static final int MainImageSelector=0x7f01000a;
	public static final int Minor1ImageSize=0x7f01000b;
	public static final int Minor1ImagePosition=0x7f01000c;
	public static final int Minor1ImageShading=0x7f01000d;
	public static final int Minor1ImageSelector=0x7f01000e;
	public static final int Minor2ImageSize=0x7f01000f;
	public static final int Minor2ImagePosition=0x7f010010;
	public static final int Minor2ImageShading=0x7f010011;
	public static final int Minor2ImageSelector=0x7f010012;
	public static final int MainFontFace=0x7f010013;
	public static final int MainFontPosition=0x7f010014;
	public static final int MainFontDestination=0x7f010015;
	public static final int MainFontShading=0x7f010016;
	public static final int MainFontSelector=0x7f010017;
	public static final int Minor1FontFace=0x7f010018;
	public static final int Minor1FontPosition=0x7f010019;
	public static final int Minor1FontDestination=0x7f01001a;
	public static final int Minor1FontShading=0x7f01001b;
	public static final int Minor1FontSelector=0x7f01001c;
	public static final int Minor2FontFace=0x7f01001d;
	public static final int Minor2FontPosition=0x7f01001e;
	public static final int Minor2FontDestination=0x7f01001f;
	public static final int Minor2FontShading=0x7f010020;
	public static final int Minor2FontSelector=0x7f010021;
	/**
	 * The skip from 0x21 to 0x24 leaves no hole: entries 0x22 and 0x23 belong to Title and Line at
	 * the end of this class.
	 */
	public static final int SocialDashboardHead=0x7f010024;
	public static final int SocialDashboardLine=0x7f010025;
	public static final int SocialSettingsLine=0x7f010026;
	public static final int SocialFriendLine=0x7f010027;
	public static final int SocialFriendsLine=0x7f010028;
	public static final int SocialLeaderboardHead=0x7f010029;
	public static final int SocialLeaderboardHeadLine=0x7f01002a;
	public static final int SocialLeaderboardLine=0x7f01002b;
	public static final int SocialLeaderboardLoadLine=0x7f01002c;
	public static final int SocialAchievementHead=0x7f01002d;
	public static final int SocialAchievementLine=0x7f01002e;
	public static final int SocialAchievementToast=0x7f01002f;
	/**
	 * Entry 0x32 comes before 0x30 and 0x31 here. Code refers to these names and never to their
	 * position in the list.
	 */
	public static final int SocialProviderLine=0x7f010032;
	public static final int SocialImageToast=0x7f010030;
	public static final int SocialImageAndLongTextToast=0x7f010031;
	public static final int SocialBottomIcon=0x7f010033;
	public static final int SocialButton=0x7f010034;
	public static final int Line=0x7f010023;
	public static final int Title=0x7f010022;
};
