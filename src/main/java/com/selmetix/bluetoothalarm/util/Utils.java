package com.selmetix.bluetoothalarm.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * 工具类
 */
public class Utils {

    /** Whether location services are on, by GPS or by network; scans below Android 12 need them. */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
