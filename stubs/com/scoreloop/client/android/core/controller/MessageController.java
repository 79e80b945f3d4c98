// Stand-in for the social client library's MessageController (the real library is not available):
// a submitted message is recorded in MessageController.messages and answered with success.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageController extends RequestController {
	/** A post to the target through the receivers' providers; the type of a message not set otherwise. */
	public static final Object TYPE_TARGET_INFERRED = "targetInferred";
	public static final Object TYPE_RECOMMENDATION = "recommendation";
	public static final Object RECEIVER_USER = "user";
	/** Every submitted message of the process, in order. */
	public static final List messages = new ArrayList();

	Object target, messageType = TYPE_TARGET_INFERRED;
	final List receivers = new ArrayList();
	String text;

	public MessageController(Session session, RequestControllerObserver observer) {
		super(session, observer);
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public void setMessageType(Object messageType) {
		this.messageType = messageType;
	}

	public Object getMessageType() {
		return messageType;
	}

	/** Adds the receiver kind (a SocialProvider, or RECEIVER_USER) followed by its users. */
	public void addReceiverWithUsers(Object receiverType, Object... users) {
		receivers.add(receiverType);
		Collections.addAll(receivers, users);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void submitMessage() {
		answer(() -> messages.add(this));
	}
}
