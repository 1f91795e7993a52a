/* Stand-in for Google Mobile Ads' InitializationStatus (see com.google.android.gms.ads.AdView). */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
