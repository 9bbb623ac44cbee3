// Stand-in for the Play in-app billing helper: answers "not paid" unless a test marks a product paid; talks to no store.
package com.renralia.joshige.gssp2.charge;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing helper without a store. A purchase succeeds only for a product marked paid by markPaid;
 * any other purchase ends as cancelled by the user (response 1). State is static, so it lives
 * across activities until reset.
 */
public class IabHelper {

	private static final String TAG = "IabHelper";

	/** Products a test has marked paid. */
	private static final Set<String> paidProducts = new HashSet<String>();
	/** Owned, not yet consumed purchases, by product id. */
	private static final Map<String, PurchaseItem> ownedItems = new HashMap<String, PurchaseItem>();

	/**
	 * Receives the end of startSetup.
	 */
	public interface OnSetupFinishedListener {
		void onSetupFinished(boolean success);
	}

	public IabHelper(Context context) {
	}

	/**
	 * Marks a product paid, so its next purchase flows succeed. Only a test's own code may call
	 * this; the app never does.
	 */
	public static void markPaid(String productId) {
		paidProducts.add(productId);
	}

	/**
	 * Clears paid products and owned items, for tests.
	 */
	public static void reset() {
		paidProducts.clear();
		ownedItems.clear();
	}

	public void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Calls back success at once.
	 */
	public void startSetup(OnSetupFinishedListener listener) {
		// Google Play's in-app billing helper binds to the billing service and can report a failed
		// setup; this stub always reports success, before startSetup returns.
		listener.onSetupFinished(true);
	}

	public void dispose() {
	}

	/**
	 * Returns the owned purchase of the product, or null when it is not owned.
	 */
	public PurchaseItem getPurchase(String productId) {
		return ownedItems.get(productId);
	}

	/**
	 * Unpaid product: response 1 and no item. Paid product: a new purchase (data JSON and a
	 * signature made here), recorded as owned, with response 0.
	 */
	public void launchPurchaseFlow(Activity act, String productId, String itemType, int requestCode,
			PurchaseListener listener, String developerPayload) {
		if (!paidProducts.contains(productId)) {
			listener.onPurchaseFinished(1, null);
			return;
		}
		PurchaseItem item;
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", "local-order-" + UUID.randomUUID().toString());
			json.put("productId", productId);
			json.put("developerPayload", developerPayload);
			json.put("purchaseToken", "local-token-" + UUID.randomUUID().toString());
			String data = json.toString();
			// Google Play signs purchase data with the developer's RSA key; here the signature is
			// only a SHA-256 digest of the data, made with no key.
			item = new PurchaseItem(itemType, data, sign(data));
			item.parseJson();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		ownedItems.put(productId, item);
		listener.onPurchaseFinished(0, item);
	}

	/**
	 * Consumes the item when its product (read from its purchase data) is owned; a null item or
	 * unreadable data is not owned.
	 */
	public void consume(PurchaseItem item, InventoryListener listener) {
		String productId = null;
		if (item != null) {
			try {
				item.parseJson();
				productId = item.getProductId();
			} catch (JSONException e) {
				productId = null;
			}
		}
		if (productId != null && ownedItems.containsKey(productId)) {
			ownedItems.remove(productId);
			listener.onConsumeFinished(item, true);
		} else {
			listener.onConsumeFinished(item, false);
		}
	}

	/**
	 * Base64 (NO_WRAP) of the SHA-256 of the data.
	 */
	private static String sign(String data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return Base64.encodeToString(digest.digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
