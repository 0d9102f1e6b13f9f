/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services base),
 * which no public Maven repository serves. Only what the screens call is here:
 * new GoogleApiClient.Builder(Context).addApi(Api).build(), connect(), disconnect().
 * There is no Play services process to connect to; the client only keeps its connection state,
 * so nothing visible happens.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<Api> apis;
    private boolean connected = false;

    private GoogleApiClient(Context context, List<Api> apis) {
        this.context = context;
        this.apis = apis;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis);
        }
    }
}
