/*
 * Copies the three Builder values once, in get(), into public final fields. Callers can read
 * baseUrl and baseUploadUrl through either the field or the getter, while uuId has no getter and
 * is read from its field.
 */
package com.lannovo.api.manager;

/**
 * The editor's server settings: the material server, the upload server and the user's uuid
 * (sent with cloud drafts). Built with {@link Builder}.
 */
public class UIConfiguration {

    public final String baseUrl;
    public final String baseUploadUrl;
    public final String uuId;

    private UIConfiguration(Builder builder) {
        baseUrl = builder.baseUrl;
        baseUploadUrl = builder.baseUploadUrl;
        uuId = builder.uuId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBaseUploadUrl() {
        return baseUploadUrl;
    }

    public static class Builder {
        private String baseUrl;
        private String baseUploadUrl;
        private String uuId;

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setBaseUploadUrl(String baseUploadUrl) {
            this.baseUploadUrl = baseUploadUrl;
            return this;
        }

        public Builder setUUID(String uuId) {
            this.uuId = uuId;
            return this;
        }

        /**
         * Each call makes a new configuration from the values set so far, so later setter calls
         * don't change one already built; any value never set stays null.
         */
        public UIConfiguration get() {
            return new UIConfiguration(this);
        }
    }
}
