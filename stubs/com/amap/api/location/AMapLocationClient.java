package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the AMap location SDK, which needs an API key and AMap's servers. It answers from
 * Android's LocationManager: startLocation hands the listener, on the main thread, the newest
 * last known fix of the enabled providers (with the Geocoder's address when asked for), or an
 * AMapLocation with error code 12 when the device has no fix.
 */
public class AMapLocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(locate());
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		// Each call answers once, unlike the AMap SDK, which by default keeps answering at its
		// interval until stopLocation unless it is set to locate once.
		handler.post(locate);
	}

	public void stopLocation() {
		handler.removeCallbacks(locate);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best == null) {
			return new AMapLocation(12, "no location fix");
		}
		AMapLocation result = new AMapLocation(best);
		if (option.needAddress) {
			try {
				List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					// The postal code fills the adCode slot here, unlike the AMap SDK, whose
					// adCode is an administrative area code.
					result.setAddress(a.getCountryName(), a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getPostalCode());
				}
			} catch (IOException e) {
				// No address: the fix is answered without one.
			}
		}
		return result;
	}
}
