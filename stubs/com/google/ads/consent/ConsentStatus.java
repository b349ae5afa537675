/*
  Stand-in du Consent SDK de Google (non servi par les dépôts) : le choix de l'utilisateur.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
