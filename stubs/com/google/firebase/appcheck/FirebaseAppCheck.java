/* Stand-in for Firebase App Check: keeps the installed provider factory. */
package com.google.firebase.appcheck;

public class FirebaseAppCheck {

    private static final FirebaseAppCheck instance = new FirebaseAppCheck();

    private AppCheckProviderFactory factory;

    public static FirebaseAppCheck getInstance() {
        return instance;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        this.factory = factory;
    }
}
