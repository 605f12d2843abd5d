/* Stand-in for Firebase Remote Config's value: one active value as text. */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
