/*
 * Ends ChargeActivity once the store has answered a consume, setting its result from the consumed
 * flag.
 */
package com.renralia.joshige.gssp2;

import android.app.Activity;

import com.renralia.joshige.gssp2.charge.InventoryListener;
import com.renralia.joshige.gssp2.charge.PurchaseItem;

/**
 * A consumed item ends the charge (action 4); otherwise the charge screen is cancelled.
 */
class InventoryActivityListener implements InventoryListener {
	private final ChargeActivity activity;

	InventoryActivityListener(final ChargeActivity activity) {
		super();
		this.activity = activity;
	}

	public void onConsumeFinished(PurchaseItem purchaseItem, boolean consumed) {
		if (consumed) {
			// The action is set before saveState, so the saved state already holds 4.
			activity.chargeManager.setAction(4);
			activity.chargeManager.saveState();
			// Both results carry no data intent, and the activity finishes in either case.
			activity.setResult(Activity.RESULT_OK, null);
		} else {
			activity.setResult(Activity.RESULT_CANCELED, null);
		}
		activity.finish();
	}
}
