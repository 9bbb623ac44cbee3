/*
 * IabHelper setup callback that finishes ChargeActivity with RESULT_CANCELED on failure, and
 * otherwise routes by the charge manager's action.
 */
package com.renralia.joshige.gssp2;

import android.app.Activity;

import com.renralia.joshige.gssp2.charge.IabHelper;

/**
 * Billing setup done: a paid charge (action 3) is consumed, any other one goes to the store's
 * purchase flow. A failed setup cancels the charge screen.
 */
class SetupFinishedListener implements IabHelper.OnSetupFinishedListener {
	private final ChargeActivity activity;

	SetupFinishedListener(final ChargeActivity activity) {
		super();
		this.activity = activity;
	}

	public void onSetupFinished(boolean success) {
		if (!success) {
			activity.setResult(Activity.RESULT_CANCELED, null);
			activity.finish();
			return;
		}
		// Set before the branch, on both success paths.
		activity.purchaseHandled = true;
		// Action 3 queries the inventory, whose listener then consumes; any other action starts
		// the purchase.
		if (3 == activity.chargeManager.getAction()) {
			activity.queryInventory();
		} else {
			activity.finishPurchase();
		}
	}
}
