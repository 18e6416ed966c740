/*
 * Plain stand-in for Google Play services' AdvertisingIdClient (an ad service that is not rebuilt here).
 * Compiled for the tests and the example only; the library reaches it by name.
 * It gives an id made once per process and never limits ad tracking.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info INFO = new Info(UUID.randomUUID().toString());

    public static Info getAdvertisingIdInfo(Context context) {
        return INFO;
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }
}
