/*
 * Checks the remove-ads purchase on ParentsActivity against the billing helper's fake store. The
 * store answers unpaid unless a test adds the SKU to OWNED_FOR_TESTS before launching. openParents
 * launches MainActivity, taps its open button, builds ParentsActivity from the intent that tap
 * started, then idles so the posted setup and inventory results arrive. The saved "remove_ads"
 * preference and the main screen's banner show whether the app took the purchase.
 */
package com.renvovo.sounds.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.billing.inapp.util.BillingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private ActivityController<MainActivity> main;

	@After
	public void leave()
	{
		// OWNED_FOR_TESTS is static, so it is cleared here; otherwise an owned SKU would carry
		// into the next test.
		BillingHelper.OWNED_FOR_TESTS.clear();
		main.pause().stop().destroy();
	}

	private ParentsActivity openParents()
	{
		main = AppHost.launch();
		main.get().findViewById(IdRes.button_open).performClick();
		// Builds the parents screen from the very intent the open button queued, as the system
		// would start it.
		ParentsActivity parents = Robolectric.buildActivity(ParentsActivity.class,
			shadowOf(main.get()).getNextStartedActivity()).setup().get();
		// Setup and the inventory query post their results, and idling delivers them before the
		// test looks.
		shadowOf(Looper.getMainLooper()).idle();
		return parents;
	}

	private void click(ParentsActivity parents, int id)
	{
		parents.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean removeAdsSaved()
	{
		return PreferenceManager.getDefaultSharedPreferences(main.get()).getBoolean("remove_ads", false);
	}

	private String text(ParentsActivity parents, int id)
	{
		return ((TextView) parents.findViewById(id)).getText().toString();
	}

	@Test
	public void unpaidLaunchKeepsBanner()
	{
		main = AppHost.launch();
		assertFalse(removeAdsSaved());
		assertEquals(View.VISIBLE, main.get().adView.getVisibility());
	}

	@Test
	public void unpaidBuyFailsRestoreFindsNothingAndLinksOpen()
	{
		ParentsActivity parents = openParents();
		click(parents, IdRes.button_shop_buy_removeads);
		// The fake store's purchase always fails, and the failure shows as an error dialog
		// carrying the store's message.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Error: purchase failed: no store to buy from",
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Restore finds nothing owned, so the buy button and the purchase buttons stay unchanged.
		click(parents, IdRes.button_shop_restore);
		assertEquals("Remove ads", text(parents, IdRes.button_shop_buy_removeads));
		assertEquals(View.VISIBLE, parents.findViewById(IdRes.buttons_purchase_holder).getVisibility());
		assertFalse(removeAdsSaved());
		click(parents, IdRes.button_rate);
		assertEquals("market://details?id=com.renvovo.sounds.core", shadowOf(parents).getNextStartedActivity().getDataString());
		click(parents, IdRes.button_try_more);
		assertEquals("market://search?q=pub:renvovo", shadowOf(parents).getNextStartedActivity().getDataString());
	}

	// With the upgrade owned, the screens show it and the banner goes
	@Test
	public void ownedUpgradeShowsOnParentsScreenAndHidesBanner()
	{
		// Marked owned before launch, so the first inventory query already finds the SKU.
		BillingHelper.OWNED_FOR_TESTS.add(AppConstants.SKU_REMOVE_ADS);
		ParentsActivity parents = openParents();
		assertEquals("Bought", text(parents, IdRes.button_shop_buy_removeads));
		assertEquals("Thank you! Ads are removed.", text(parents, IdRes.remove_ads_textview));
		assertEquals(View.INVISIBLE, parents.findViewById(IdRes.buttons_purchase_holder).getVisibility());
		assertTrue(removeAdsSaved());
		click(parents, IdRes.button_shop_restore);
		assertEquals("Bought", text(parents, IdRes.button_shop_buy_removeads));
		click(parents, IdRes.button_shop_buy_removeads);
		// Buying an upgrade that is already owned is refused with a message instead of starting a
		// purchase.
		assertEquals("your already bought the upgrade",
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The main screen's banner hides once the purchase is known.
		assertEquals(View.INVISIBLE, main.get().adView.getVisibility());
	}
}
