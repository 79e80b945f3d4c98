// Stand-in for the social client library's SocialProviderControllerObserver (the real library is not available).
package com.scoreloop.client.android.core.controller;

public interface SocialProviderControllerObserver {
	void socialProviderControllerDidFail(SocialProviderController controller, Throwable error);

	void socialProviderControllerDidEnterInvalidCredentials(SocialProviderController controller);

	void socialProviderControllerDidSucceed(SocialProviderController controller);

	void socialProviderControllerDidCancel(SocialProviderController controller);
}
