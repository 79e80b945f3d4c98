package eu.bl.swipe.xmas;

/** XML resources
 */
public final class R$anim {
	/**
	 * Animation IDs use type byte 0x04; the low 16 bits hold the entry index.
	 */
	public static final int fade_in=0x7f040000;
	public static final int fade_out=0x7f040001;
};
