/*
 * Stand-in for Firebase Analytics, which no registry here serves: only the parameter names that
 * the app reads. Nothing is sent anywhere.
 */
package com.google.firebase.analytics;

public final class FirebaseAnalytics {

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }
}
