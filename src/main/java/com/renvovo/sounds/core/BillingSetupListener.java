/*
 * Runs when billing setup finishes and starts the next step through the activity's shared
 * billingHelper and inventoryListener, so both must be set before setup starts. On success it
 * queries only the remove-ads SKU. On failure it passes the result's text to showError.
 */
package com.renvovo.sounds.core;

import com.billing.inapp.util.BillingResult;
import com.billing.inapp.util.SetupFinishedListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Once billing is set up, ParentsActivity queries the remove-ads SKU, so an owned upgrade shows
 * when the screen opens. A failed setup is shown as an error.
 */
class BillingSetupListener implements SetupFinishedListener {

	private final ParentsActivity activity;

	BillingSetupListener(ParentsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result)
	{
		if (result.isSuccess())
			activity.billingHelper.queryInventory(true, new ArrayList<String>(Arrays.asList(AppConstants.SKU_REMOVE_ADS)), activity.inventoryListener);
		else
			activity.showError("in-app billing could not be set up: " + result);
	}
}
