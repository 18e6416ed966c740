/*
 * Holds the log tag that AssetsUtils uses for its error logs.
 */
package com.am.amutils;

public class Utils {

    public static final String TAG = "$AMLOG$_utils";

}
