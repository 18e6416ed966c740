package com.am.amutils.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.am.amutils.Connectivity;
import com.am.amutils.Utils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device information helper
 */
public class DeviceInfo {

    /**
     * Callback interface needs to be passed if call to some methods should be made from NON main thread
     */
    public interface Callback {
        /**
         * Runs on the background thread started by the calling method, not on the main thread. The
         * result is a String for the advertising id and a Boolean for the tracking flag.
         */
        void onResult(Object result);
    }

    /**
     * Advertising id - cached value of the Google Advertising Id.
     */
    private static volatile String advertisingId = null;

    /**
     * Null means no result has arrived yet. Both cached fields are written on worker threads and
     * read elsewhere, hence volatile.
     */
    private static volatile Boolean isLimitAdTrackingEnabled = null;

    /**
     * Returns WebView user agent
     * <p>Warning! This method must be invoked from the main thread
     *
     * @param context the application context
     * @return user agent in string format
     * <p>Note:
     * <p>returns empty string <i>("")</i> if an error occurs or if called not from Main thread
     */
    public static String getWebViewUA(Context context) {
        String userAgent = "";

        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            // WebView must be created and used on the main thread, so calls from other threads
            // just log and return "".
            if (isThreadIsMain()) {
                // Built only to read its default user agent string.
                WebView webview = new WebView(context);
                WebSettings webSettings = webview.getSettings();
                userAgent = webSettings.getUserAgentString();
                Log.d(Utils.TAG, "WebView useragent = " + userAgent);
            } else {
                Log.e(Utils.TAG, "", new Exception("You must call this method only from Main thread"));
            }
        }
        return userAgent;
    }

    /**
     * Returns default locale, with "-" as separator
     *
     * @return default locale in String format
     */
    public static String getDefaultLocale() {
        // Every "_" is replaced, so "en_US" becomes "en-US".
        String locale = Locale.getDefault().toString().replace("_", "-");
        Log.d(Utils.TAG, "Default locale = " + locale);
        return locale;
    }

    /**
     * Returns default country name in English
     *
     * @return default country name in String format
     */
    public static String getDefaultCountryName() {
        // Locale.US fixes the display language, so the name is in English whatever the device
        // language is, e.g. "Germany" for de_DE.
        String countryName = Locale.getDefault().getDisplayCountry(Locale.US);
        Log.d(Utils.TAG, "Default country name = " + countryName);
        return countryName;
    }

    /**
     * Returns default country code
     *
     * @return default country code in String format
     */
    public static String getDefaultCountryCode() {
        // Two-letter region code such as "US"; empty when the default locale has no country.
        String countryCode = Locale.getDefault().getCountry();
        Log.d(Utils.TAG, "Default country code = " + countryCode);
        return countryCode;
    }

    /**
     * Returns default language
     *
     * @return default language in String format
     */
    public static String getDefaultLanguage() {
        String language = Locale.getDefault().getLanguage();
        Log.d(Utils.TAG, "Default language = " + language);
        return language;
    }

    /**
     * Returns default ISO3 country code
     *
     * @return default ISO3 country code in String format
     */
    public static String getDefaultISO3CountryCode() {
        // Three-letter form, e.g. "USA" where getDefaultCountryCode gives "US".
        String iso3CountryCode = Locale.getDefault().getISO3Country();
        Log.d(Utils.TAG, "Default ISO3 country code = " + iso3CountryCode);
        return iso3CountryCode;
    }

    /**
     * Returns default ISO3 language
     *
     * @return default ISO3 language in String format
     */
    public static String getDefaultISO3Language() {
        String iso3Language = Locale.getDefault().getISO3Language();
        Log.d(Utils.TAG, "Default ISO3 language = " + iso3Language);
        return iso3Language;
    }

    /**
     * Returns OS version
     *
     * @return OS version in String format
     */
    public static String getDeviceOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        Log.d(Utils.TAG, "Device os version = " + osVersion);
        return osVersion;
    }

    /**
     * Returns API version as integer value
     *
     * @return API version in integer format
     */
    public static int getDeviceApiVersion() {
        int apiVersion = Build.VERSION.SDK_INT;
        Log.d(Utils.TAG, "Device API version = " + apiVersion);
        return apiVersion;
    }

    /**
     * Returns device manufacturer
     *
     * @return device manufacturer in String format
     */
    public static String getDeviceManufacture() {
        String manufacturer = Build.MANUFACTURER;
        Log.d(Utils.TAG, "Device manufacturer = " + manufacturer);
        return manufacturer;
    }

    /**
     * Returns device model
     *
     * @return device model in String format
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        Log.d(Utils.TAG, "Device model = " + model);
        return model;
    }

    /**
     * Returns device product
     *
     * @return device product in String format
     */
    public static String getDeviceProduct() {
        String product = Build.PRODUCT;
        Log.d(Utils.TAG, "Device product = " + product);
        return product;
    }

    /**
     * Returns device serial number
     *
     * @return device serial number in String format
     */
    public static String getDeviceSerial() {
        String serial = "";
        try {
            // Read by reflection. SERIAL is static, so the argument passed to get is ignored. Any
            // failure leaves "".
            serial = (String) Build.class.getDeclaredField("SERIAL").get(String.class);
        } catch (Exception e) {
            Log.e(Utils.TAG, "Error occurred while getting device serial number", e);
        }
        Log.d(Utils.TAG, "Device serial number = " + serial);
        return serial;
    }

    /**
     * Returns device time zone id
     * <p>Example of return value:<i>"Europe/Kiev"</i>
     *
     * @return time zone id in string format
     */
    public static String getDeviceTimeZoneId() {
        String timeZoneId = "";
        TimeZone timeZone = TimeZone.getDefault();

        if (timeZone != null) {
            timeZoneId = timeZone.getID();
        }

        Log.d(Utils.TAG, "Device timezone ID = " + timeZoneId);
        return timeZoneId;
    }

    /**
     * Returns device timezone offset
     * <p>Example of return value: <i>"+02:00"</i>
     *
     * @return string in next format: <i>[+|-]hh:mm</i>, or <i>"null"</i> if the offset has an unexpected format
     * @see #getSystemTime()
     */
    public static String getDeviceTimeZoneOffset() {
        String timezoneOffset = null;
        // Pattern "Z" gives an offset with no colon, such as "+0300".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z", Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        if (timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
            timezoneOffset = simpleDateFormat.format(new Date());
        }
        if (timezoneOffset != null) {
            // Only the five-character form is reformatted, e.g. "+0530" becomes "+05:30". Anything
            // else becomes the literal string "null". A null reference is returned only when no
            // default time zone was found.
            if (!timezoneOffset.contains(":") && timezoneOffset.length() == 5) { //+0300
                timezoneOffset = timezoneOffset.substring(0, 3) + ":" + timezoneOffset.substring(3, 5); //+03:00
            } else {
                timezoneOffset = "null";
            }
        }
        return timezoneOffset;
    }

    /**
     * Returns system UA
     *
     * @return system UA in string
     */
    public static String getSystemUserAgent() {
        // Null when the http.agent property is not set.
        String systemUA = System.getProperty("http.agent");
        Log.d(Utils.TAG, "System UA = " + systemUA);
        return systemUA;
    }

    /**
     * Returns android_id. It is 64-bit long digit code as a HEX String representation.
     *
     * @param context the application context
     * @return android_id in string format. Returns empty string <i>("")</i> if context is null
     */
    public static String getAndroidId(Context context) {
        String result = "";
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            result = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.d(Utils.TAG, "android id = " + result);
        }
        return result;
    }

    /**
     * Returns google advertising id
     * <p>Warning 1! You must invoke this method from non main thread, it is blocking operation and
     * returns empty string if it is called from main thread.
     * <p>Warning 2! Google Play services ads identifier classes must be available in your build
     *
     * @param context the application context
     * @return advertising id in String format
     * <p>Note:
     * <p>returns empty string <i>("")</i> if an error occurs
     */
    public static String getAdvertisingId(Context context) {
        String adID = "";
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            // getAdvertisingIdInfo blocks and does not run on the main thread, so the call is
            // skipped there and "" is returned.
            if (isThreadIsMain()) {
                Log.e(Utils.TAG, "", new Exception("You must call this method only from NON Main thread"));
            } else {
                try {
                    // Classes are looked up by name so this compiles without the Play services
                    // dependency. If they are absent, the ClassNotFoundException is caught and ""
                    // is returned.
                    String adsIdClientName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
                    String adsIdClientInfoName = "com.google.android.gms.ads.identifier.AdvertisingIdClient$Info";
                    Class<?> advertisingIdClient = Class.forName(adsIdClientName);
                    Class<?> advertisingIdClientInfo = Class.forName(adsIdClientInfoName);
                    Method getAdvertisingIdInfo = advertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
                    Method getId = advertisingIdClientInfo.getMethod("getId");
                    // getAdvertisingIdInfo is static, hence the null receiver.
                    Object infoClient = getAdvertisingIdInfo.invoke(null, context);
                    adID = (String) getId.invoke(infoClient);

                } catch (Exception e) {
                    Log.e(Utils.TAG, "Error while getting advertising ID", e);
                }
                Log.d(Utils.TAG, "Advertising id = " + adID);
            }
        }
        return adID;
    }

    /**
     * Alternative way to get Google Advertising Id
     * <p>Warning 1! It is non-blocking operation and
     * through the Callback you will get advertisingId asynchronously.
     * <p>Warning 2! Google Play services ads identifier classes must be available in your build
     * <p>How to use:
     * <pre>{@code
     *              DeviceInfo.getAdvertisingId(context, new DeviceInfo.Callback() {
     *                  @Override
     *                  public void onResult(Object result) {
     *                      String advertisingId = (String) result;
     *                      Log.d(TAG, "Google Advertising id is " + advertisingId);
     *                  }
     *              });
     *              }
     * </pre>
     *
     * @param context  the application context
     * @param callback callback that this method will return a result through
     */
    public static void getAdvertisingId(final Context context, final Callback callback) {
        // When either argument is null, no thread is started and the callback is never invoked.
        if (context == null || callback == null) {
            Log.w(Utils.TAG, "", new Exception("Incorrect params"));
        } else {
            // Each call starts a new thread and the callback runs on it, so UI work in the
            // callback must be posted to the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String advertisingId = getAdvertisingId(context);
                    callback.onResult(advertisingId);
                }
            }).start();
        }
    }

    /**
     * Returns isLimitAdTrackingEnabled flag
     * <p>Returns false if called from Main thread
     *
     * @param context the application context
     * @return the positive value of this method means just that this flag is enabled
     */
    public static boolean isLimitAdTrackingEnabled(Context context) {
        boolean adTrackFlag = false;
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            // Same main-thread rule as getAdvertisingId. A false result can mean the call was
            // refused, not that the flag is off.
            if (isThreadIsMain()) {
                Log.e(Utils.TAG, "", new Exception("You must call this method only from NON Main thread"));
            } else {
                try {
                    String adsIdClientName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
                    String adsIdClientInfoName = "com.google.android.gms.ads.identifier.AdvertisingIdClient$Info";
                    Class<?> advertisingIdClient = Class.forName(adsIdClientName);
                    Class<?> advertisingIdClientInfo = Class.forName(adsIdClientInfoName);
                    Method getAdvertisingIdInfo = advertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
                    Method isLimitAdTrackingEnabled = advertisingIdClientInfo.getMethod("isLimitAdTrackingEnabled");
                    Object infoClient = getAdvertisingIdInfo.invoke(null, context);
                    // The reflective result is a Boolean and is unboxed by the cast.
                    adTrackFlag = (boolean) isLimitAdTrackingEnabled.invoke(infoClient);

                } catch (Exception e) {
                    Log.e(Utils.TAG, "Error while getting LIMIT TRACKING ENABLED flag", e);
                }
                Log.d(Utils.TAG, "isLimitAdTrackingEnabled flag = " + adTrackFlag);
            }
        }
        return adTrackFlag;
    }

    /**
     * Alternative way to get isLimitAdTrackingEnabled
     * <p>Warning 1! It is non-blocking operation and
     * through the Callback you will get isLimitAdTrackingEnabled flag asynchronously.
     * <p>Warning 2! Google Play services ads identifier classes must be available in your build
     * <p>How to use:
     * <pre>{@code
     *              DeviceInfo.isLimitAdTrackingEnabled(context, new DeviceInfo.Callback() {
     *                  @Override
     *                  public void onResult(Object result) {
     *                      boolean isLimitAdTrackingEnabled = (boolean) result;
     *                      Log.d(TAG, "isLimitAdTrackingEnabled flag is " + isLimitAdTrackingEnabled);
     *                  }
     *              });
     *              }
     * </pre>
     *
     * @param context  the application context
     * @param callback callback that this method will return a result through
     */
    public static void isLimitAdTrackingEnabled(final Context context, final Callback callback) {
        if (context == null || callback == null) {
            Log.w(Utils.TAG, "", new Exception("Incorrect params"));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isLimitAdTrackingEnabled = isLimitAdTrackingEnabled(context);
                    callback.onResult(isLimitAdTrackingEnabled);
                }
            }).start();
        }
    }

    /**
     * Returns current screen orientation
     *
     * @param context the application context
     * @return screen orientation in int format:
     * <i>Configuration.ORIENTATION_PORTRAIT</i> or <i>Configuration.ORIENTATION_LANDSCAPE</i>
     * <p>Note:
     * <p>Returns <i>0</i> if an error occurs
     * @see android.content.res.Configuration
     */
    public static int getOrientation(Context context) {
        // 0 equals Configuration.ORIENTATION_UNDEFINED, so a null context reads as an undefined
        // orientation.
        int orientation = 0;
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            Configuration configuration = context.getResources().getConfiguration();
            orientation = configuration.orientation;
        }
        return orientation;
    }

    /**
     * Returns the system time.
     * The system time is typically a GMT value, but in some cases there may be exceptions.
     * To get local time use TimeZone attribute. For more information call {@link #getDeviceTimeZoneOffset()}
     * or {@link #getDeviceTimeZoneId()} methods
     *
     * @return system time in long format
     * @see #getDeviceTimeZoneId()
     * @see #getDeviceTimeZoneOffset()
     */
    public static long getSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns touchscreen support flag
     *
     * @param context the application context
     * @return true if touchscreen available
     */
    public static boolean isTouchSupport(Context context) {
        boolean result = false;
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            result = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        }
        return result;
    }

    /**
     * Returns Location Area Code
     *
     * @param context the application context
     * @return LAC, or -1 if it is not available
     */
    public static int getLac(Context context) {
        int lac = -1;
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The cast to GsmCellLocation is valid only on GSM phones, hence the phone-type check.
            // Other phone types keep -1.
            if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();

                if (cellLocation != null) {
                    lac = cellLocation.getLac();
                }
            }
        }
        return lac;
    }

    /**
     * Returns CID
     *
     * @param context the application context
     * @return cell id, or -1 if it is not available
     */
    public static int getCellId(Context context) {
        int cid = -1;
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same GSM-only guard as getLac; other phone types keep -1.
            if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
                if (cellLocation != null) {
                    cid = cellLocation.getCid();
                }
            }
        }
        return cid;
    }

    /**
     * Returns network operator name
     *
     * @param context the application context
     * @return mobile network operator name in String format
     */
    public static String getCarrierName(Context context) {
        String carrierName = "";
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                carrierName = telephonyManager.getNetworkOperatorName();
            }
        }
        return carrierName;
    }

    /**
     * Returns Network operator as MCCMNC
     *
     * @param context the application context
     * @return Current registered operator MCCMNC as 5 or 6 characters string.
     */
    public static String getNetworkOperator(Context context) {
        String operator = "";
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                operator = telephonyManager.getNetworkOperator();
            }
        }
        return operator;
    }

    /**
     * Returns MCC (mobile country code)
     *
     * @param context the application context
     * @return mobile country code
     * <p>Note:
     * <p>In case if phone's SIM card is not ready or absent it will try to get mcc from the context received as a parameter</p>
     */
    public static String getMcc(Context context) {
        // The operator string is the MCC (3 digits) followed by the MNC (2 or 3 digits), e.g.
        // "25501" gives MCC "255". Strings of 4 characters or fewer, including "", fall back to
        // the resource configuration.
        String mcc = "";
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            String operator = getNetworkOperator(context);
            if (operator.length() > 4) {
                mcc = operator.substring(0, 3);
            }
            if (mcc.length() == 0) {
                // Configuration.mcc is 0 when undefined, so this can return "0".
                mcc = "" + context.getResources().getConfiguration().mcc;
            }
        }
        return mcc;
    }

    /**
     * Returns mobile network code
     *
     * @param context the application context
     * @return mobile network code
     * <p>Note:
     * <p>In case if phone's SIM card is not ready or absent it will try to get mnc from the context received as a parameter</p>
     */
    public static String getMnc(Context context) {
        String mnc = "";
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            String operator = getNetworkOperator(context);
            if (operator.length() > 4) {
                // Everything after the MCC: "25501" gives "01" and "310260" gives "260". Leading
                // zeros are kept.
                mnc = operator.substring(3);
            }
            if (mnc.length() == 0) {
                // Configuration.mnc is an int, so a leading zero is lost here (01 becomes "1"),
                // and an undefined value gives "0".
                mnc = "" + context.getResources().getConfiguration().mnc;
            }
        }
        return mnc;
    }

    /**
     * Returns device screen width
     *
     * @param context the application context
     * @return screen width in pixel
     */
    public static int getScreenWidth(Context context) {
        // -1 marks a null context; the width follows the current orientation.
        int screenWidth = -1;
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
        }
        return screenWidth;
    }

    /**
     * Returns device screen height
     *
     * @param context the application context
     * @return screen height in pixel
     */
    public static int getScreenHeight(Context context) {
        int screenHeight = -1;
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenHeight = displayMetrics.heightPixels;
        }
        return screenHeight;
    }

    /**
     * Returns screen density
     *
     * @param context the application context
     * @return screen density in integer format
     */
    public static int getDensityDpi(Context context) {
        int density = -1;
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Dots per inch, e.g. 320; getDensity gives the same value divided by 160, which is
            // 2.0 here.
            density = displayMetrics.densityDpi;
        }
        return density;
    }

    /**
     * Returns logical screen density
     *
     * @param context the application context
     * @return screen density scale factor, or -1 if context is null
     */
    public static float getDensity(Context context) {
        float density = -1;
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            density = displayMetrics.density;
        }
        return density;
    }

    /**
     * Returns is tablet flag
     *
     * @param context the application context
     * @return true - if device is Tablet
     */
    public static boolean isTablet(Context context) {
        boolean isTablet = false;
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            // The size bits are masked out of screenLayout. LARGE and XLARGE count as tablet;
            // SMALL, NORMAL and UNDEFINED do not.
            isTablet = (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return isTablet;
    }

    /**
     * Returns current connection type value
     * <p>
     * ConnectivityManager.TYPE_MOBILE     ->  0 <p>
     * ConnectivityManager.TYPE_WIFI       ->  1 <p>
     * ConnectivityManager.TYPE_WIMAX      ->  6 <p>
     * ConnectivityManager.TYPE_BLUETOOTH  ->  7 <p>
     * ConnectivityManager.TYPE_DUMMY      ->  8 <p>
     * ConnectivityManager.TYPE_ETHERNET   ->  9 <p>
     * </p>
     *
     * @param context the application context
     * @return Connection type value in Integer format
     */
    public static int getConnectionType(Context context) {
        // -1 for a null context; other values are the ConnectivityManager types listed above.
        int connectionType = -1;
        if (context == null) {
            Log.e(Utils.TAG, "", new Exception("Context must not be null"));
        } else {
            NetworkInfo activeNetInfo = Connectivity.getNetworkInfo(context);
            connectionType = activeNetInfo.getType();
            Log.d(Utils.TAG, "Connection type = " + connectionType);
        }
        return connectionType;
    }

    /**
     * Returns true if this method called from Main thread
     *
     * @return boolean flag
     */
    public static boolean isThreadIsMain() {
        // Threads without a Looper have a null myLooper(), which never equals the main looper, so
        // they count as non-main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /*
    region * ALTERNATIVE * way to get preparing advertisingId to reduce time when advertId is needed
     */

    public static void prepareAdvertisingId(final Context context) {
        // The result is stored in the volatile field and not returned. Read it with
        // getPreparedAdvertisingId after the thread has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null context or any failure stores "", not null, so null still means the
                // thread has not finished.
                advertisingId = getAdvertisingId(context);
                Log.d(Utils.TAG, "AdvertisingId successfully received = " + advertisingId);
            }
        }).start();
    }

    public static void prepareIsLimitTrackingEnabledFlag(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any failure stores false, so null means only that no result has arrived yet.
                isLimitAdTrackingEnabled = isLimitAdTrackingEnabled(context);
                Log.d(Utils.TAG, "isLimitAdTrackingEnabled flag successfully received = " + isLimitAdTrackingEnabled);
            }
        }).start();
    }

    /**
     * Null until a prepareIsLimitTrackingEnabledFlag thread has completed; each later prepare call
     * overwrites the value.
     */
    public static Boolean getPreparedIsLimitAdTrackEnabledFlag() {
        return isLimitAdTrackingEnabled;
    }

    /**
     * Null before a prepareAdvertisingId thread completes, and "" after a failed lookup.
     */
    public static String getPreparedAdvertisingId() {
        return advertisingId;
    }
    /*
    endregion
     */

}
