// Stand-in for the Google Mobile Ads SDK's AdRequest: it keeps the location and the network extras it is built with.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {

    private Location location;
    private final Map<Class<?>, Bundle> extras = new HashMap<>();

    public Location getLocation() {
        return location;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }

    public static class Builder {

        private final AdRequest adRequest = new AdRequest();

        public Builder setLocation(Location location) {
            adRequest.location = location;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            adRequest.extras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return adRequest;
        }
    }
}
