/*
  Stand-in de l'adaptateur AdMob : ne sert qu'à nommer les extras d'une requête de publicité.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
