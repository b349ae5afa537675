/*
  Stand-in du Consent SDK de Google : sans serveur, le statut est celui que l'utilisateur a choisi
  sur cet appareil (gardé dans les SharedPreferences), UNKNOWN tant qu'il n'a rien choisi.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    private static final String KEY_STATUS = "consent_status";

    private final SharedPreferences _preferences;

    private ConsentInformation(Context context) {
        _preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers before returning, unlike the SDK, which answers after a network request.
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(_preferences.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    void setConsentStatus(ConsentStatus consentStatus) {
        _preferences.edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }
}
