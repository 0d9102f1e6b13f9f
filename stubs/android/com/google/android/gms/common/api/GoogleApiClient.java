/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services base). The
 * only API the app adds to it is app indexing, which is not to be had here (see AppIndex), so this
 * client connects to nothing. Only what the screens call is here:
 * new GoogleApiClient.Builder(Context).addApi(Api).build(), connect(), disconnect().
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
