/*
 * Stand-in for the Google Mobile Ads banner view (the ads SDK is not served by any registry here):
 * a plain View that layouts can hold; it loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub does nothing here, unlike the SDK, which requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
