/*
 * post sends the form and gives the buffered response; fetch wraps post and readBody and turns any
 * IOException into "". Tasks that need headers call post and readBody themselves, and the others
 * call fetch.
 */
package com.renralia.joshige.gssp2;

import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The form POST that the server tasks share, set up as StatusCheckTask sets up its own: no
 * redirects, 5 s to connect, 10 s to read, the app's user agent and the web view's cookies. Each
 * post's client is shut down once its answer is read.
 */
class ServerRequest {

	static HttpResponse post(String url, String userAgent, List<NameValuePair> requestParams) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		params.setBooleanParameter("http.protocol.handle-redirects", false);
		// Without this the client would send Expect: 100-continue and wait before sending the form
		// body.
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		params.setParameter("http.useragent", userAgent);

		// Cookies for this URL come from CookieManager; null means none, and then no Cookie header
		// is set.
		String cookieStr = CookieManager.getInstance().getCookie(url);
		if (cookieStr != null) {
			httpPost.setHeader("Cookie", cookieStr);
		}
		// The form is URL-encoded in UTF-8.
		httpPost.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
		try {
			// The answer is read into memory, so the client can be shut down before it is returned.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			httpResponse.setEntity(new BufferedHttpEntity(httpResponse.getEntity()));
			return httpResponse;
		} finally {
			// Runs on every path, and an IOException from execute still reaches the caller.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * The answer's text to a post, or "" when the request fails or the server answers an error.
	 */
	static String fetch(String url, String userAgent, List<NameValuePair> requestParams) {
		try {
			return readBody(post(url, userAgent, requestParams));
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * The answer's text, or "" for an error status.
	 */
	static String readBody(HttpResponse httpResponse) throws IOException {
		// Redirects are off, so a 3xx answer reaches here and its body is read like a 200.
		if (httpResponse.getStatusLine().getStatusCode() >= 400) {
			return "";
		}
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
		StringBuilder stringBuilder = new StringBuilder();
		String strLine;
		// readLine drops line breaks, so "a\nb" comes back as "ab".
		while ((strLine = bufferedReader.readLine()) != null) {
			stringBuilder.append(strLine);
		}
		bufferedReader.close();
		return stringBuilder.toString();
	}
}
