/*
 * Stand-in for com.google.android.gms.appindexing.AppIndex (Google Play services App Indexing),
 * which is not to be had here. Only what the screens call is here: AppIndex.API for
 * GoogleApiClient.Builder.addApi() and AppIndex.AppIndexApi.start()/end().
 * There is no Google search index to report to on this host, so start() and end() do nothing.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient apiClient, Action action) {
        }

        @Override
        public void end(GoogleApiClient apiClient, Action action) {
        }
    };

    private AppIndex() {
    }
}
