/*
 * Stand-in for com.google.android.gms.common.api.Api (Google Play services base), which the
 * app only names as the type of AppIndex.API passed to GoogleApiClient.Builder.addApi().
 * App indexing is not to be had here (see AppIndex), so it carries nothing.
 */
package com.google.android.gms.common.api;

public final class Api {
}
