/*
 * Holds three points plus weight and depth; matches tests, with exact float equality, whether this
 * equals another shifted by (dx, dy), and assignOffset copies that shifted form so a later match
 * with the same arguments holds.
 */
package eu.bl.common.graphics;

public class Bounds {
	public float weight, depth;
	public float x1, y1, x2, y2, x3, y3;

	public boolean matches(Bounds that, float dx, float dy) {
		return x1 == that.x1 + dx && y1 == that.y1 + dy && x2 == that.x2 + dx && y2 == that.y2 + dy && x3 == that.x3 + dx && y3 == that.y3 + dy && depth == that.depth && weight == that.weight;  
	}

	public void assignOffset(Bounds that, float dx, float dy) {
		x1 = that.x1 + dx; y1 = that.y1 + dy;
		x2 = that.x2 + dx; y2 = that.y2 + dy;
		x3 = that.x3 + dx; y3 = that.y3 + dy;
		depth = that.depth;
		weight = that.weight;
	}
}
