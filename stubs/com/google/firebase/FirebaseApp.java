// Stand-in for Firebase's FirebaseApp (com.google.firebase, not served here): keeps the application
// context that remote config is created on. Nothing is sent anywhere.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    /** The context given to initializeApp; fails as Firebase does when it was never called. */
    public static Context getApplicationContext() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance.context;
    }
}
