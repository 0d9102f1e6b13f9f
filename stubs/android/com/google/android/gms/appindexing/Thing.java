/*
 * Stand-in for com.google.android.gms.appindexing.Thing (Google Play services App Indexing),
 * which no public Maven repository serves. Only what the screens call is here:
 * new Thing.Builder().setName(String).setUrl(Uri).build(). It just holds the values.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {
    private final String name;
    private final Uri url;

    private Thing(String name, Uri url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public Uri getUrl() {
        return url;
    }

    public static class Builder {
        private String name;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(name, url);
        }
    }
}
