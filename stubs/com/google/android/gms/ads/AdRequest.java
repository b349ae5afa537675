/*
  Stand-in de Google Mobile Ads : une requête de publicité et les extras qu'elle porte pour chaque adaptateur.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdRequest {

    final Map<Class<?>, Bundle> _extras;

    private AdRequest(Map<Class<?>, Bundle> extras) {
        _extras = extras;
    }

    public static class Builder {

        private final Map<Class<?>, Bundle> _extras = new LinkedHashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            _extras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(_extras);
        }
    }
}
