// Stand-in for the AdWords conversion tracking SDK's remarketing reporter: keeps what it is given so a run can see it; sends nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a copy of the params of every report, in call order; the last one is at the end.
 */
public class AdWordsRemarketingReporter {

	public static final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();

	public static void a(Context context, String conversionId, Map<String, Object> params) {
		reports.add(new HashMap<String, Object>(params));
	}
}
