/*
 * Holds one eagerly created bus on which consent answers travel, each pairing an ad network type
 * with a yes or no answer; posters and observers share the same static instance.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

/**
 * One process-wide bus for the user's answers to the ad networks' consent (GDPR) questions.
 */
public class UserConsentBus extends EventBus<UserConsentBus.UserConsent> {
    private static final UserConsentBus instance = new UserConsentBus();

    public static UserConsentBus getInstance() {
        return instance;
    }

    public static class UserConsent {
        /**
         * AERSERV is the only type defined, so every consent posted through this bus names it.
         */
        public enum Type {
            AERSERV
        }

        private final Type type;
        private final boolean consent;

        public UserConsent(Type type, boolean consent) {
            this.type = type;
            this.consent = consent;
        }

        public Type getType() {
            return type;
        }

        public boolean isConsent() {
            return consent;
        }
    }
}
