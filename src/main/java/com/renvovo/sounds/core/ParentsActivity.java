/*
 * Runs the parents screen, which sells and restores the remove-ads upgrade and links to the store
 * for rating and more apps. onCreate creates a BillingHelper and starts its setup. The buy button
 * launches a purchase with request code 10001; the result comes back through onActivityResult to
 * the helper and on to purchaseListener. The restore button queries the inventory, handled by
 * inventoryListener. On the remove-ads SKU both listeners set adsRemoved, refresh the screen and
 * write the "remove_ads" key in default shared preferences, which MainActivity reads when it
 * resumes.
 */
package com.renvovo.sounds.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.billing.inapp.util.BillingHelper;
import com.billing.inapp.util.BillingInventory;
import com.billing.inapp.util.BillingPurchase;
import com.billing.inapp.util.BillingResult;
import com.billing.inapp.util.InventoryFinishedListener;
import com.billing.inapp.util.PurchaseFinishedListener;

import java.util.ArrayList;
import java.util.Arrays;

public class ParentsActivity extends Activity { 
	BillingHelper billingHelper;
	private Button restoreButton;
	private Button removeAdsButton;
	boolean adsChecked=false;
	/**
	 * Starts false on each creation; only a purchase or restore of the remove-ads SKU makes it
	 * true.
	 */
	boolean adsRemoved=false;
	private Button rateButton;
	private Button tryMoreButton;

	/**
	 * Any successful purchase refreshes the screen and saves the current flag, which is true only
	 * after the remove-ads SKU; a failure shows an error dialog with the result.
	 */
	PurchaseFinishedListener purchaseListener=new PurchaseFinishedListener(){

		@Override
		public void onPurchaseFinished(BillingResult result, BillingPurchase purchase)
		{ 
			if(result.isSuccess()){
				Log.d(AppConstants.KEY_DEBUG_TAG, "Purchse event dectected:"+purchase.getSku());
				if(purchase.getSku().equals(AppConstants.SKU_REMOVE_ADS)){
					adsRemoved=true;
					setAdsChecked(adsRemoved);
				}
				refreshRemoveAdsView(); 
				saveRemoveAds();
			}
			else
				showError("purchase failed: " + result);
		} 
	};

	private View.OnClickListener removeAdsListener=new View.OnClickListener(){

		@Override
		public void onClick(View p1)
		{

			// Blocks a second purchase once the flag is set on this screen; otherwise starts the
			// purchase flow, with 10001 as the request code that onActivityResult hands to the
			// billing helper.
			if (adsRemoved)
			{
				showMessage("your already bought the upgrade");
			}
			else
			{
				PurchaseFinishedListener onPurchaseFinishedListener = purchaseListener;

				billingHelper.launchPurchase(ParentsActivity.this, AppConstants.SKU_REMOVE_ADS, 10001,
							  onPurchaseFinishedListener, AppConstants.DEBUG_PAYLOAD);

			}
		}
	};

	/**
	 * Restore result: if the remove-ads SKU is owned, the buy button shows the bought text, the
	 * flag is saved and the purchase buttons hide; a failed query shows an error dialog.
	 */
	InventoryFinishedListener inventoryListener=new InventoryFinishedListener(){

		@Override
		public void onInventoryFinished(BillingResult result, BillingInventory inv)
		{

			if (result.isSuccess())
			{
				if (inv.hasPurchase(AppConstants.SKU_REMOVE_ADS))
				{
					String buttonTitle = getResources().getString(StringRes.button_bought_text);
					removeAdsButton.setText(buttonTitle);
					adsRemoved = true;
					setAdsChecked(adsRemoved);
					saveRemoveAds();
					refreshRemoveAdsView();
				}
			}
			else
			{
				showError("couldn't check for purchased items:" + result);
			}
		}
	};


	/**
	 * Swaps the explanation text and hides the purchase buttons once ads are removed; INVISIBLE
	 * keeps their space in the layout.
	 */
	final void refreshRemoveAdsView(){
		((TextView)findViewById(IdRes.remove_ads_textview)).setText(
			adsRemoved ?
			getResources().getString(StringRes.parents_main_text_done):
			getResources().getString(StringRes.parents_main_text));
		findViewById(IdRes.buttons_purchase_holder).setVisibility(adsRemoved? View.INVISIBLE:View.VISIBLE);
	}
	private void setAdsChecked(boolean request)
	{

	}

	private View.OnClickListener restoreListener=new View.OnClickListener(){

		@Override
		public void onClick(View p1)
		{
			// Resets the button to the buy text first, so it shows bought only if this query finds
			// the purchase.
			removeAdsButton.setText(getResources().getString(StringRes.button_buy_text));
			billingHelper.queryInventory(true, new ArrayList<String>(Arrays.asList(AppConstants.SKU_REMOVE_ADS)), inventoryListener);
		}
	};

	private View.OnClickListener rateListener=new View.OnClickListener(){

		@Override
		public void onClick(View p1)
		{
			// The rating page is market_rate_link followed by this package name.
			String rateLink="";
			rateLink+=getResources().getString(StringRes.market_rate_link); 
			rateLink+=getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(rateLink));
			startActivity(intent);
		}
	};

	private View.OnClickListener tryMoreListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(StringRes.market_all_apps_link)));
			startActivity(intent);
		}
	};

	void saveRemoveAds()
	{
		// Writes to the default shared preferences, the same store MainActivity reads.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("remove_ads", adsRemoved).commit();
	}

	public void showError(String p1)
	{
		showMessage("Error: " + p1);
	}

	boolean onPurchaseCallback(BillingPurchase purchase)
	{
		purchase.getDeveloperPayload();
		return true;
	}

	public void showMessage(String p1)
	{
		AlertDialog.Builder b=new AlertDialog.Builder(this);
		b.setMessage(p1);
		b.setNeutralButton("OK", null);
		b.create().show();
	}
	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Let the billing helper handle the result first
		if (billingHelper!=null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (getResources().getBoolean(BoolRes.portrait_only))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.parents);
		String licenseKey=getResources().getString(StringRes.b6_4EPK);
		billingHelper =new BillingHelper(this, licenseKey);
		// Setup completion goes to BillingSetupListener, which is given this activity.
		billingHelper.startSetup(new BillingSetupListener(this)); 

		removeAdsButton=(Button)findViewById(IdRes.button_shop_buy_removeads);
		removeAdsButton.setOnClickListener(removeAdsListener);
		restoreButton=(Button)findViewById(IdRes.button_shop_restore);
		restoreButton.setOnClickListener(restoreListener);
		rateButton=(Button)findViewById(IdRes.button_rate);
		rateButton.setOnClickListener(rateListener);
		tryMoreButton = (Button) findViewById(IdRes.button_try_more);
		tryMoreButton.setOnClickListener(tryMoreListener);
 
	}

	@Override
	public void onDestroy() {
		super.onDestroy(); 

		// Releases the billing connection and nulls the field that onActivityResult checks.
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}

}
