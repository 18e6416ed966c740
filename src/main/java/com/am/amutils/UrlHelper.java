/*
 * Resolves redirect chains by making HTTP requests, recognises web and app-store URLs by scheme
 * and host, and converts store web links to and from their market-scheme form. The methods are
 * independent of each other and share only the constant strings declared below; only getFinalUrl
 * touches the network.
 */
package com.am.amutils;

import android.net.Uri;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlHelper {

    private static final String PLAY_GOOGLE_COM = "play.google.com";
    private static final String MARKET = "market";
    private static final String MARKET_ANDROID_COM = "market.android.com";

    private final static String HTTP_URL_SCHEME = "http";
    private final static String HTTPS_URL_SCHEME = "https";

    /**
     * Метод принимает url, а возвращает конечный url, куда производится
     * перенаправление
     */
    public static String getFinalUrl(String url) {

        String finalUrl = url;
        URL currentUrl = null;
        HttpURLConnection con = null;
        try {
            currentUrl = new URL(url);
            con = (HttpURLConnection) currentUrl.openConnection();
            // Redirects are turned off so that each 3xx Location header is read here and followed
            // by a recursive call, one hop per call.
            con.setInstanceFollowRedirects(false);
            con.connect();
            int responseCode = con.getResponseCode();
            String location = con.getHeaderField("Location");

            // Integer division matches every 3xx code, for example 302 / 100 = 3; a relative
            // Location is resolved against the current URL before recursing.
            if ((responseCode / 100) == 3 && location != null) {
                finalUrl = getFinalUrl(new URL(currentUrl, location).toString());
            }
        } catch (Exception ex) {
            Log.e(Utils.TAG, "", ex);
        } finally {
            if (con != null) con.disconnect();
        }
        Log.d(Utils.TAG, "final url = " + finalUrl);

        return finalUrl;
    }

    public static boolean isWebUrl(String url) {

        if (url != null) {
            Uri uri = Uri.parse(url);
            if (HTTP_URL_SCHEME.equals(uri.getScheme()) || HTTPS_URL_SCHEME.equals(uri.getScheme())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isMarketUrl(String url) {

        if (url != null) {
            Uri uri = Uri.parse(url);

            String scheme = uri.getScheme();
            String host = uri.getHost();
            // A market scheme counts whatever the host is, while hosts must match exactly, so a
            // host with a subdomain prefix is not recognised.
            return PLAY_GOOGLE_COM.equals(host) || MARKET_ANDROID_COM.equals(host) || MARKET.equals(scheme);
        }

        return false;
    }


    public static class GooglePlay {
        /**
         * Returns a pair {marketUrl, webUrl}, or null if the input is not a market or store web
         * link; when no conversion rule fits, the missing element stays an empty string.
         */
        public static String[] parseUrl(String url) {

            String[] arrayResult = null;
            if (url != null && (url.startsWith(MARKET) || url.startsWith("http://" + PLAY_GOOGLE_COM) || url.startsWith("https://" + PLAY_GOOGLE_COM))) {

                String urlWeb = "";
                String urlMarket = "";

                String[] googlePlayDetailsList = {"http://" + PLAY_GOOGLE_COM + "/store/apps/details", "https://" + PLAY_GOOGLE_COM + "/store/apps/details"};
                String[] googlePlayStoreList = {"http://" + PLAY_GOOGLE_COM + "/store/", "https://" + PLAY_GOOGLE_COM + "/store/"};
                String[] googleMarketList = {MARKET + "://details", MARKET + "://"};


                if (!url.startsWith(MARKET)) {
                    urlWeb = url;
                    for (String googlePlayDetails : googlePlayDetailsList) {
                        if (url.startsWith(googlePlayDetails)) {
                            int index = googlePlayDetails.length();
                            urlMarket = googleMarketList[0] + url.substring(index);
                            break;
                        }
                    }
                    if (urlMarket.length() == 0) {
                        for (String googlePlayStore : googlePlayStoreList) {
                            if (url.startsWith(googlePlayStore)) {
                                int index = googlePlayStore.length();
                                urlMarket = googleMarketList[1] + url.substring(index);
                                break;
                            }
                        }
                    }
                } else {
                    urlMarket = url;
                    if (url.startsWith(googleMarketList[0])) {
                        int index = googleMarketList[0].length();
                        urlWeb = googlePlayDetailsList[0] + url.substring(index);
                    } else if (url.startsWith(googleMarketList[1])) {
                        int index = googleMarketList[1].length();
                        urlWeb = googlePlayStoreList[0] + url.substring(index);
                    }
                }

                arrayResult = new String[]{urlMarket, urlWeb};
            }

            return arrayResult;
        }
    }

}
