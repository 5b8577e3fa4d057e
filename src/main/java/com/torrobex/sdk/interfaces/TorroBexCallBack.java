package com.torrobex.sdk.interfaces;

/**
 * Return the result code of fetching or saving.
 */
public interface TorroBexCallBack {

    /**
     * Called when fetch or save success.
     */
    public void onSuccess();

    /**
     * Called when fetch or save failed.
     */
    public void onFail();
}
