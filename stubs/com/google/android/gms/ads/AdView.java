/*
  Stand-in de Google Mobile Ads : une bannière vide. Sans régie publicitaire, loadAd n'affiche rien
  et inscrit au journal la requête reçue avec ses extras.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Map;

public class AdView extends View {

    private AdSize _adSize;
    private AdListener _adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        _adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        _adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        for (Map.Entry<Class<?>, Bundle> extras : request._extras.entrySet()) {
            Log.i("AdView", "loadAd " + extras.getKey().getSimpleName() + " " + extras.getValue());
        }
    }
}
