package eu.bl.common;

/**
 * Animation resource IDs, both with type byte 0x04, entries 0 and 1.
 */
public final class R$anim {

    public static final int fade_in = 0x7f040000;
    public static final int fade_out = 0x7f040001;

    public R$anim()
    {
    }
}
