/*
 * Stand-in for Google's token fetch (an outside service; part of the sign-in stand-in, see
 * GoogleApiClient): asks Android's AccountManager for the Google account's token of the scope.
 * A token is returned; an authenticator that must ask the user gives a recoverable error
 * carrying its activity; anything else fails. Blocks, so it is called off the main thread.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        Bundle result;
        try {
            result = AccountManager.get(context).getAuthToken(new Account(accountName, "com.google"), scope, null, false, null, null).getResult();
        } catch (AuthenticatorException | OperationCanceledException e) {
            throw new GoogleAuthException(e.getMessage());
        }
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        if (intent != null) {
            throw new UserRecoverableAuthException("The account needs the user's consent", intent);
        }
        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
        if (token == null) {
            throw new GoogleAuthException("No token for " + accountName);
        }
        return token;
    }
}
