package eu.bl.common;

/**
 * Raw resource IDs, type byte 0x05; mraid is entry 0.
 */
public final class R$raw {

    public static final int mraid = 0x7f050000;

    public R$raw()
    {
    }
}
