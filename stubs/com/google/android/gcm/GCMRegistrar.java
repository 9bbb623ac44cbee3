// Stand-in for the GCM client library's GCMRegistrar: makes registration ids on this machine; talks to no server.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * Checks the device and manifest, and hands a locally made registration id to the app's
 * GCMIntentService.
 */
public final class GCMRegistrar {

	private static final String PREFS_NAME = "gcm_registrar";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException below API 8.
	 */
	public static void checkDevice(Context context) {
		// The GCM library's checkDevice also throws when the Google Services Framework package is
		// missing; this stub checks only the API level.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException when the manifest does not declare <package>.GCMIntentService.
	 */
	public static void checkManifest(Context context) {
		String serviceName = context.getPackageName() + ".GCMIntentService";
		try {
			context.getPackageManager().getServiceInfo(new ComponentName(context, serviceName), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Service " + serviceName + " is not declared in the manifest");
		}
	}

	/**
	 * Returns the stored registration id, or "" when none.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/**
	 * Makes a new id ("local-" + a random UUID), stores it and starts the app's GCMIntentService
	 * with a REGISTRATION intent carrying it as "registration_id".
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "local-" + UUID.randomUUID().toString();
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", regId);
		context.startService(intent);
	}

	/**
	 * Empty here, while the library's onDestroy unregisters the retry receiver it registered.
	 */
	public static void onDestroy(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
