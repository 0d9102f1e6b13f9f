/*
 * Stand-in for com.google.android.gms.common.api.Api (Google Play services base), which the
 * app only names as the type of AppIndex.API passed to GoogleApiClient.Builder.addApi().
 * No Play services exist on this host; the stand-in just carries the API's name.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
