// Part of the in-app billing stand-in (see BillingHelper): the SKUs a query found owned.
package com.billing.inapp.util;

import java.util.List;

public class BillingInventory {
	private final List<String> owned;

	BillingInventory(List<String> owned)
	{
		this.owned = owned;
	}

	public boolean hasPurchase(String sku)
	{
		return owned.contains(sku);
	}
}
