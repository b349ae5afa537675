/*
  Stand-in de Google Mobile Ads (non servi par les dépôts) : aucune régie publicitaire n'est contactée,
  l'initialisation est seulement inscrite au journal.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId);
    }
}
