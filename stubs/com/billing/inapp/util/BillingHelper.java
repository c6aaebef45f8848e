// Stand-in for the store's in-app billing helper: no store is reached. It answers unpaid: setup
// succeeds, a query finds no purchase and a purchase fails. Only a test may mark a SKU as owned,
// through OWNED_FOR_TESTS. Results are posted to the main thread, as the store's arrive later.
package com.billing.inapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
	public static final List<String> OWNED_FOR_TESTS = new ArrayList<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed;

	public BillingHelper(Context context, String licenseKey)
	{
	}

	public void startSetup(final SetupFinishedListener listener)
	{
		post(new Runnable() {
				public void run()
				{
					listener.onSetupFinished(new BillingResult(true, "Setup successful"));
				}
			});
	}

	public void queryInventory(boolean details, final List<String> skus, final InventoryFinishedListener listener)
	{
		final List<String> owned = new ArrayList<String>(skus);
		owned.retainAll(OWNED_FOR_TESTS);
		post(new Runnable() {
				public void run()
				{
					listener.onInventoryFinished(new BillingResult(true, "Inventory refreshed"), new BillingInventory(owned));
				}
			});
	}

	public void launchPurchase(Activity activity, String sku, int requestCode, final PurchaseFinishedListener listener, String payload)
	{
		post(new Runnable() {
				public void run()
				{
					listener.onPurchaseFinished(new BillingResult(false, "no store to buy from"), null);
				}
			});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void dispose()
	{
		disposed = true;
	}

	// A disposed helper delivers no more results.
	private void post(final Runnable result)
	{
		handler.post(new Runnable() {
				public void run()
				{
					if (!disposed)
						result.run();
				}
			});
	}
}
