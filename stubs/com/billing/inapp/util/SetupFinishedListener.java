// Part of the in-app billing stand-in (see BillingHelper).
package com.billing.inapp.util;

public interface SetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
