/*
 * Posts the static gcmRegistrationId, and stores a non-empty code from the answer under
 * LoginPrefToken in the LoginPref preferences.
 */
package com.renralia.joshige.gssp2;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the GCM registration id to the server and keeps the code it answers, so the id is sent
 * only once.
 */
public class RegistrationTask extends AsyncTask<String, Integer, Long>{
	final WebviewActivity activity;
	String loginCode = "";

	public RegistrationTask(WebviewActivity activity){
		this.activity = activity;
	}

	@Override
	protected Long doInBackground(String... params){
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("registration_id", WebviewActivity.gcmRegistrationId));
		// fetch gives "" on failure, so code extracts to "" and nothing is saved.
		String str = ServerRequest.fetch(activity.baseUrl + activity.getString(R.string.registrationUrl),
				activity.appConfig.getUserAgent(), requestParams);
		loginCode = activity.appConfig.extractValue(str, "code");
		return 0L;
	}

	@Override
	protected void onPostExecute(Long result){
		// Cleared before the result is checked, so a failed attempt can be retried.
		activity.registerInProgress = false;
		// An empty code leaves any code saved earlier in place.
		if(!loginCode.equals("")){
			activity.getSharedPreferences(activity.getString(R.string.LoginPrefTag), Context.MODE_PRIVATE)
					.edit().putString(activity.getString(R.string.LoginPrefToken), loginCode).commit();
		}
	}
}
