/*
 * Single-method callback through which a purchase flow reports its outcome to its caller.
 */
package com.renralia.joshige.gssp2.charge;

/**
 * Receives the end of IabHelper.launchPurchaseFlow: the store's response code (0 is a purchase)
 * and the purchased item, or null when nothing was bought.
 */
public interface PurchaseListener {
	void onPurchaseFinished(int responseCode, PurchaseItem purchaseItem);
}
