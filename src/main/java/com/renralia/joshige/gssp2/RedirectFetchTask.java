/*
 * A one-shot GET with its own client. Only a 3xx answer's Location survives to onPostExecute,
 * which loads it in the web view.
 */
package com.renralia.joshige.gssp2;

import android.os.AsyncTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches an app link's get URL without following redirects; a redirect's target is opened in
 * the web view.
 */
public class RedirectFetchTask extends AsyncTask<String, Integer, Long>{
	final WebviewActivity activity;
	final String url;
	String location = null;

	public RedirectFetchTask(WebviewActivity activity, String url){
		this.activity = activity;
		this.url = url;
	}

	@Override
	protected Long doInBackground(String... params){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// With redirects off, the 3xx answer itself comes back, so its Location header can be
		// read.
		httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
		try{
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			int status = httpResponse.getStatusLine().getStatusCode();
			Header header = httpResponse.getFirstHeader("Location");
			// Only statuses 300 to 399 that carry a Location count; a 200 or an error leaves
			// location null.
			if(status >= 300 && status < 400 && header != null){
				location = header.getValue();
			}
		}catch(Exception e){

		}finally{
			// Shut down on every path, including after an exception.
			httpClient.getConnectionManager().shutdown();
		}
		return 0L;
	}

	@Override
	protected void onPostExecute(Long result){
		// Cleared whatever the outcome; when location is null the web view is left as it is.
		activity.registerInProgress = false;
		if(location != null){
			activity.webView.loadUrl(location);
		}
	}
}
