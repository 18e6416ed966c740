package com.am.amutils.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.am.amutils.Utils;

import java.util.Locale;

/**
 * Application information helper
 */
public class AppInfo {

    /**
     * Returns application version name
     *
     * @param context the application context
     * @return version name in string format
     * <p>Note:
     * <p>returns empty string <i>("")</i> if an error occurs
     */
    public static String getVersionName(Context context) {
        // Stays "" when the context is null or the package lookup fails, so callers never get an
        // exception from this method.
        String versionName = "";

        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            try {

                PackageManager pckManager = context.getPackageManager();
                // Flags 0 asks for no extra package data; only the version fields are read.
                PackageInfo packageInfo = pckManager.getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
                Log.d(Utils.TAG, "version name = " + versionName);

            } catch (PackageManager.NameNotFoundException e) {
                Log.e(Utils.TAG, "", e);
            }

        }

        return versionName;
    }

    /**
     * Returns application version code
     *
     * @param context the application context
     * @return version code in int format
     * <p>Note:
     * <p>returns <i>0</i> if an error occurs
     */
    public static int getVersionCode(Context context) {
        // Stays 0 for a null context or a failed lookup, so a result of 0 cannot be told apart
        // from a real version code of 0.
        int versionCode = 0;

        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            try {


                PackageManager pckManager = context.getPackageManager();
                PackageInfo packageInfo = pckManager.getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
                Log.d(Utils.TAG, "version code = " + versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(Utils.TAG, "", e);
            }
        }

        return versionCode;
    }

    /**
     * Returns application name
     *
     * @param context the application context
     * @return application name in String format
     * <p>Note:
     * <p>returns empty the string <i>("")</i> if an error occurs
     */
    public static String getAppName(Context context) {
        // Returns the label as it reads in the English resources, not in the device language.
        String appName = "";
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
            return appName;
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);

                // A fresh Configuration has default fields, so only the locale set below overrides
                // the context's own configuration.
                Configuration configuration = new Configuration();

                configuration.locale = new Locale("en");// force to get application name for English language

                Resources resources = context.createConfigurationContext(configuration).getResources();
                // If the label is a literal string rather than a resource, labelRes is 0 and
                // getString throws; the broad catch then leaves "".
                appName = resources.getString(applicationInfo.labelRes);
                Log.d(Utils.TAG, "appName = " + appName);
            } catch (Exception e) {
                Log.e(Utils.TAG, "Exception while getting application name", e);
            }

        }
        return appName;
    }

    /**
     * Returns application package name
     *
     * @param context the application context
     * @return package name in String format
     * <p>Note:
     * <p>returns empty the string <i>("")</i> if an error occurs
     */
    public static String getPackageName(Context context) {
        String appPackageName = "";
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
            return appPackageName;
        } else {
            appPackageName = context.getPackageName();
            Log.d(Utils.TAG, "package name = " + appPackageName);
        }
        return appPackageName;
    }
}
