/*
 * Stand-in for the Google+ API (an outside service whose API is not served; part of the sign-in
 * stand-in, see GoogleApiClient): the signed-in person and account are the Google account the
 * client connected with.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final String API = "plus";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    private Plus() {
    }

    public static final class People {
        private People() {
        }

        public Person getCurrentPerson(GoogleApiClient client) {
            return client.accountName() == null ? null : new Person(client.accountName());
        }
    }

    public static final class Accounts {
        private Accounts() {
        }

        public String getAccountName(GoogleApiClient client) {
            return client.accountName();
        }

        /** Nothing to forget: the next connect takes the device's Google account again. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
