// Stand-in for the social client library's RequestControllerObserver (the real library is not available).
package com.scoreloop.client.android.core.controller;

public interface RequestControllerObserver {
	void requestControllerDidFail(RequestController controller, Exception exception);

	void requestControllerDidReceiveResponse(RequestController controller);
}
