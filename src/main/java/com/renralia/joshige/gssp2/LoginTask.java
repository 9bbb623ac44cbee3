/*
 * The worker thread posts the credentials and collects every Set-Cookie value and the status.
 * onPostExecute then copies the cookies into CookieManager only when the status was "0". Cookies
 * and the logged-in flag are kept as fields between the two threads.
 */
package com.renralia.joshige.gssp2;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Logs the app in to the game server and puts the session cookies it answers into the web
 * view's CookieManager. Kind 0 uses the app user id and password, kind 1 the member id and
 * auto-login hash. With restore set, the pending purchase is processed afterwards.
 */
public class LoginTask extends AsyncTask<String, Integer, Long>{
	final WebviewActivity activity;
	final int kind;
	final boolean restore;
	List<String> cookies = new ArrayList<String>();
	boolean loggedIn = false;

	public LoginTask(WebviewActivity activity, int kind, boolean restore){
		this.activity = activity;
		this.kind = kind;
		this.restore = restore;
	}

	@Override
	protected Long doInBackground(String... params){
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		// Any kind other than 0 takes the member-id branch.
		if(kind == 0){
			requestParams.add(new BasicNameValuePair("app_user_id", activity.appConfig.getAppUserId()));
			requestParams.add(new BasicNameValuePair("password", activity.appConfig.getAppPassword()));
		}else{
			requestParams.add(new BasicNameValuePair("member_id", activity.appConfig.getMemberId()));
			requestParams.add(new BasicNameValuePair("auto_login_hash", activity.appConfig.getAutoLoginHash()));
		}
		try{
			HttpResponse httpResponse = ServerRequest.post(activity.baseUrl + activity.getString(R.string.loginUrl),
					activity.appConfig.getUserAgent(), requestParams);
			// Headers are read before the body; the cookies are kept even when the status is not
			// "0", but only applied on success.
			for(Header header : httpResponse.getHeaders("Set-Cookie")){
				cookies.add(header.getValue());
			}
			String str = ServerRequest.readBody(httpResponse);
			// Only the exact status "0" counts as logged in; a missing or error answer gives ""
			// and false.
			loggedIn = activity.appConfig.extractValue(str, "status").equals("0");
		}catch(Exception e){

		}
		return 0L;
	}

	@Override
	protected void onPostExecute(Long result){
		// Cleared whatever the outcome, so another server task can start.
		activity.registerInProgress = false;
		if(loggedIn){
			for(String cookie : cookies){
				// Each cookie is set for baseUrl, so ServerRequest and the web view send it back
				// to that host.
				CookieManager.getInstance().setCookie(activity.baseUrl, cookie);
			}
			// Kind 1 also stores true under SpecialPrefToken.
			if(kind == 1){
				activity.getSharedPreferences(activity.getString(R.string.SpecialPrefTag), Context.MODE_PRIVATE)
						.edit().putBoolean(activity.getString(R.string.SpecialPrefToken), true).commit();
			}
		}
		// The purchase resumes even when the login failed.
		if(restore){
			activity.processPurchase();
		}
	}
}
