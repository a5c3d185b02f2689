package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu location SDK's client. start() and requestLocation() report, on the main
 * thread and after the call returns (as the SDK does), Android's last known location from
 * LocationManager (the newest fix of any provider) with the Geocoder's address and city for it.
 * With no known location nothing is reported. Coordinates are Android's, not converted.
 */
public class LocationClient {

	private final Context context;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private String ak;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.geocoder = new Geocoder(this.context);
	}

	public void setAK(String ak) {
		this.ak = ak;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		report();
	}

	/** Only a started client answers, as with the SDK. */
	public void requestLocation() {
		if (started)
			report();
	}

	public void stop() {
		started = false;
	}

	private void report() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				BDLocation location = locate();
				if (location == null)
					return;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(location);
			}
		});
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
			return null;
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			try {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime()))
					best = last;
			} catch (SecurityException e) {
				// 没有定位权限的提供者跳过
			}
		}
		if (best == null)
			return null;
		String addr = null;
		String city = null;
		try {
			List<Address> found = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
					sb.append(a.getAddressLine(i));
				addr = sb.toString();
				city = a.getLocality();
			}
		} catch (IOException e) {
			// 地址解析不可用：只报告坐标
		} catch (IllegalArgumentException e) {
			// 坐标超出范围：只报告坐标
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), addr, city);
	}
}
