/*
 * Base for DRM providers. It stores the host activity and the init and debug flags, and exposes a
 * callback field and a no-op check for subclasses. It also shows a localized toast once DRM
 * passes.
 */
package com.dorrimex.drm.adapter;

import android.app.Activity;
import android.widget.Toast;

import com.dorrimex.drm.DRMManager;

import java.util.Locale;

public class DRMBaseAdapter {

    protected static final String TOP_TAG = "DRMManager";

    protected boolean isInit = false;
    protected boolean isDebug = false;

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    protected Activity mActivity;

    public void initDRM(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public String drmName() {
        return "Base";
    }

    public DRMManager.DRMCallBack drmCallBack;

    public void check(DRMManager.DRMCallBack callBack) {
    }

    public void drmSuccessTip() {
        // initDRM must run first, because mActivity is dereferenced here. The toast is posted to
        // the UI thread, so callers may be on any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the country code "CN" selects the Chinese message; every other locale gets
                // the English one.
                if (Locale.getDefault().getCountry().equals("CN")) {
                    Toast.makeText(mActivity, "应用内广告/内购已移除", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "IAA/IAP has been removed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
