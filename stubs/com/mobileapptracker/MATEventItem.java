// Stand-in for the MobileAppTracker SDK's event item: holds the values it is given; sends nothing.
package com.mobileapptracker;

/**
 * One purchased item of a measured action.
 */
public class MATEventItem {

	public final String name;
	public final int quantity;
	public final double unitPrice;
	public final double revenue;

	public MATEventItem(String name, int quantity, double unitPrice, double revenue) {
		this.name = name;
		this.quantity = quantity;
		this.unitPrice = unitPrice;
		this.revenue = revenue;
	}
}
