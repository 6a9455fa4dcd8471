/*
 * Stand-in for the Google Mobile Ads initialization status (the ads SDK is not served by any
 * registry here): nothing to report.
 */
package com.google.android.gms.ads.initialization;

/**
 * Unlike the SDK's, this status offers no adapter status map.
 */
public interface InitializationStatus {
}
