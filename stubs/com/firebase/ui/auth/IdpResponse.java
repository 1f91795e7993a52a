/*
 * Stand-in for FirebaseUI Auth's IdpResponse (not served here): the answer of a sign-in flow,
 * carried in the flow's result intent as the "extra_idp_response" extra (the provider's name).
 * No sign-in flow runs here, so results carry none unless a caller puts one.
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final String providerType;

    private IdpResponse(String providerType) {
        this.providerType = providerType;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        // Reads a string extra here; FirebaseUI stores a parcelable IdpResponse under that key.
        String provider = resultIntent == null ? null : resultIntent.getStringExtra("extra_idp_response");
        return provider == null ? null : new IdpResponse(provider);
    }

    public String getProviderType() {
        return providerType;
    }

    @Override
    public String toString() {
        return "IdpResponse{providerType=" + providerType + "}";
    }
}
