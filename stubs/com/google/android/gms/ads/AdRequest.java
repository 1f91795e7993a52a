/* Stand-in for Google Mobile Ads' AdRequest (see AdView): an ad request with no options. */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
