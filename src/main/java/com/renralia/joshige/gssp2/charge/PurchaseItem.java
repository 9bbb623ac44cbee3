/*
 * Holds the store's raw purchase data and signature as given. productId stays "" until parseJson
 * succeeds, so parseJson must run before getProductId is read.
 */
package com.renralia.joshige.gssp2.charge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store answers it: the signed purchase data (JSON) and its signature.
 */
public class PurchaseItem {

	private String purchaseData;
	private String signature;
	private String productId = "";

	/**
	 * itemType is the store's kind of item; the app sells only "inapp" items.
	 */
	public PurchaseItem(String itemType, String purchaseData, String signature) {
		this.purchaseData = purchaseData;
		this.signature = signature;
	}

	/**
	 * Reads the product id from the purchase data; data that is not JSON or has no productId
	 * throws.
	 */
	public void parseJson() throws JSONException {
		// getString throws rather than returning "" when productId is missing, and the earlier
		// productId is then kept.
		productId = new JSONObject(purchaseData).getString("productId");
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public String getSignature() {
		return signature;
	}

	public String getProductId() {
		return productId;
	}
}
