/*
 * Stand-in for Simple Facebook's Permission (com.sromku.simple.fb): the Facebook permissions the
 * app asks for, each with its Graph API name. Only the values the app uses.
 */
package com.sromku.simple.fb;

public enum Permission {
    PUBLIC_PROFILE("public_profile"),
    EMAIL("email"),
    USER_PHOTOS("user_photos"),
    PUBLISH_ACTION("publish_actions");

    /** Read permissions and publish permissions are asked for separately. */
    public enum Type {
        READ, PUBLISH
    }

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    /** The permission's name as Facebook knows it. */
    public String getValue() {
        return value;
    }
}
