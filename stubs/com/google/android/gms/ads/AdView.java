// Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView).
// No ad service is reached here: the view sits in the layout and loadAd shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is served, so the banner takes no room. */
    public void loadAd(AdRequest request) {
        setVisibility(GONE);
    }
}
