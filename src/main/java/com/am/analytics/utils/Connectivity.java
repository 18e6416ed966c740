/*
 * Delegates to the amutils Connectivity helper, which returns null when no network is active.
 */
package com.am.analytics.utils;

import android.content.Context;
import android.net.NetworkInfo;

public class Connectivity {

    public static NetworkInfo getNetworkInfo(Context context) {
        return com.am.amutils.Connectivity.getNetworkInfo(context);
    }
}
