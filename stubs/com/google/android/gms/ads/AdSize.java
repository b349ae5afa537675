/*
  Stand-in de Google Mobile Ads : la taille d'une bannière.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
