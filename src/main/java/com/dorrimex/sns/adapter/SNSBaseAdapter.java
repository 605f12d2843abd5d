/*
 * Base for sign-in providers. It holds the host activity, the init and debug flags and the pending
 * callback, with no-op defaults that subclasses override and the name "Base".
 */
package com.dorrimex.sns.adapter;

import android.app.Activity;
import android.content.Intent;

import com.dorrimex.sns.SNSManager;

public class SNSBaseAdapter {

    protected static final String TOP_TAG = "SNSManager";

    protected boolean isInit = false;
    protected boolean isDebug = false;

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    protected Activity mActivity;

    public void initSNS(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public String snsName() {
        return "Base";
    }

    /**
     * Subclasses set this in signIn and read it when asynchronous results arrive, so only the
     * latest caller is kept.
     */
    public SNSManager.SNSCallBack snsCallBack;

    public void signIn(SNSManager.SNSCallBack callBack) {
    }

    public void signOut(SNSManager.SNSCallBack callBack) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
