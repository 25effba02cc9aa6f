// Stand-in for the AdMob SDK's banner view: loading shows a plain placeholder of the ad size's
// height, a solid box with the word "Ad", and reports it loaded. Nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    public String adUnitId;
    public AdSize adSize;
    public AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (getChildCount() == 0) {
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.BLACK);
            placeholder.setBackgroundColor(0xFF90CAF9);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT,
                    adSize.getHeightInPixels(getContext())));
        }
        listener.onAdLoaded();
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
