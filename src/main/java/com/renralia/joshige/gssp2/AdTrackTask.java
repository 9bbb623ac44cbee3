/*
 * StartupTask variant whose request also carries the stored accd value, and which calls
 * AdStoreConnector.track after the server answers with a start URL.
 */
package com.renralia.joshige.gssp2;

import java.util.List;

import jp.adstore.tracking.android.AdStoreConnector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * StartupTask for users who came by an ad link: the saved accd code goes with the request, and
 * the start is reported to the ad tracker.
 */
public class AdTrackTask extends StartupTask{

	public AdTrackTask(NonmemberActivity activity, int mode){
		super(activity, mode);
	}

	@Override
	protected void addParams(List<NameValuePair> requestParams){
		requestParams.add(new BasicNameValuePair("accd", activity.settingsStore.getAccd()));
	}

	@Override
	protected void onPostExecute(Long result){
		// An empty startUrl skips tracking; the superclass's onPostExecute still runs afterwards
		// in both cases.
		if(!startUrl.equals("")){
			AdStoreConnector.track(activity.getApplicationContext());
		}
		super.onPostExecute(result);
	}
}
