// Plain stand-in for the Simple Facebook library (com.sromku:simple-fb), which no registry here serves.
// Only the members the app calls; nothing is sent to Facebook.
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {
    private String appId;
    private String namespace;
    private Permission[] permissions;

    public static class Builder {
        private final SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration();

        public Builder setAppId(String appId) {
            configuration.appId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            configuration.namespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            configuration.permissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return configuration;
        }
    }
}
