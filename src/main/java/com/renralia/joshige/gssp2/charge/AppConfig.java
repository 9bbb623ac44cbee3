/*
 * Holds most settings in fields filled by load, while the start URL, the BGM flag and the
 * preferences file itself are read anew on every call. The setters for member id and token change
 * only the fields, so saveMemberInfo must run afterwards to write both. Every save uses commit, so
 * the file is written before the call returns. The parsers use no state and serve any caller, such
 * as the start-up and sync tasks reading the server's answers.
 */
package com.renralia.joshige.gssp2.charge;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;

import com.renralia.joshige.gssp2.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, kept in one shared preferences file, and the parsers for the query and
 * "key:value" texts that pages and the server send. A new instance has the saved values loaded.
 */
public class AppConfig {

	private Context context;
	private String appUserId = "";
	private String appPassword = "";
	private String autoLoginHash = "";
	private String memberId = "";
	private String authToken = "";
	private String topUrl = "";
	/**
	 * Filled only by loadAccountInfo, not by load, so getAccd and getFlagValue see "" until that
	 * has been called.
	 */
	private String accd = "";

	public AppConfig(Context context) {
		this.context = context;
		load();
	}

	/**
	 * Opened on every call rather than kept; the file name comes from a string resource.
	 */
	private SharedPreferences prefs() {
		return context.getSharedPreferences(context.getString(R.string.settings_file_key), Context.MODE_PRIVATE);
	}

	/**
	 * Missing values read as "" itself, so callers may compare them with "".
	 */
	public void load() {
		SharedPreferences prefs = prefs();
		appUserId = prefs.getString("AppUserId", "");
		appPassword = prefs.getString("AppPassword", "");
		autoLoginHash = prefs.getString("AutoLoginHash", "");
		memberId = prefs.getString("MemberId", "");
		authToken = prefs.getString("AuthToken", "");
		topUrl = prefs.getString("TopUrl", "");
	}

	public String getAppUserId() {
		return appUserId;
	}

	public String getAppPassword() {
		return appPassword;
	}

	public String getAutoLoginHash() {
		return autoLoginHash;
	}

	/**
	 * The app user that the game page hands over on the session URL.
	 */
	public void saveAppUser(String appUserId, String appPassword, String autoLoginHash) {
		this.appUserId = appUserId;
		this.appPassword = appPassword;
		this.autoLoginHash = autoLoginHash;
		// The fields change first, so this instance answers with the new user even before the
		// write finishes.
		prefs().edit().putString("AppUserId", appUserId).putString("AppPassword", appPassword)
				.putString("AutoLoginHash", autoLoginHash).commit();
	}

	public String getMemberId() {
		return memberId;
	}

	/**
	 * Changes only the cached field; saveMemberInfo must follow to persist it together with the
	 * token.
	 */
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void saveMemberInfo() {
		// Writes both cached member fields together, including a token that is still "" if none
		// was set.
		prefs().edit().putString("MemberId", memberId).putString("AuthToken", authToken).commit();
	}

	public String getTopUrl() {
		return topUrl;
	}

	public void setTopUrl(String topUrl) {
		this.topUrl = topUrl;
	}

	/**
	 * The top URL is also the start URL that the game opens with.
	 */
	public void saveTopUrl(String topUrl) {
		// Only the file changes: the cached topUrl keeps its old value until load runs again,
		// while getStartUrl sees the new one at once.
		prefs().edit().putString("TopUrl", topUrl).commit();
	}

	public String getStartUrl() {
		return prefs().getString("TopUrl", "");
	}

	public void saveAccd(String accd) {
		prefs().edit().putString("Accd", accd).commit();
	}

	public void loadAccountInfo() {
		accd = prefs().getString("Accd", "");
	}

	public String getAccd() {
		return accd;
	}

	/**
	 * "1" once an accd code from an ad link was saved, else "0".
	 */
	public String getFlagValue() {
		return accd.length() != 0 ? "1" : "0";
	}

	/**
	 * "0" for a Japanese locale, else "1".
	 */
	public String getRegionValue() {
		// Compares language codes only, so ja_JP or plain ja gives "0" and en_US gives "1".
		return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage()) ? "0" : "1";
	}

	public String getCountryValue() {
		return Locale.getDefault().getCountry();
	}

	public boolean isPremium() {
		return context.getString(R.string.premium_app).equals("1");
	}

	/**
	 * True on devices whose menu and back keys are on screen.
	 */
	public boolean hasNavigationBar() {
		// Both keys must be missing: a device with a hardware menu key or a back key reports
		// false.
		return !ViewConfiguration.get(context).hasPermanentMenuKey()
				&& !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	}

	/**
	 * Appended to the web view's user agent, so the server can tell the app from a browser.
	 */
	public String getUserAgentSuffix() {
		// Begins with a space so it stays apart from the default agent; the resource text comes
		// right before the literal "app".
		return " " + context.getString(R.string.CooksiteQueryTail) + "app";
	}

	public String getUserAgent() {
		// Used on requests made outside the web view, such as those of the start-up and sync
		// tasks.
		return WebSettings.getDefaultUserAgent(context) + getUserAgentSuffix();
	}

	public boolean isBgmEnabled() {
		// Defaults to true, so background music plays until the user turns it off.
		return prefs().getBoolean("BgmEnabled", true);
	}

	public void setBgmEnabled(boolean enabled) {
		prefs().edit().putBoolean("BgmEnabled", enabled).commit();
	}

	/**
	 * The value of key in a query such as "?a=b&c=d" (text before the first "?" is skipped), or ""
	 * when the key is absent.
	 */
	public String getQueryValue(String query, String key) {
		// With no "?", indexOf gives -1 and the whole text is parsed; e.g. "x?a=1&b=2" with key
		// "b" gives "2".
		String[] params = query.substring(query.indexOf('?') + 1).split("&");
		for (int i = 0; i < params.length; i++) {
			// Matching key plus "=" keeps key "a" from matching "ab=3"; with duplicate keys the
			// first one wins.
			if (params[i].startsWith(key + "=")) {
				return params[i].substring(key.length() + 1);
			}
		}
		return "";
	}

	/**
	 * The value of key in a text such as {"a":"b","c":"d"}: braces and quotes are dropped and the
	 * "key:value" pairs split on ",". "" when the key is absent.
	 */
	public String extractValue(String text, String key) {
		// e.g. {"status":"0","start_url":"u"} becomes the pairs status:0 and start_url:u.
		String[] pairs = text.replace("{", "").replace("}", "").replace("\"", "").split(",");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].trim().startsWith(key + ":")) {
				return pairs[i].trim().substring(key.length() + 1);
			}
		}
		return "";
	}

	/**
	 * A string member of a JSON object, or "" when the text is not JSON or has no such member.
	 */
	public String getJsonValue(String json, String key) {
		try {
			// optString turns non-string members such as numbers into text.
			return new JSONObject(json).optString(key, "");
		} catch (JSONException e) {
			return "";
		}
	}
}
