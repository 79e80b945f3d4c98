// Stand-in for the social client library's Range (the real library is not available).
package com.scoreloop.client.android.core.model;

public class Range {
	public final int location, length;

	public Range(int location, int length) {
		this.location = location;
		this.length = length;
	}
}
