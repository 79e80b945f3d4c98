// Stand-in for the analytics library's session/event facade com.a.a.f (the real library is not
// available); every call does nothing.
package com.a.a;

import android.content.Context;

public class f {
	public static void a(boolean enable) {
	}

	public static void a(String event) {
	}

	public static void a(Context context) {
	}

	public static void a(Context context, String key) {
	}

	public static void a(String tag, String message, String where) {
	}
}
