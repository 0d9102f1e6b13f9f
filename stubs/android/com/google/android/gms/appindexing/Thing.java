/*
 * Stand-in for com.google.android.gms.appindexing.Thing (Google Play services App Indexing),
 * which is not to be had here. Only what the screens call is here:
 * new Thing.Builder().setName(String).setUrl(Uri).build(). Nothing reads it here (see AppIndex).
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    public static class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
