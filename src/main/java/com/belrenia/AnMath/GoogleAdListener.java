/*
 * Keeps a banner ad hidden until an ad has actually loaded; a failed load leaves it hidden, taking
 * up no layout space.
 */
package com.belrenia.AnMath;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class GoogleAdListener extends AdListener{
    private Context mContext;
    private com.google.android.gms.ads.AdView mAdView;
    private View parentView;
    public GoogleAdListener(Context theContext, com.google.android.gms.ads.AdView theAdView, View parentView) {
        mContext = theContext;
        mAdView = theAdView;
        this.parentView = parentView;
        if (mAdView != null) {
            // GONE rather than INVISIBLE, so the empty banner does not reserve space while it
            // waits for an ad.
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdFailedToLoad(int reason) {
    }

    @Override
    public void onAdLoaded() {
        if (mAdView != null) {
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLeftApplication() {

    }
};
