/*
 * Stand-in for com.google.android.gms.appindexing.AppIndexApi (Google Play services App
 * Indexing), which is not to be had here: the type of AppIndex.AppIndexApi.
 * The screens call start() in onStart and end() in onStop and ignore the results, so the
 * stand-in returns nothing. See AppIndex for what it does.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {
    void start(GoogleApiClient apiClient, Action action);

    void end(GoogleApiClient apiClient, Action action);
}
