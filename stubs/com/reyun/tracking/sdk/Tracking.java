/*
 * Calls are kept as lines naming the method and its arguments, where the real SDK reports them
 * over the network.
 */
package com.reyun.tracking.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the reyun TrackingIO analytics SDK: prints each event it is handed, e.g.
 * {@code tracking setEvent(level_up)}, and keeps it in {@link #events} instead of sending it.
 */
public class Tracking {
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private static void track(String line) {
		events.add(line);
		System.out.println("tracking " + line);
	}

	public static void setEvent(String eventName) {
		track("setEvent(" + eventName + ")");
	}

	public static void setRegisterWithAccountID(String accountId) {
		track("setRegisterWithAccountID(" + accountId + ")");
	}

	public static void setLoginSuccessBusiness(String accountId) {
		track("setLoginSuccessBusiness(" + accountId + ")");
	}

	public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
		track("setPaymentStart(" + transactionId + ", " + paymentType + ", " + currencyType + ", " + currencyAmount + ")");
	}

	public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
		track("setPayment(" + transactionId + ", " + paymentType + ", " + currencyType + ", " + currencyAmount + ")");
	}
}
