// Stand-in for the free build's ad provider, which AdProvider loads by name. No ad service is
// rebuilt: this provider shows no ads and has no stored key (getProviderName is empty).
package com.weldania.chesstime.common.ads;

import android.content.Context;

import java.util.Map;

public class AdAdmanager extends AdProvider {

	public AdAdmanager() {
	}

	@Override
	public void loadAd(Context context, Map rewardData) {
	}

	@Override
	public String getProviderName() {
		return "";
	}
}
