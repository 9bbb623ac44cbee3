/*
 * Fetches the sync URL under the activity's base URL in the background and reads update_button
 * from the answer. Back on the main thread it always clears registerInProgress, which the tests
 * wait on, and enables the retry button only when the value is exactly "1".
 */
package com.renralia.joshige.gssp2;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Asks the server whether the second page button applies to this user, and turns it on if so.
 */
public class SyncTask extends AsyncTask<String, Integer, Long>{
	final WebviewActivity activity;
	boolean hasUpdate = false;

	public SyncTask(WebviewActivity activity){
		this.activity = activity;
	}

	@Override
	protected Long doInBackground(String... params){
		String str = ServerRequest.fetch(activity.baseUrl + activity.getString(R.string.syncUrl),
				activity.appConfig.getUserAgent(), new ArrayList<NameValuePair>());
		hasUpdate = activity.appConfig.extractValue(str, "update_button").equals("1");
		return 0L;
	}

	@Override
	protected void onPostExecute(Long result){
		activity.registerInProgress = false;
		if(hasUpdate){
			activity.hasUpdateButton = true;
			activity.retryButton.setEnabled(true);
		}
	}
}
