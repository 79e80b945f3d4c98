// Stand-in for the social client library's Money (the real library is not available).
package com.scoreloop.client.android.core.model;

import java.math.BigDecimal;

public class Money {
	private final BigDecimal amount;

	Money(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getAmount() {
		return amount;
	}
}
