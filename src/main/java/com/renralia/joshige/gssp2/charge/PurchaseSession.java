/*
 * Keeps the pending product id, charge id and a Started flag in a preferences file of its own,
 * apart from AppConfig. The expected order is setProduct when a charge begins, startSession once
 * the store flow opens, then resumePending on a later launch. resumePending compares the record
 * with the state ChargeManager has saved and re-saves that state's URL when they match.
 */
package com.renralia.joshige.gssp2.charge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the charge being handled and whether the store's purchase flow opened for it, so a
 * store answer that was never posted can be resumed from the start page.
 */
public class PurchaseSession {

	private Context context;
	private String appId;
	private String analyticsFlag;
	private String mediaFlag;

	public PurchaseSession(Context context, String label, String appId, String analyticsFlag, String mediaFlag) {
		this.context = context;
		this.appId = appId;
		this.analyticsFlag = analyticsFlag;
		this.mediaFlag = mediaFlag;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("PurchaseSession", Context.MODE_PRIVATE);
	}

	public void setProduct(String productId, String chargeInfoId) {
		// Started is reset to false, so a product recorded before the flow opened is never
		// resumed.
		prefs().edit().putString("ProductId", productId).putString("ChargeInfoId", chargeInfoId)
				.putBoolean("Started", false).commit();
	}

	public void startSession() {
		prefs().edit().putBoolean("Started", true).commit();
	}

	/**
	 * When the recorded charge holds a store answer that was never posted (action 2) and no
	 * request URL is saved, the request URL is saved again, so the start page's pending-request
	 * code resumes it. The record is then cleared.
	 */
	public void resumePending() {
		SharedPreferences prefs = prefs();
		// Nothing to do unless startSession ran for the recorded product.
		if (!prefs.getBoolean("Started", false)) {
			return;
		}
		ChargeManager chargeManager = new ChargeManager(context, appId, analyticsFlag, mediaFlag);
		if (2 == chargeManager.getAction() && chargeManager.getRequestUrl().equals("")
				&& chargeManager.getProductId().equals(prefs.getString("ProductId", ""))
				&& chargeManager.getChargeInfoId().equals(prefs.getString("ChargeInfoId", ""))) {
			chargeManager.saveRequestUrl(chargeManager.getUrl());
			// Cleared only when every check matched; otherwise the record stays for a later call.
			prefs.edit().clear().commit();
		}
	}
}
