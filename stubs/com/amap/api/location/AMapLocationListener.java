// Stand-in for the AMap location SDK (com.amap.api.location, needs AMap's server, key and a device):
// the listener that receives the one fix AMapLocationClient reports.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
