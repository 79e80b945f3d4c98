package eu.bl.swipe.xmas;

/** XML resources
 */
public final class R$menu {
	/**
	 * Menus use type byte 0x0b, and this is the only menu entry.
	 */
	public static final int gamemenu=0x7f0b0000;
};
