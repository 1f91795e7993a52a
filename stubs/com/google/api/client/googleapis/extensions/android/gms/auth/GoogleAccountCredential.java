package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.util.Collection;

/**
 * Stand-in for google-api-client-android's GoogleAccountCredential (Google sign-in for Drive): the
 * real one gets its OAuth token from Google Play services through the device's account manager,
 * which can't run here. This one takes the chosen account name as signed in and gives every
 * request the fixed test token TEST_TOKEN. The account chooser is Android's own, for Google
 * accounts. Only the members the app calls.
 */
public class GoogleAccountCredential implements HttpRequestInitializer {
    public static final String TEST_TOKEN = "test-token";
    private final String scope;
    private String accountName;

    private GoogleAccountCredential(String scope) {
        this.scope = scope;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential("oauth2:" + String.join(" ", scopes));
    }

    /** The fixed token never fails, so there is nothing to back off from. */
    public GoogleAccountCredential setBackOff(BackOff backOff) {
        return this;
    }

    /**
     * Any name is kept here; the library keeps it only when the device has such a Google account,
     * else null.
     */
    public final GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public final String getSelectedAccountName() {
        return accountName;
    }

    public final Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
    }

    public String getToken() {
        return TEST_TOKEN;
    }

    @Override
    public void initialize(HttpRequest request) {
        request.getHeaders().setAuthorization("Bearer " + getToken());
    }

    @Override
    public String toString() {
        return "GoogleAccountCredential(" + accountName + ", " + scope + ")";
    }
}
