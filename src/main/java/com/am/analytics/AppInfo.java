/*
 * Reads the host application's name, package and version from PackageManager once at construction
 * and serves them as a JSON object, handing each built object to an optional callback. The name is
 * looked up through English-locale resources, falling back to the system label. Any failure leaves
 * fields unset, which the getters turn into empty strings.
 */
package com.am.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    private String appName;
    private String packageName;
    private String versionName;
    private int versionCode;
    private OnCompleteCallback callback;

    public void setCallback(OnCompleteCallback callback) {
        this.callback = callback;
    }

    public OnCompleteCallback getCallback() {
        return callback;
    }

    /**
     * Exceptions from the package lookups are caught, so construction does not fail; fields set
     * before the error are kept and versionCode stays 0 if not reached.
     */
    public AppInfo(Context context) {
        try {
            packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                Configuration config = new Configuration();
                config.locale = new Locale("en");
                Resources englishResources = context.createConfigurationContext(config).getResources();
                // A labelRes of 0 means the label is not a string resource, so the English lookup
                // is skipped and the system label is used.
                if (englishResources != null && ai.labelRes != 0) {
                    appName = englishResources.getString(ai.labelRes);
                }
                if (appName == null || appName.length() == 0) {
                    appName = (String) pm.getApplicationLabel(ai);
                }
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            Log.e(BuildConfig.TAG, "", e);
        }
    }

    public String getAppName() {
        return appName != null ? appName : "";
    }

    public String getPackageName() {
        return packageName != null ? packageName : "";
    }

    public String getVersionName() {
        return versionName != null ? versionName : "";
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Calls the callback synchronously on every call before returning; versionCode is not part of
     * the object.
     */
    public JSONObject getJSONInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_name", getAppName());
            jsonObject.put("package", getPackageName());
            jsonObject.put("version", getVersionName());
        } catch (JSONException e) {
            Log.e(BuildConfig.TAG, "Error", e);
        }
        if (callback != null) {
            callback.onComplete(jsonObject);
        }
        return jsonObject;
    }

    public interface OnCompleteCallback {
        public void onComplete(JSONObject dataJsonObject);
    }
}
