// Stand-in for FirebaseUI Auth's AuthUI: builds the intent of the sign-in screen (PhoneSignInActivity, the stand-in screen).
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    private static AuthUI instance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI();
        }
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * A way to sign in (here only by phone number).
     */
    public static class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig("phone");
            }
        }
    }

    public static final class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<>();
        private boolean smartLockEnabled = true;
        private int theme;
        private int logo;
        private String privacyPolicyUrl;

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            smartLockEnabled = enabled;
            return this;
        }

        /**
         * In this stub a provider given twice is simply listed twice, whereas FirebaseUI throws
         * IllegalArgumentException when the same provider is set more than once.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
            providers.clear();
            for (IdpConfig config : configs) {
                providers.add(config.getProviderId());
            }
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setPrivacyPolicyUrl(String url) {
            privacyPolicyUrl = url;
            return this;
        }

        /**
         * This intent names an action and carries plain extras, answered by PhoneSignInActivity;
         * FirebaseUI's builder targets its own sign-in activity instead.
         */
        public Intent build() {
            return new Intent(ACTION_SIGN_IN)
                    .putStringArrayListExtra("providers", providers)
                    .putExtra("smartLockEnabled", smartLockEnabled)
                    .putExtra("theme", theme)
                    .putExtra("logo", logo)
                    .putExtra("privacyPolicyUrl", privacyPolicyUrl);
        }
    }
}
