/* Stand-in for Play app update's AppUpdateOptions: the flow type to start. */
package com.google.android.play.core.appupdate;

/**
 * Unlike Play's class, this stub keeps only the flow type, and its Builder has no asset-pack
 * deletion setting.
 */
public class AppUpdateOptions {
    final int appUpdateType;

    private AppUpdateOptions(int appUpdateType) {
        this.appUpdateType = appUpdateType;
    }

    public static Builder newBuilder(int appUpdateType) {
        return new Builder(appUpdateType);
    }

    public static class Builder {
        private final int appUpdateType;

        private Builder(int appUpdateType) {
            this.appUpdateType = appUpdateType;
        }

        public AppUpdateOptions build() {
            return new AppUpdateOptions(appUpdateType);
        }
    }
}
