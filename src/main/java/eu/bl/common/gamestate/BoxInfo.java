/*
 * Record for one box, filled by BoxProgress.prepare from a resource string.
 */
package eu.bl.common.gamestate;

public final class BoxInfo {
    public String title;
    public int index, offset, group;
    public int[] levels;
}
