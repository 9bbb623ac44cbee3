/*
 * Runs the start-up request off the main thread. onPreExecute shows a progress dialog.
 * doInBackground posts the mode and any extra fields, and keeps start_url only when status is "0".
 * onPostExecute, back on the main thread, dismisses the dialog and routes on whether a URL
 * arrived. The startUrl field carries the outcome between the two threads, since the Long result
 * is always 0.
 */
package com.renralia.joshige.gssp2;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the band chosen on the account screen to the server and opens the game at the start URL
 * it answers; a guest sees the prologue movie first. A failed request shows the error dialog.
 */
public class StartupTask extends AsyncTask<String, Integer, Long>{
	final NonmemberActivity activity;
	final int mode;
	/**
	 * Stays "" unless the server answered status "0"; onPostExecute treats "" as a failed request.
	 */
	String startUrl = "";

	public StartupTask(NonmemberActivity activity, int mode){
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	protected void onPreExecute(){
		activity.showProgress("通信中・・・");
	}

	/**
	 * Empty hook, called after mode is added; an override can append further fields to the
	 * request.
	 */
	protected void addParams(List<NameValuePair> requestParams){
	}

	@Override
	protected Long doInBackground(String... params){
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("mode", String.valueOf(mode)));
		addParams(requestParams);
		String str = ServerRequest.fetch(activity.getString(R.string.startupUrl),
				activity.settingsStore.getUserAgent(), requestParams);
		if(activity.settingsStore.extractValue(str, "status").equals("0")){
			startUrl = activity.settingsStore.extractValue(str, "start_url");
		}
		return 0L;
	}

	@Override
	protected void onPostExecute(Long result){
		activity.progressDialog.dismiss();
		if(startUrl.equals("")){
			activity.showCommError();
			return;
		}
		activity.settingsStore.saveTopUrl(startUrl);
		if(mode == activity.modeGuest){
			activity.startActivity(new Intent(activity, MoviePlayerActivity.class));
		}else{
			activity.startActivity(new Intent(activity, WebviewActivity.class));
		}
		activity.finish();
	}
}
