/*
 * Stand-in for the Google Mobile Ads initialization callback (the ads SDK is not served by any
 * registry here).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
