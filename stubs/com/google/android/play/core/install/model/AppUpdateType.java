/* Stand-in for Play app update's AppUpdateType: the kind of update flow. */
package com.google.android.play.core.install.model;

public @interface AppUpdateType {
    int IMMEDIATE = 1;
}
