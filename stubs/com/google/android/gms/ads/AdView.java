// Stand-in for the mobile ads SDK's banner view: it holds the banner's place and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Empty here; the SDK fetches and shows a banner.
	 */
	public void loadAd(AdRequest p1)
	{
	}

	public void destroy()
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}
}
