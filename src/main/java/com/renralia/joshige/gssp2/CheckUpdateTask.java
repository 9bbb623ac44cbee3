/*
 * Runs in the background with the app's version_code as the only parameter. Once the answer is
 * read, minVersionCode and dialogType are set as statics on AttentionActivity. Last, both touch
 * flags are armed. The fields carry the raw strings from the worker thread to onPostExecute.
 */
package com.renralia.joshige.gssp2;

import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the server for the lowest version code it accepts and the update dialog's type, then lets
 * the splash take taps. When the server cannot be asked, minVersionCode 0 lets any tap go on.
 */
public class CheckUpdateTask extends AsyncTask<String, Integer, Long>{
	final AttentionActivity activity;
	String minVersion = "";
	String dialogType = "";

	public CheckUpdateTask(AttentionActivity activity){
		this.activity = activity;
	}

	@Override
	protected Long doInBackground(String... params){
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		try{
			// If the package is not found, version_code is left out and the request is still sent.
			int versionCode = activity.getPackageManager().getPackageInfo(activity.packageName, 0).versionCode;
			requestParams.add(new BasicNameValuePair("version_code", String.valueOf(versionCode)));
		}catch(PackageManager.NameNotFoundException e){

		}
		// fetch returns "" on any failure, so both extracted values then come from an empty
		// answer.
		String str = ServerRequest.fetch(activity.getString(R.string.updateCheckUrl),
				activity.settingsStore.getUserAgent(), requestParams);
		minVersion = activity.settingsStore.extractValue(str, "min_version");
		dialogType = activity.settingsStore.extractValue(str, "dialog_type");
		return 0L;
	}

	@Override
	protected void onPostExecute(Long result){
		try{
			// If min_version parses but dialog_type does not, minVersionCode is first set and then
			// reset to 0. If min_version fails, dialogType keeps its earlier value.
			AttentionActivity.minVersionCode = Integer.parseInt(minVersion);
			AttentionActivity.dialogType = Integer.parseInt(dialogType);
		}catch(NumberFormatException e){
			AttentionActivity.minVersionCode = 0;
		}
		// Armed whether or not the answer parsed.
		activity.touchArmed = true;
		activity.touchArmedFree = true;
	}
}
