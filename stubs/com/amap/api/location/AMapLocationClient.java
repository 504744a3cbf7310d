// Stand-in for the AMap location SDK (com.amap.api.location, needs AMap's server, key and a device):
// startLocation() reports ONE AMapLocation to the listener, on the main thread: the newest last-known fix
// of Android's LocationManager providers, with province/city/district/address from android.location.Geocoder;
// no fix (or no permission) -> a non-zero error code with its error info.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    /** Bumped by start/stop: a request only delivers while it is the current one. */
    private volatile int request;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        final int id = ++request;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = locate();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id == request && listener != null) {
                            request++;
                            listener.onLocationChanged(location);
                        }
                    }
                });
            }
        }, "AMapLocationClient").start();
    }

    public void stopLocation() {
        request++;
    }

    /** Releases the client: nothing is delivered after this. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * Reads only getLastKnownLocation and never asks any provider for a new fix. If no provider
     * has a cached fix, the result is error 13, unlike the AMap client, which actively locates
     * through GPS, network and AMap's server.
     */
    private AMapLocation locate() {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean noGps = option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving;
            for (String provider : lm.getAllProviders()) {
                if (noGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location fix = lm.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return error(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限 (no location permission)");
        }
        if (best == null) {
            return error(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位失败，没有可用的定位结果 (no location fix)");
        }
        AMapLocation location = new AMapLocation(best);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    location.setProvince(nonNull(a.getAdminArea()));
                    location.setCity(nonNull(a.getLocality()));
                    location.setDistrict(nonNull(a.getSubLocality()));
                    location.setAddress(a.getMaxAddressLineIndex() >= 0 ? nonNull(a.getAddressLine(0)) : "");
                }
            } catch (Exception ignored) {
                // the fix stands without its address
            }
        }
        return location;
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
