/*
 * Stand-in for Simple Facebook's SimpleFacebookConfiguration (com.sromku.simple.fb): the Facebook
 * app id and permissions SimpleFacebook signs in with. Only what the app and the stand-in use.
 */
package com.sromku.simple.fb;

import java.util.ArrayList;
import java.util.List;

public class SimpleFacebookConfiguration {

    private final String appId;
    private final Permission[] permissions;

    private SimpleFacebookConfiguration(Builder builder) {
        appId = builder.appId;
        permissions = builder.permissions.clone();
    }

    public String getAppId() {
        return appId;
    }

    /** The Facebook names of the configured permissions. */
    public List<String> getPermissionValues() {
        List<String> values = new ArrayList<String>();
        for (Permission permission : permissions) {
            values.add(permission.getValue());
        }
        return values;
    }

    public static class Builder {
        private String appId;
        private Permission[] permissions = new Permission[0];

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /** Taken and not kept: the namespace serves Open Graph stories, which nothing here posts. */
        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
