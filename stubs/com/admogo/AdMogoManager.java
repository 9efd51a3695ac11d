// Stand-in for the AdsMOGO ad SDK, which no registry serves: only the member Main calls, showing no ads.
package com.admogo;

public class AdMogoManager
{
	/** Releases the ad views; there are none here. */
	public static void clear()
	{
	}
}
