// Stand-in for the mobile ads SDK's full-screen ad: loaded once loadAd is called, used up by show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context p1)
	{
	}

	public void setAdUnitId(String p1)
	{
	}

	public void loadAd(AdRequest p1)
	{
		// Loaded at once; the SDK loads asynchronously.
		loaded = true;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		loaded = false;
	}
}
