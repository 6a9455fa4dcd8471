/*
 * Stand-in for the Google Mobile Ads entry point (the ads SDK is not served by any registry here):
 * initialization has nothing to start and reports completion at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The stub calls the listener at once on the calling thread, unlike the SDK, which calls
        // it once initialization finishes.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
