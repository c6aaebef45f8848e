// Part of the in-app billing stand-in (see BillingHelper).
package com.billing.inapp.util;

public interface PurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
}
