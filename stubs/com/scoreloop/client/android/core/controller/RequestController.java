// Stand-in for the social client library's RequestController (the real library is not available):
// a request is answered later on the main looper, as an answer from a server would arrive, never
// inline.
package com.scoreloop.client.android.core.controller;

import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.core.model.Session;

public class RequestController {
	protected final Session session;
	private final RequestControllerObserver observer;

	RequestController(Session session, RequestControllerObserver observer) {
		this.session = session;
		this.observer = observer;
	}

	interface Request {
		void run() throws RequestControllerException;
	}

	/** Posts the request's server side; the observer then hears of its success or failure. */
	void answer(Request request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				request.run();
			}
			catch (RequestControllerException e) {
				observer.requestControllerDidFail(this, e);
				return;
			}
			observer.requestControllerDidReceiveResponse(this);
		});
	}
}
