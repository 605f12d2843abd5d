package com.dorrimex.drm;

/**
 * Holds the DRM callback type that DRMBaseAdapter names.
 */
public class DRMManager {

    public interface DRMCallBack {
    }
}
