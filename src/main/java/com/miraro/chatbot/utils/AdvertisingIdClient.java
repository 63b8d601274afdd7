/*
 * A thin pass-through that shares its name with the Play services class and so calls it by its
 * full name. Exceptions from Play services reach the caller unchanged.
 */
package com.miraro.chatbot.utils;

import android.content.Context;

/**
 * The device's advertising id, read through Google Play services. Call it off the main thread.
 */
public class AdvertisingIdClient {

    public static com.google.android.gms.ads.identifier.AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws Exception {
        return com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
    }
}
