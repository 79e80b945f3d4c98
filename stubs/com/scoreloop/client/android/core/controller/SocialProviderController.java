// Stand-in for the social client library's SocialProviderController (the real library is not
// available): connecting always succeeds, answered later on the main looper.
package com.scoreloop.client.android.core.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.core.model.Server;
import com.scoreloop.client.android.core.model.SocialProvider;

public class SocialProviderController {
	private final String providerIdentifier;
	private final SocialProviderControllerObserver observer;

	private SocialProviderController(String providerIdentifier, SocialProviderControllerObserver observer) {
		this.providerIdentifier = providerIdentifier;
		this.observer = observer;
	}

	public static SocialProviderController getSocialProviderController(String providerIdentifier, SocialProviderControllerObserver observer) {
		return new SocialProviderController(providerIdentifier, observer);
	}

	/** Connects the provider for the current session's user. */
	public void connect(Activity activity) {
		new Handler(Looper.getMainLooper()).post(() -> {
			SocialProvider.getSocialProviderForIdentifier(providerIdentifier).connect(Server.currentSession().getUser());
			observer.socialProviderControllerDidSucceed(this);
		});
	}
}
