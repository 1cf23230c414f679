package flipboard.util;

import flipboard.model.ConfigService;

/**
 * Told how a sign-in to a service asked for by {@link SocialActions#promptLoginForAction} ended.
 */
public interface ServiceLoginCallback {
    /**
     * isLoggedIn is true only for an OK result of the sign-in screen. configService is the service
     * that was asked for.
     */
    void onLoginResult(boolean isLoggedIn, ConfigService configService);
}
