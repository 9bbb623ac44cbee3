/*
 * Builds a result intent from the store's answer and passes it to ChargeActivity.onActivityResult.
 */
package com.renralia.joshige.gssp2;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.gssp2.charge.PurchaseItem;
import com.renralia.joshige.gssp2.charge.PurchaseListener;

/**
 * Hands the store's answer to ChargeActivity.onActivityResult in the form the billing screen
 * returns it, so the response code is recorded there.
 */
class PurchaseActivityListener implements PurchaseListener {
	private final ChargeActivity activity;

	PurchaseActivityListener(final ChargeActivity activity) {
		super();
		this.activity = activity;
	}

	public void onPurchaseFinished(int responseCode, PurchaseItem purchaseItem) {
		Intent responseIntent = new Intent();
		responseIntent.putExtra("RESPONSE_CODE", responseCode);
		// A null item leaves out the data and signature extras, so only RESPONSE_CODE is sent.
		if (purchaseItem != null) {
			responseIntent.putExtra("INAPP_PURCHASE_DATA", purchaseItem.getPurchaseData());
			responseIntent.putExtra("INAPP_DATA_SIGNATURE", purchaseItem.getSignature());
		}
		// Request code 0x01 and RESULT_OK are sent every time; a failed purchase shows only in
		// RESPONSE_CODE.
		activity.onActivityResult(0x01, Activity.RESULT_OK, responseIntent);
	}
}
