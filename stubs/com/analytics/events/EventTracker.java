// Stand-in for the analytics library's EventTracker (the real library is not available); does nothing.
package com.analytics.events;

public class EventTracker {
	public static void logEvent(String event) {
	}
}
