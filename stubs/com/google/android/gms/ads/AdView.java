/*
  Stand-in de Google Mobile Ads : une bannière vide. Sans régie publicitaire, loadAd n'affiche rien
  et inscrit au journal la requête reçue avec ses extras.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Map;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sans régie, la bannière ne change pas de taille et ne produit aucun évènement
    public void setAdSize(AdSize adSize) {
    }

    /**
     * The listener is dropped, so it never receives the ad events the SDK sends.
     */
    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
        for (Map.Entry<Class<?>, Bundle> extras : request._extras.entrySet()) {
            Log.i("AdView", "loadAd " + extras.getKey().getSimpleName() + " " + extras.getValue());
        }
    }
}
