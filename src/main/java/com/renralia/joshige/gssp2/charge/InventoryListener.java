/*
 * Callback for a finished consume, handing back the same item with its outcome.
 */
package com.renralia.joshige.gssp2.charge;

/**
 * Receives the end of IabHelper.consume: consumed is false when the item is not owned.
 */
public interface InventoryListener {
	void onConsumeFinished(PurchaseItem purchaseItem, boolean consumed);
}
