/*
 * Pairs the object that started a load with the object handed back on success, so that both can be
 * stored under one AdCache key.
 */
package com.seltatra.ads.dap;

import com.duapps.ad.g;

public class DuAdHolder {
	public g requestedAd;
	
	public g loadedAd;
}
