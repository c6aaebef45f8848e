// Stand-in for the mobile ads SDK's ad request: no ad network is reached here.
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static class Builder {
		/**
		 * The id is ignored here, while the SDK records it as a test device.
		 */
		public Builder addTestDevice(String p1)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
