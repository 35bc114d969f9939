/*
 * Callback that a provider invokes when an ad ends, fails or hands control back to content.
 */
package com.calvezo.app.util.ads;

public interface AdsListener {

    void onComplete();

}
