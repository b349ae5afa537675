/*
  Stand-in du Consent SDK de Google : le formulaire est une simple boîte de dialogue offrant les options
  demandées au constructeur ; le choix est gardé et rendu à onConsentFormClosed.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

public class ConsentForm {

    private final Builder _builder;

    private ConsentForm(Builder builder) {
        _builder = builder;
    }

    /**
     * This stub answers synchronously on the calling thread, whereas the real Consent SDK loads
     * its form in a WebView and reports onConsentFormLoaded later.
     */
    public void load() {
        if (_builder._privacyUrl == null) {
            _builder._listener.onConsentFormError("Pas d'URL de politique de confidentialité");
        } else {
            _builder._listener.onConsentFormLoaded();
        }
    }

    public void show() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(_builder._context)
                .setMessage(_builder._privacyUrl.toString())
                .setCancelable(false);
        if (_builder._personalized) {
            dialog.setPositiveButton("Annonces personnalisées", (d, which) -> choose(ConsentStatus.PERSONALIZED));
        }
        if (_builder._nonPersonalized) {
            dialog.setNegativeButton("Annonces non personnalisées", (d, which) -> choose(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.show();
        _builder._listener.onConsentFormOpened();
    }

    private void choose(ConsentStatus consentStatus) {
        ConsentInformation.getInstance(_builder._context).setConsentStatus(consentStatus);
        // This stub always reports userPrefersAdFree as false, because it offers no ad-free
        // option.
        _builder._listener.onConsentFormClosed(consentStatus, false);
    }

    public static class Builder {

        private final Context _context;
        private final URL _privacyUrl;
        private ConsentFormListener _listener;
        private boolean _personalized;
        private boolean _nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            _context = context;
            _privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            _listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            _personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            _nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
