// Stand-in for the Facebook SDK's AppEventsLogger: keeps what it is given so a run can see it; sends nothing.
package com.facebook;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Counts activations and keeps each logged purchase as "amount currency", e.g. "100 JPY".
 */
public class AppEventsLogger {

	public static int activations = 0;
	public static final List<String> purchases = new ArrayList<String>();

	public final String appId;

	private AppEventsLogger(String appId) {
		this.appId = appId;
	}

	/**
	 * Only counts, while the Facebook SDK's activateApp logs an app activation event.
	 */
	public static void activateApp(Context context, String appId) {
		activations++;
	}

	public static AppEventsLogger newLogger(Context context, String appId) {
		return new AppEventsLogger(appId);
	}

	public void logPurchase(BigDecimal amount, Currency currency) {
		purchases.add(amount.toPlainString() + " " + currency.getCurrencyCode());
	}
}
