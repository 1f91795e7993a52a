/* Stand-in for Google Mobile Ads' OnInitializationCompleteListener (see com.google.android.gms.ads.AdView). */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
