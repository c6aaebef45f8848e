// Stand-in for an ad SDK's start call: there is no ad network to start here.
package com.appbrain;

import android.content.Context;

public class AppBrain {
	public static void init(Context p1)
	{
	}
}
