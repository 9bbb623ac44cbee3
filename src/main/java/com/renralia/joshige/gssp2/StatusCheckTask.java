/*
 * Background task that posts a status query to the server, sending the WebView's cookies and the
 * configured user agent, and passes the response text to appConfig.extractValue for the status
 * fields. All network work happens in doInBackground, while the UI-thread hooks handleResult and
 * handleProgress are empty for subclasses to fill. The finally block always clears the activity's
 * registerInProgress flag. WebviewPageClient sets that flag before it executes this task, a login
 * task or a sync task, so these tasks do not overlap.
 */
package com.renralia.joshige.gssp2;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class StatusCheckTask extends AsyncTask<String, Integer, Long>{
	final WebviewActivity activity;

	public StatusCheckTask(WebviewActivity activity){
		this.activity = activity;
	}

	@Override
	protected void onPreExecute(){
	}

	@Override
	protected Long doInBackground(String... params){
		// The fixed 0 carries no outcome; the response is only handed to appConfig inside
		// fetchStatus.
		fetchStatus();
		return 0L;
	}

	protected void fetchStatus(){
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;

		String webRequestUrl = activity.baseUrl + activity.getString(R.string.statusUrl);
		HttpPost httpPost = new HttpPost(webRequestUrl);
		String userAgent = activity.appConfig.getUserAgent();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		// Redirects are not followed and Expect-Continue is off, so a 3xx response body passes the
		// below-400 check and is read like a normal reply.
		httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
		// Connection timeout is 5 s and read timeout is 10 s; a timeout throws into the empty
		// catch below and is ignored.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		params.setParameter("http.useragent", userAgent);

		CookieManager cookieManager = CookieManager.getInstance();
		// Sends the WebView's cookie for the status URL, so the request shares the session of the
		// pages shown in the WebView.
		String cookieStr = cookieManager.getCookie(webRequestUrl);

		httpPost.setHeader("Cookie", cookieStr);

		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("call_kind", "1"));
		try{
			httpPost.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
		}catch(UnsupportedEncodingException e1){
			e1.printStackTrace();
		}

		try{
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only statuses below 400 are parsed; lines are joined without separators before the
			// two fields are extracted.
			if (httpResponse.getStatusLine().getStatusCode() < 400) {
				inputStream = httpResponse.getEntity().getContent();
				inputStreamReader = new InputStreamReader(inputStream);
				bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String strLine;

				while((strLine = bufferedReader.readLine()) != null){
					stringBuilder.append(strLine);
				}

				String str = stringBuilder.toString();
				activity.appConfig.extractValue(str, "status");
				activity.appConfig.extractValue(str, "member_status");
			}
		}catch(Exception e){

		}finally{
			try{
				// Cleared first in finally, so the flag is reset even when the request or a close
				// call fails.
				activity.registerInProgress = false;
				if(bufferedReader != null){
					bufferedReader.close();
				}

				if(inputStream != null){
					inputStream.close();
				}

				if(inputStreamReader != null){
					inputStreamReader.close();
				}
			}catch(IOException e){

			}
			// Each task builds its own client, so its connections are released here.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values){
		handleProgress(values);
	}

	@Override
	protected void onPostExecute(Long result){
		handleResult(result);
	}

	protected void handleResult(Long result){
	}

	protected void handleProgress(Integer... values){

	}
}
