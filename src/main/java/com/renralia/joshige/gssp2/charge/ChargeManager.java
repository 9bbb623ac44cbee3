/*
 * Follows one in-app coin charge through URLs caught from a web view, and keeps its progress in
 * SharedPreferences so a restart can pick it up again. processUrl handles three URL kinds: a
 * charge request whose Base64 send_data gives the sns id, charge info id, product id and callback;
 * a completion notice whose query gives a result and a callback; and an error notice whose query
 * gives a status. Each kind moves the action code and saves it with saveState. buildSendData later
 * packs the saved purchase data, the signature and the persisted response code into a Base64 JSON
 * payload. On a successful result, tracking events are sent for the product id.
 */
package com.renralia.joshige.gssp2.charge;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.AppEventsLogger;
import com.mobileapptracker.MATEventItem;
import com.renralia.joshige.gssp2.LogoActivity;
import com.renralia.joshige.gssp2.R;
import com.renralia.joshige.gssp2.WebviewActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import jp.adstore.tracking.android.AdStoreConnector;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeManager{

	/**
	 * Whole yen prices logged through AppEventsLogger. Product ids ending in 85, 450 and 850 map
	 * to 100, 500 and 900; the other three ids match their price.
	 */
	public static final Integer PRICE_100 = 100;
	public static final Integer PRICE_500 = 500;
	public static final Integer PRICE_900 = 900;
	public static final Integer PRICE_1900 = 1900;
	public static final Integer PRICE_3100 = 3100;
	public static final Integer PRICE_4800 = 4800;

	/**
	 * The same prices as doubles, passed as revenue to the tracker's measureAction.
	 */
	public static final Double PRICE_100_AMOUNT = 100.0;
	public static final Double PRICE_500_AMOUNT = 500.0;
	public static final Double PRICE_900_AMOUNT = 900.0;
	public static final Double PRICE_1900_AMOUNT = 1900.0;
	public static final Double PRICE_3100_AMOUNT = 3100.0;
	public static final Double PRICE_4800_AMOUNT = 4800.0;

	private String currency = "JPY";
	/**
	 * Unit price for every MATEventItem; no shown code assigns it after this line.
	 */
	private double price = 100;

	private String url = "";
	private String chargeInfoId = "";
	private String snsId = "";
	private String productId = "";
	private String callBackUrl = "";
	private String responseCallback = "";
	private int result = 0;
	private int settlementStatus = 0;
	private int responseCode = 0;
	private int status = 0;
	private String queryChargeInfoId = "";

	private int action = 0; //0: do nothing, 1: has request, 2: has reponse, 3: success, 4: failed/canceled

	private String itemType = "";
	private String purchaseData = "";
	/**
	 * Static, so every ChargeManager instance reads and writes one shared value, and reset or
	 * loadState on any instance clears it for all.
	 */
	public static String signature = "";

	private String appId = "";
	private String analyticsFlag = "";
	private String mediaFlag = "";

	Context context = null;

	/**
	 * Restores the saved charge and response code first, so a charge cut short by a restart
	 * resumes at its stored action.
	 */
	public ChargeManager(Context context, String appId, String analyticsFlag, String mediaFlag) {
		this.context = context;
		loadState();
		loadResponseCode();

		this.appId = appId;
		this.analyticsFlag = analyticsFlag;
		this.mediaFlag = mediaFlag;
	}

	/* clear
	 */

	private void reset() {
		// Clears the charge fields only; responseCode, appId, analyticsFlag and mediaFlag keep
		// their values.
		this.url = "";
		this.chargeInfoId = "";

		this.snsId = "";
		this.productId = "";

		this.callBackUrl = "";
		this.responseCallback = "";
		this.result = 0;
		this.action = 0;
		this.itemType = "";
		this.purchaseData = "";
		// Clearing this static field also clears the signature seen by other instances.
		signature = "";

		this.settlementStatus = 0;

		this.status = 0;
		this.queryChargeInfoId = "";
	}

	/**
	 * Reads the text after the first '=' in url, turns '_' back into '+', Base64-decodes it, then
	 * strips braces and quotes. For example {"sns_id":"a","product_id":"p"} becomes
	 * sns_id:a,product_id:p, and each pair is matched by its key prefix.
	 */
	private void parseSendData() {
		if(-1 != url.indexOf('=')) {
			int index = url.indexOf('=');
			String part = url.substring(index + 1);
			part = part.replace( "_", "+" ); //'+' of the Base64 data is sent as '_'
			 try {
				 // If decoding throws IllegalArgumentException, part keeps the undecoded text with
				 // '_' replaced. Any other exception is rethrown unchecked.
				 byte[] decode = Base64.decode( url.substring(index + 1).replace( "_", "+" ), Base64.NO_WRAP );
				 part = new String(decode);
				 part = part.replace( "{", "" );
				 part = part.replace( "}", "" );
				 part = part.replaceAll( "\"", "" );
				} catch( IllegalArgumentException e ) {
				} catch( Exception e ) {
				 throw new RuntimeException(e);
				}
			// Several pairs are split on commas, and here call_back is URL-decoded as UTF-8. The
			// single-pair branch below stores call_back as it stands.
			if(-1 != part.indexOf(',')) {
				String[] params = part.split(",");
				for(int i=0; params.length > i; i++) {
					if(params[i].startsWith("sns_id:")) {
						snsId = params[i].substring("sns_id:".length());
					}else if(params[i].startsWith("u_charge_info_id:")) {
						chargeInfoId = params[i].substring("u_charge_info_id:".length());
					}else if(params[i].startsWith("product_id:")) {
						productId = params[i].substring("product_id:".length());
					}else if(params[i].startsWith("call_back:")) {
						try {
							callBackUrl = URLDecoder.decode(params[i].substring("call_back:".length()), "utf-8");
						} catch (UnsupportedEncodingException e) {
							//do nothing
						}
					}
				}
			}else {
				if(part.startsWith("sns_id:")) {
					snsId = part.substring("sns_id:".length());
				}else if(part.startsWith("u_charge_info_id:")) {
					chargeInfoId = part.substring("u_charge_info_id:".length());
				}else if(part.startsWith("product_id:")) {
					productId = part.substring("product_id:".length());
				}else if(part.startsWith("call_back:")) {
					callBackUrl = part.substring("call_back:".length());
				}
			}
		}
	}

	//url query: result, call_back
	private void parseResponseQuery() {
		// Reads the query after the first '?' and splits it on '&'.
		// "...Notify?result=1&call_back=x" gives result 1 and responseCallback "x". A non-numeric
		// result makes parseInt throw NumberFormatException.
		if(-1 != url.indexOf('?')) {
			int index = url.indexOf('?');
			String part = url.substring(index + 1);
			if(-1 != part.indexOf('&')) {
				String[] params = part.split("&");
				for(int i=0; params.length > i; i++) {
					if(params[i].startsWith("result=")) {
						result = Integer.parseInt(params[i].substring("result=".length()));
					}else if(params[i].startsWith("call_back=")) {
						responseCallback = params[i].substring("call_back=".length());
						try {
							URLEncoder.encode(responseCallback,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							//do nothing
						}
					} 
				}
			}else {
				if(part.startsWith("result=")) {
					result = Integer.parseInt(part.substring("result=".length()));
				}else if(part.startsWith("call_back=")) {
					responseCallback = part.substring("call_back=".length());
					try {
						URLEncoder.encode(responseCallback,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						//do nothing
					}
				}
			}
		}
	}

	/**
	 * Works like parseResponseQuery but on the argument rather than the url field, filling status
	 * and queryChargeInfoId. A missing status leaves it at its current value.
	 */
	private void parseChargeQuery(String url) {
		if(-1 != url.indexOf('?')) {
			int index = url.indexOf('?');
			String part = url.substring(index + 1);
			if(-1 != part.indexOf('&')) {
				String[] params = part.split("&");
				for(int i=0; params.length > i; i++) {
					if(params[i].startsWith("status=")) {
						status = Integer.parseInt(params[i].substring("status=".length()));
					}else if(params[i].startsWith("u_charge_info_id=")) {
						queryChargeInfoId = params[i].substring("u_charge_info_id=".length());
					} 
				}
			}else {
				if(part.startsWith("status=")) {
					status = Integer.parseInt(part.substring("status=".length()));
				}else if(part.startsWith("u_charge_info_id=")) {
					queryChargeInfoId = part.substring("u_charge_info_id=".length());
				}
			}
		}
	}

	/**
	 * Sends one AdStore event for each of the six known product ids; any other id sends nothing.
	 */
	private void reportAdStoreEvent() {
		if(productId.equals("com.renralia.j.gssp.85")) {
			AdStoreConnector.event(context, "gglggspjoshi9");
		}else if(productId.equals("com.renralia.j.gssp.450")) {
			AdStoreConnector.event(context, "gglggspjoshi10");
		}else if(productId.equals("com.renralia.j.gssp.850")) {
			AdStoreConnector.event(context, "gglggspjoshi11");
		}else if(productId.equals("com.renralia.j.gssp.1900")) {
			AdStoreConnector.event(context, "gglggspjoshi4");
		}else if(productId.equals("com.renralia.j.gssp.3100")) {
			AdStoreConnector.event(context, "gglggspjoshi5");
		}else if(productId.equals("com.renralia.j.gssp.4800")) {
			AdStoreConnector.event(context, "gglggspjoshi6");
		}
	}

	/**
	 * For a known product, builds a one-item list and records two actions: the product-specific
	 * name and "Purchase", each with the same list, revenue and currency. Unknown ids record
	 * nothing.
	 */
	private void reportMatPurchase() {
		if(productId.equals("com.renralia.j.gssp.85")) {
			MATEventItem item = new MATEventItem("gglggspjoshi9",1, price, PRICE_100_AMOUNT);
            List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
	        eventItems.add(item);
			LogoActivity.tracker.measureAction("gglggspjoshi9", eventItems, PRICE_100_AMOUNT, currency, "");
			LogoActivity.tracker.measureAction("Purchase", eventItems, PRICE_100_AMOUNT, currency, "");
		}else if(productId.equals("com.renralia.j.gssp.450")) {
			MATEventItem item = new MATEventItem("gglggspjoshi10",6, price, PRICE_500_AMOUNT);
            List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
	        eventItems.add(item);
			LogoActivity.tracker.measureAction("gglggspjoshi10", eventItems, PRICE_500_AMOUNT, currency, "");
			LogoActivity.tracker.measureAction("Purchase", eventItems, PRICE_500_AMOUNT, currency, "");
		}else if(productId.equals("com.renralia.j.gssp.850")) {
			MATEventItem item = new MATEventItem("gglggspjoshi11",12, price, PRICE_900_AMOUNT);
            List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
	        eventItems.add(item);
			LogoActivity.tracker.measureAction("gglggspjoshi11", eventItems, PRICE_900_AMOUNT, currency, "");
			LogoActivity.tracker.measureAction("Purchase", eventItems, PRICE_900_AMOUNT, currency, "");
		}else if(productId.equals("com.renralia.j.gssp.1900")) {
			MATEventItem item = new MATEventItem("gglggspjoshi4",30, price, PRICE_1900_AMOUNT);
            List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
	        eventItems.add(item);			
			LogoActivity.tracker.measureAction("gglggspjoshi4", eventItems, PRICE_1900_AMOUNT, currency, "");
			LogoActivity.tracker.measureAction("Purchase", eventItems, PRICE_1900_AMOUNT, currency, "");
		}else if(productId.equals("com.renralia.j.gssp.3100")) {
			MATEventItem item = new MATEventItem("gglggspjoshi5",50, price, PRICE_3100_AMOUNT);
            List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
	        eventItems.add(item);
			LogoActivity.tracker.measureAction("gglggspjoshi5", eventItems, PRICE_3100_AMOUNT, currency, "");
			LogoActivity.tracker.measureAction("Purchase", eventItems, PRICE_3100_AMOUNT, currency, "");
		}else if(productId.equals("com.renralia.j.gssp.4800")) {
			MATEventItem item = new MATEventItem("gglggspjoshi6",80, price, PRICE_4800_AMOUNT);
            List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
	        eventItems.add(item);			
			LogoActivity.tracker.measureAction("gglggspjoshi6", eventItems, PRICE_4800_AMOUNT, currency, "");
			LogoActivity.tracker.measureAction("Purchase", eventItems, PRICE_4800_AMOUNT, currency, "");
		}
	}

	/**
	 * Logs the matching whole-yen price as a BigDecimal, with the currency taken from
	 * Locale.JAPAN. The logger is created even when the product id matches none.
	 */
	private void reportFacebookPurchase() {
		AppEventsLogger logger = AppEventsLogger.newLogger(context, "YOUR_FACEBOOK_APP_ID");
		if(productId.equals("com.renralia.j.gssp.85")) {
			logger.logPurchase(new BigDecimal(PRICE_100), Currency.getInstance(Locale.JAPAN));
		}else if(productId.equals("com.renralia.j.gssp.450")) {
			logger.logPurchase(new BigDecimal(PRICE_500), Currency.getInstance(Locale.JAPAN));
		}else if(productId.equals("com.renralia.j.gssp.850")) {
			logger.logPurchase(new BigDecimal(PRICE_900), Currency.getInstance(Locale.JAPAN));
		}else if(productId.equals("com.renralia.j.gssp.1900")) {
			logger.logPurchase(new BigDecimal(PRICE_1900), Currency.getInstance(Locale.JAPAN));
		}else if(productId.equals("com.renralia.j.gssp.3100")) {
			logger.logPurchase(new BigDecimal(PRICE_3100), Currency.getInstance(Locale.JAPAN));
		}else if(productId.equals("com.renralia.j.gssp.4800")) {
			logger.logPurchase(new BigDecimal(PRICE_4800), Currency.getInstance(Locale.JAPAN));
		}
	}

	/* check url, return true when required parameters are missing or unexpected
	 */
	private boolean isIncomplete() {
		// A request counts as complete only when all four fields filled by parseSendData are
		// non-empty.
		if(url.startsWith("http://joshige/chargeRequest?send_data=")) {
			if(getSnsId().length() == 0 || getChargeInfoId().length() == 0 || getProductId().length() == 0 || getCallBackUrl().length() == 0) {
				return true;
			}
		}else if(url.startsWith("http://gssp2/coinChargeCompNotify")) {
			if(getResponseCallback().length() == 0) {
				return true;
			}
			// Results 1 and 7 need both purchase data and signature. Result 2 needs both empty.
			// Results 3 and 4 fail only when both are present. Any other result fails, including 0
			// when the query has no result.
			switch(getResult()) {
			case 1:
				if(getPurchaseData().length() == 0 || getSignature().length() == 0) {
					return true;
				}
				break;
			case 2:
				if(getPurchaseData().length() != 0 || getSignature().length() != 0) {
					return true;
				}
				break;
			case 3:
				if(getPurchaseData().length() != 0 && getSignature().length() != 0) {
					return true;
				}
				break;
			case 4:
				if(getPurchaseData().length() != 0 && getSignature().length() != 0) {
					return true;
				}
				break;
			case 7:
				if(getPurchaseData().length() == 0 || getSignature().length() == 0) {
					return true;
				}
				break;
			default:
				return true;
			}
		}
		// A URL of neither kind, such as the error notice, always passes.
		return false;
	}

	/**
	 * True exactly for the three prefixes that processUrl acts on.
	 */
	public boolean isChargeUrl(String url) {
		if(url.startsWith("http://joshige/chargeRequest?send_data=") ||
				url.startsWith("http://gssp2/coinChargeCompNotify") ||
				url.startsWith("http://joshige/charge/chargeResponseError")) {
			return true;
		}else {
			return false;
		}
	}

	/* process url, return:
	 * 1: accepted
	 * 2: rejected, response is incomplete
	 * 3: ignored, already has another code
	 */

	public int processUrl(String url) {
		if(url.startsWith("http://joshige/chargeRequest?send_data=")) {
			// Stored before the action check, so the newest request URL is kept even when the
			// request itself is ignored.
			saveRequestUrl(url);
			// While any charge is in progress (action other than 0), the saved charge is reloaded
			// untouched and 3 is returned.
			if(0 != getAction()) {
				loadState();
				return 3;
			}
			reset();
			this.url = url;
			parseSendData();
			// A complete request waits at action 1 for the charge screen, which sets action 2 with
			// the store's answer; buildSendData builds a payload only for action 2.
			if(isIncomplete()) {
				// An incomplete request skips the wait and goes straight to action 2, so
				// buildSendData builds its payload at once.
				setAction(2);
			}else {
				setAction(1);
			}
			saveState();
		}else if(url.startsWith("http://gssp2/coinChargeCompNotify")) {
			// A completion notice is accepted only after the response stage has set action 2.
			if(2 != getAction()) {
				loadState();
				return 3;
			}
			this.url = url;
			parseResponseQuery();
			// The saved state is reloaded, which drops the values just parsed, and 2 is returned.
			if(isIncomplete()) {
				loadState();
				return 2;
			}
			// Tracking runs only on success and only when analyticsFlag is "0"; the AdStore event
			// also needs mediaFlag "0" or "1".
			if(1 == getResult() || 7 == getResult()) {
				setAction(3);
				if (analyticsFlag.equals("0")){
					if(mediaFlag.equals("0") || mediaFlag.equals("1")){
						reportAdStoreEvent();
					}
					reportMatPurchase();
					reportFacebookPurchase();
				}
			}else if(2 == getResult() || 3 == getResult()) {
				setAction(4);
				saveRequestUrl("");
			}else {
				if(WebviewActivity.purchaseInProgress){
					WebviewActivity.purchaseInProgress = false;
					setAction(0);
				}else if(WebviewActivity.soundEnabled){
					WebviewActivity.soundEnabled = false;
					WebviewActivity.confirmOnResume = false;
					return 3;
				}else{
					setAction(4);
					saveRequestUrl("");
				}
			}
			saveState();
		}else if(url.startsWith("http://joshige/charge/chargeResponseError")) {
			// The error notice is taken at any action. It reloads the saved charge and reads
			// status from the query.
			loadState();
			parseChargeQuery(url);
			// Status 2 marks the charge failed. Any other status, including 0 when the query has
			// none, sends it back to action 2.
			if(2 == status) {
				setAction(4);
			}else {
				setAction(2);
			}
			saveRequestUrl("");
			saveState();
		}
		// Also returned for URLs with none of the three prefixes, which change nothing.
		return 1;
	}

	/* getter/setter
	 */
	public int getAction() {
		return this.action;
	}

	/**
	 * Changes memory only; the action persists only after a later saveState.
	 */
	public void setAction(int action) {
		this.action = action;
	}

	public String getUrl() {
		return this.url;
	}

	public String getChargeInfoId() {
		return this.chargeInfoId;
	}

	public String getSnsId() {
		return this.snsId;
	}

	public String getProductId() {
		return this.productId;
	}

	public String getCallBackUrl() {
		return this.callBackUrl;
	}

	public String getResponseCallback() {
		return this.responseCallback;
	}

	public void setResponseCallback(String responseCallback) {
		this.responseCallback = responseCallback;
	}

	public int getResult() {
		return this.result;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getItemType() {
		return this.itemType;
	}

	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}

	public String getPurchaseData() {
		return this.purchaseData;
	}

	public void setSignature(String signature) {
		// Writes the static field shared by all instances.
		ChargeManager.signature = signature;
	}

	public String getSignature() {
		return signature;
	}

	public int getSettlementStatus() {
		return this.settlementStatus;
	}

	/**
	 * Memory only. buildSendData first reloads the stored code, which overwrites this value
	 * whenever one was saved, so call saveResponseCode to keep it.
	 */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return this.responseCode;
	}

	/**
	 * Maps the response code to a settlement status: 0 gives 0, 1 gives 1, and any other code
	 * gives 2 and is also sent as play_store_error_code. For example, code 7 gives settlement 2
	 * with error code 7.
	 */
	public String buildSendData() {
		int settlementStatus = 0;
		int playStoreErrorCode = 0;

		loadResponseCode();
		if(0 == responseCode) {
			settlementStatus = 0;
		}else if(1 == responseCode) {
			settlementStatus = 1;
		}else {
			settlementStatus = 2;
			playStoreErrorCode = getResponseCode();
		}
		this.settlementStatus = settlementStatus;
		// Persists the new settlement status before the payload is built.
		saveState();

		String sData = "";

		// Only action 2 builds JSON. Any other action, or a JSONException, leaves sData empty, and
		// the result is just "send_data=".
		switch(getAction()) {
			case 2:
				JSONObject json_obj = new JSONObject();
				try {
					AppConfig appConfig = new AppConfig(context);

					// With code 0 the id comes from the developerPayload entry of the purchase
					// data, read through AppConfig. Otherwise the id parsed from the request is
					// used.
					String chargeInfoId = appConfig.getJsonValue(getPurchaseData(), "developerPayload");
					if(0 == responseCode) {
						json_obj.put("u_charge_info_id", chargeInfoId);
					}else {
						json_obj.put("u_charge_info_id", getChargeInfoId());
					}
					json_obj.put("signature_data", getSignature());
					json_obj.put("signed_data", getPurchaseData());
					json_obj.put("play_store_error_code", playStoreErrorCode);
					json_obj.put("app_id", appId);
					json_obj.put("sns_id", getSnsId());
					json_obj.put("settlement_status", getSettlementStatus());
				  	sData = json_obj.toString();
				} catch (JSONException e) {
				}
			break;
		}
		sData = "send_data=" + Base64.encodeToString(sData.getBytes(), Base64.NO_WRAP);
		// Mirrors parseSendData, which turns '_' back into '+'.
		sData = sData.replace("+", "_");	//'+' is sent as '_'
		return sData;
	}

	/**
	 * Persists the fields loadState reads back, and the keys must match it. The response code and
	 * the request URL have their own methods. commit writes synchronously.
	 */
	public void saveState() {
		SharedPreferences.Editor prefsE = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
		prefsE.putString("Url", getUrl());
		prefsE.putInt("Action", getAction());
		prefsE.putString("ItemType", getItemType());
		prefsE.putInt("SettlementStatus", getSettlementStatus());
		prefsE.putString("PurchaseDate", getPurchaseData());
		prefsE.putString("Signature", getSignature());
		prefsE.commit();
	}

	/**
	 * reset comes first, so fields with no saved key start empty. snsId, productId, result and the
	 * callbacks are then rebuilt by parsing the saved URL again.
	 */
	public void loadState() {
		reset();
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		this.url = prefs.getString("Url","");
		this.action = prefs.getInt("Action", 0);
		this.itemType = prefs.getString("ItemType", "");
		this.settlementStatus = prefs.getInt("SettlementStatus", 0);
		this.purchaseData = prefs.getString("PurchaseDate", "");
		signature = prefs.getString("Signature", "");
		parseSendData();
		parseResponseQuery();
	}

	public void saveResponseCode() {
		SharedPreferences.Editor prefsE = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
		prefsE.putInt("ResponseCode", responseCode);
		prefsE.commit();
	}

	public void loadResponseCode() {
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// -1 marks a code that was never stored, so a stored -1 is ignored and the current value
		// stays.
		int responseCode = prefs.getInt("ResponseCode", -1);
		if(responseCode != -1) this.responseCode = responseCode;
	}

	/**
	 * Uses the key "RequestUrl", separate from the "Url" kept by saveState. processUrl clears it
	 * with "" when a charge fails or reports an error.
	 */
	public void saveRequestUrl(String requestUrl) {
		SharedPreferences.Editor prefsE = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
		prefsE.putString("RequestUrl", requestUrl);
		prefsE.commit();
	}

	public String getRequestUrl() {
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// Returns "" when no request URL has been stored.
		String requestUrl = prefs.getString("RequestUrl", "");
		return requestUrl;
	}
}
