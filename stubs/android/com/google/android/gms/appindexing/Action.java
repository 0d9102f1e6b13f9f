/*
 * Stand-in for com.google.android.gms.appindexing.Action (Google Play services App Indexing),
 * which is not to be had here. Only what the screens call is here: the constants TYPE_VIEW and
 * STATUS_TYPE_COMPLETED and new Action.Builder(String).setObject(Thing).setActionStatus(String).build().
 * Nothing reads an action here (see AppIndex), so it holds nothing.
 */
package com.google.android.gms.appindexing;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    public static class Builder {

        public Builder(String type) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
