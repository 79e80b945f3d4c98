// Stand-in for the social client library's RequestControllerException (the real library is not
// available): a rejected request with the detail code of what was wrong (24 e-mail address, 32 image format).
package com.scoreloop.client.android.core.controller;

public class RequestControllerException extends Exception {
	private final int detail;

	RequestControllerException(int detail) {
		super("request rejected, detail " + detail);
		this.detail = detail;
	}

	public boolean hasDetail(int detail) {
		return this.detail == detail;
	}
}
