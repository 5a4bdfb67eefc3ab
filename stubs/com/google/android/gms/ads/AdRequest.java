// Stand-in for the Google Mobile Ads SDK's AdRequest.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

public class AdRequest {

    private Location location;
    private final Bundle extras = new Bundle();

    public Location getLocation() {
        return location;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.getBundle(adapterClass.getName());
    }

    public static class Builder {

        private final AdRequest adRequest = new AdRequest();

        public Builder setLocation(Location location) {
            adRequest.location = location;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            adRequest.extras.putBundle(adapterClass.getName(), networkExtras);
            return this;
        }

        public AdRequest build() {
            // Returns one shared instance; the real build() creates a new AdRequest.
            return adRequest;
        }
    }
}
