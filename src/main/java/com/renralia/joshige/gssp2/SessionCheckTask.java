/*
 * Runs in the background with the stored app user id, keeps start_url only from an answer with
 * status "0", and on the UI thread saves it and fades the logo.
 */
package com.renralia.joshige.gssp2;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the server whether the stored app user still has a game, keeps the start URL it answers,
 * then fades the logo whatever the answer.
 */
public class SessionCheckTask extends AsyncTask<String, Integer, Long>{
	final LogoActivity activity;
	String startUrl = "";

	public SessionCheckTask(LogoActivity activity){
		this.activity = activity;
	}

	@Override
	protected Long doInBackground(String... params){
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("app_user_id", activity.settingsStore.getAppUserId()));
		String str = ServerRequest.fetch(activity.getString(R.string.sessionCheckUrl),
				activity.settingsStore.getUserAgent(), requestParams);
		// A failed request gives "", whose status is not "0", so startUrl stays "".
		if(activity.settingsStore.extractValue(str, "status").equals("0")){
			startUrl = activity.settingsStore.extractValue(str, "start_url");
		}
		return 0L;
	}

	@Override
	protected void onPostExecute(Long result){
		// An empty answer leaves any saved top URL as it was, without clearing it.
		if(!startUrl.equals("")){
			activity.settingsStore.saveTopUrl(startUrl);
		}
		activity.fadeOutLogo();
	}
}
