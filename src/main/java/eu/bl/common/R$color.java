package eu.bl.common;

/**
 * Color resource IDs, type byte 0x0a, entries 0 and 1.
 */
public final class R$color {

    public static final int FullTransparent = 0x7f0a0000;
    public static final int SemiTransparent = 0x7f0a0001;

    public R$color()
    {
    }
}
