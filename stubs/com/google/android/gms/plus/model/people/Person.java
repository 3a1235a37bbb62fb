/*
 * Stand-in for a Google+ person (part of the sign-in stand-in, see GoogleApiClient): made from the
 * device's Google account, which carries a name and no pages or picture.
 */
package com.google.android.gms.plus.model.people;

public final class Person {
    private final String accountName;

    public Person(String accountName) {
        this.accountName = accountName;
    }

    public String getId() {
        return accountName;
    }

    public String getDisplayName() {
        return accountName.substring(0, Math.max(0, accountName.indexOf('@')));
    }

    public Image getImage() {
        return new Image();
    }

    public String getUrl() {
        return null;
    }

    public static final class Image {
        public String getUrl() {
            return null;
        }
    }
}
