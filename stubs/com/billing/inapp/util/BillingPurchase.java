// Part of the in-app billing stand-in (see BillingHelper): a purchase of one SKU.
package com.billing.inapp.util;

public class BillingPurchase {
	private final String sku;
	private final String developerPayload;

	BillingPurchase(String sku, String developerPayload)
	{
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku()
	{
		return sku;
	}

	public String getDeveloperPayload()
	{
		return developerPayload;
	}
}
