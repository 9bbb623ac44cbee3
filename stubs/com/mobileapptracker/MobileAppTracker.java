// Stand-in for the MobileAppTracker SDK: keeps what it is given so a run can see it; sends nothing.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One tracker per process, made by init. Every call only records its arguments in public fields.
 */
public class MobileAppTracker {

	private static MobileAppTracker instance = null;

	public final Context context;
	public final String advertiserId;
	public final String key;

	public boolean existingUser = false;
	/** Class name of the activity last passed to setReferralSources, or null. */
	public String referralSource = null;
	public int sessions = 0;
	/** Event names in the order measureAction was called. */
	public final List<String> actions = new ArrayList<String>();
	/** Revenue of each measured action, as "amount currency", in the same order as actions. */
	public final List<String> revenues = new ArrayList<String>();
	public String userId = null;
	/** Volatile: set from TrackingRunnable's own thread. */
	public volatile String androidId = null;

	private MobileAppTracker(Context context, String advertiserId, String key) {
		this.context = context;
		this.advertiserId = advertiserId;
		this.key = key;
	}

	/**
	 * Replaces any earlier tracker with a new, empty one.
	 */
	public static void init(Context context, String advertiserId, String key) {
		instance = new MobileAppTracker(context, advertiserId, key);
	}

	/**
	 * Returns the tracker made by init, or null before init.
	 */
	public static MobileAppTracker getInstance() {
		return instance;
	}

	public void setExistingUser(boolean existingUser) {
		this.existingUser = existingUser;
	}

	public void setReferralSources(Activity activity) {
		referralSource = activity.getClass().getName();
	}

	public void measureSession() {
		sessions++;
	}

	/**
	 * Drops items and refId, which the SDK sends with the action.
	 */
	public void measureAction(String event, List<MATEventItem> items, double revenue, String currency, String refId) {
		actions.add(event);
		revenues.add(revenue + " " + currency);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}
}
