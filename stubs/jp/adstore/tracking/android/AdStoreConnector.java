// Stand-in for the AdStore tracking SDK: keeps what it is given so a run can see it; sends nothing.
package jp.adstore.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts track calls and keeps each event id in call order.
 */
public class AdStoreConnector {

	public static int trackCount = 0;
	public static final List<String> events = new ArrayList<String>();

	public static void track(Context context) {
		trackCount++;
	}

	public static void event(Context context, String eventId) {
		events.add(eventId);
	}
}
