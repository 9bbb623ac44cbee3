/*
 * A web view client can call canHandle to test a URL against the sessionUrl resource prefix, then
 * call handle to save its app_user_id, password and auto_login_hash query values. Absent values
 * are saved as "", overwriting earlier ones.
 */
package com.renralia.joshige.gssp2.charge;

import android.content.Context;

import com.renralia.joshige.gssp2.R;

/**
 * Takes the app's own session URL, on which the game page hands over the app user id, password
 * and auto-login hash, and saves them in AppConfig.
 */
public class SessionStore {

	private Context context;

	public SessionStore(Context context) {
		this.context = context;
	}

	public boolean canHandle(String url) {
		return url.startsWith(context.getString(R.string.sessionUrl));
	}

	public void handle(String url) {
		AppConfig appConfig = new AppConfig(context);
		appConfig.saveAppUser(appConfig.getQueryValue(url, "app_user_id"), appConfig.getQueryValue(url, "password"),
				appConfig.getQueryValue(url, "auto_login_hash"));
	}
}
