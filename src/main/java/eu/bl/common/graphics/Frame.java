/*
 * Wraps one public, mutable int id, set by the only constructor.
 */
package eu.bl.common.graphics;

public class Frame {
	public int id;

	public Frame(int id) {
		this.id = id;
	}
}
