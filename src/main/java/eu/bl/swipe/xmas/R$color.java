package eu.bl.swipe.xmas;

/** Colors
 */
public final class R$color {
	/**
	 * Entry 1 is declared before entry 0. Only the values count.
	 */
	public static final int SemiTransparent=0x7f0a0001;
	public static final int FullTransparent=0x7f0a0000;
};
